/*
 * Wraps a nullable sticker list; a missing list stays null, not empty.
 */
package com.ixdatia.datasdk.model

data class LiveStickersModel(val stickers: List<LiveStickerModel>? = null)
