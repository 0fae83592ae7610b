/*
 * Sticker entry with nullable id, pic and icon, plus a mutable select flag.
 */
package com.ixdatia.datasdk.model

data class LiveStickerModel(val id: String? = null, val pic: String? = null, val icon: String? = null, var select: Boolean = false)
