/*
 * Holds one benefit offer as nullable string fields and builds its gift text for display.
 * getGiveText puts the coin amount from gold first, then the give_txt entries, and places two
 * entries on each line.
 */
package com.ixdatia.datasdk.model

data class Benefit(
    val goods_id: String? = null,
    val pic: String? = null,
    val tips: String? = null,
    val yuan: String? = null,
    val gold: String? = null,
    val product_id: String? = null,
    val gold_give: String? = null,
    val gold_ori: String? = null,
    val give_txt: List<String>? = null
) {
    fun getGiveText(): String {
        val sb = StringBuilder()
        // A null gold counts as 0. A blank or non-numeric gold makes toInt throw
        // NumberFormatException.
        val giveGold = gold?.toInt() ?:0
        if (giveGold > 0) {
            sb.append("糖币x${giveGold}")
        }
        if (!give_txt.isNullOrEmpty()) {
            if (giveGold > 0) {
                sb.append(" ")
            }
            give_txt.forEachIndexed { index, s ->
                sb.append(s)
                // No separator follows the last entry.
                if (index != give_txt.size - 1) {
                    if (giveGold > 0) {
                        // The coin text takes the first slot of the first line, so even indexes
                        // end a line. For example, gold "5" with [a,b,c] gives "糖币x5 a\nb c".
                        if (index % 2 == 0) {
                            sb.append("\n")
                        } else {
                            sb.append(" ")
                        }
                    } else {
                        // Without coin text, odd indexes end a line, so [a,b,c] gives "a b\nc".
                        if (index % 2 == 1) {
                            sb.append("\n")
                        } else {
                            sb.append(" ")
                        }
                    }
                }
            }
        }
        return sb.toString()
    }
}
