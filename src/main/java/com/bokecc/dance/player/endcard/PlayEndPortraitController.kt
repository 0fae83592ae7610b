/*
 * Fills a play-end card inside the given container with one video's cover, title, play count and
 * duration, and wires the card's tap targets. Construction sets the tracker's module fields and
 * binds the views at once, so every view id used here must already exist in the container. Tapping
 * the recommendation opens the play screen for the video and then reports a click; refreshVideo
 * reports an exposure. Repeat taps are passed to the listener.
 */
package com.bokecc.dance.player.endcard

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.playend.PlayEndTracker
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView
import kotlinx.android.extensions.LayoutContainer

class PlayEndPortraitController(
    private val activity: Activity,
    val container: ViewGroup,
    private var video: TDVideoModel?,
    private val source2: String
) : PlayEndTracker(), LayoutContainer {

    private val tag = "PlayEndPortraitController"

    override val containerView
        get() = container

    init {
        clientModule = "normal"
        fromModule = source2
        bindViews()
    }

    private fun bindViews() {
        ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(video?.pic))
            .into(container.findViewById<DynamicHeightRoundImageView>(R.id.ivImageView))
        container.findViewById<TextView>(R.id.tvContent1).text = video?.title
        // The play count is written only when it parses to a number above zero; otherwise the view
        // keeps the text from its layout.
        if (TextFormatUtils.parseIntSafe(video?.hits_total)>0){
            container.findViewById<TextView>(R.id.tv_play_count).text = TextFormatUtils.formatCountLegacy(video?.hits_total)
        }
        if (!TextUtils.isEmpty(video?.duration)) {
            // The duration is a string of seconds and may be fractional: " 12.5 " trims and parses
            // to 12.5, which becomes 12500 ms. Text that fails to parse leaves the view unchanged.
            val duration = video?.duration?.trim()?.toDoubleOrNull()
            if (duration != null) {
                container.findViewById<TextView>(R.id.tv_duration).text = DurationFormatter.formatDuration((duration * 1000).toLong())
            }
        }
        container.findViewById<LinearLayout>(R.id.ll_repeat).setOnClickListener {
            // With no listener set, a tap does nothing.
            listener?.onRepeat()
        }

        // Empty listener keeps taps from falling through to the views below
        container.findViewById<RelativeLayout>(R.id.rl_finish_p).setOnClickListener { }
        container.findViewById<RelativeLayout>(R.id.rl_recommend_video).setOnClickListener {
            with(activity) {
                // The intent is built even when video is null. It carries the current time as
                // "launch_time".
                startActivity(IntentUtils.buildDancePlayIntent(this,
                    video,
                    false,
                    video?.title,
                    "播放结束页",
                "normal", "1", video?.position,
                    null, "M075", "", true)
                    .apply { putExtra("launch_time", System.currentTimeMillis()) })
            }
            // A click is reported only after the activity start, and only when a video is set.
            video?.let { reportClick(it) }
        }
    }

    /**
     * Does not rebind the views; it only reports an exposure, and only when a video is set.
     */
    fun refreshVideo() {
        video?.let { reportExposure(it) }
    }
}
