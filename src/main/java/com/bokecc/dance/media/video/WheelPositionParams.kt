/*
 * Stat extras map holding the ad's current wheel_loop_index under the wheel_position key, filled
 * and logged when constructed.
 */
package com.bokecc.dance.media.video

import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.models.TDVideoModel

class WheelPositionParams(private val model: TDVideoModel) : HashMap<String, String>() {

    init {
        put("wheel_position", model.ad.wheel_loop_index.toString())
        AppLogger.debug("it.ad.wheel_loop_index:${model.ad.wheel_loop_index}")
    }

}
