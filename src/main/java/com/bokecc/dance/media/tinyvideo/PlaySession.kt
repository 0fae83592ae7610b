package com.bokecc.dance.media.tinyvideo

import android.view.Surface
import com.bokecc.dance.models.TDVideoModel

/**
 * 播放实体类，保存holder的数据, position相关信息
 */
class PlaySession(
    private val position: Int,
    private var surface: Surface?,
    private val videoModel: TDVideoModel?
) {

    fun getPosition(): Int {
        return position
    }

    fun getSurface(): Surface? {
        return surface
    }
    fun getVideoModel(): TDVideoModel? {
        return videoModel
    }

    /**
     * The surface is a var but has no setter, so each session keeps the surface it was built with.
     */
    companion object
}
