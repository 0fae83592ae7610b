/*
 * On each timer tick, moves a video holder's ad carousel to the next slot and reloads the ad
 * without immediate display.
 */
package com.bokecc.dance.media.video

import com.bokecc.basic.utils.AppLogger
import com.bokecc.live.helper.TimerHelper

class CarouselTimerListener(private val size: Int, private val holder: VideoViewHolder) : TimerHelper.TickListener {

    override fun doNext(tick: Long) {
        if (holder.displayMode == 2) {   // 显示模式为 2 时跳过本次轮播
            return
        }
        // With size 3, tick 0 gives index 1 and tick 2 wraps to 0. A size of 0 throws.
        val index = (tick.toInt() + 1) % size
        val model = holder.currentModel!!
        model.ad?.wheel_loop_index = index + 1
        holder.updateLayout(index, size)
        AppLogger.debug("loop_song_arr", "index = $index  size = $size  time = ${holder.currentModel?.carousel_time} obj=$holder")
        holder.loadAdView(false)
    }

}
