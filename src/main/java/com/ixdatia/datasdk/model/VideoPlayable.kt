/*
 * Contract for playable video items. headJumpTime has a default getter returning 0, so
 * implementers may leave it out.
 */
package com.ixdatia.datasdk.model

/**
 * 视频可播放类
 */
interface VideoPlayable {
    val id: String?

    val coverUrl: String?

    val rollcall: Int

    val duration: Long

    val url: DefinitionModel?

    val extra: Any?

    val headJumpTime: Int
        get() = 0
}
