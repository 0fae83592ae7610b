package com.bokecc.dance.media.tinyvideo

import android.view.Surface
import com.bokecc.dance.models.TDVideoModel

/**
 * 播放实体类，保存holder的数据, position相关信息
 */
class PlaySession(
    val position: Int,
    val surface: Surface?,
    val videoModel: TDVideoModel?
) {

    /**
     * Each session keeps the surface it was built with.
     */
    companion object
}
