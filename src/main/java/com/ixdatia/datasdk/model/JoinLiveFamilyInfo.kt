/*
 * Holds family gift and user counts; only is_join can be changed after construction.
 */
package com.ixdatia.datasdk.model

data class JoinLiveFamilyInfo(
    val name: String? = "",
    val family_gift_nums: Int = 0,
    val family_user_nums: Int = 0,
    val my_gift_nums: Int = 0,
    val gift :GiftModel? = null,
    var is_join:Int = 0
)
