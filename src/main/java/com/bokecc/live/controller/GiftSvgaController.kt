/*
 * Plays a gift's downloaded SVGA animation in a single SVGAImageView and reports back when it is
 * over, with no fallback view. play records the gift, finds the download task for the gift's SVGA
 * name, decodes the local file, sizes the view from the animation's aspect ratio and starts it.
 * The SVGA callback later hides the view, clears currentGift and runs onFinished. A missing task,
 * a missing file or a decode error clears currentGift and runs onFinished straight away.
 * hasCurrentGift lets a caller skip new gifts while one is still playing.
 */
package com.bokecc.live.controller

import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.app.AppComponents
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.ixdatia.datasdk.model.GiftModel
import java.io.File
import java.io.FileInputStream

class GiftSvgaController(private val svgaView: SVGAImageView) {
    /**
     * One parser per controller, built from the SVGA view's context.
     */
    private val player: SVGAParser = SVGAParser(svgaView.context)
    private var currentGift: GiftModel? = null
    fun play(model: GiftModel, onFinished: () -> Boolean) {
        // Gifts whose isAnim() is false are dropped without touching currentGift or calling
        // onFinished.
        if (!model.isAnim()) {
            return
        }
        currentGift = model
        // With no SVGA name, the method returns before any parser or callback is used.
        if (model.svga.isNullOrEmpty()) {
            return
        } else {
            val uri = model.getSvgaName()
            AppComponents.downloader.findTask(uri)?.let { task ->

                if (!File(task.localPath).exists()) {
                    // The download task exists but its file is gone, so the gift ends at once.
                    currentGift = null
                    onFinished()
                    return
                }
                val inputStream = FileInputStream(task.localPath)
                // 解析本地文件
                player.decodeFromInputStream(inputStream, uri, object : SVGAParser.ParseCompletion {

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Height over width. For example, a 600 by 900 animation gives 1.5, so the
                        // else branch fills the parent and centres the view vertically, while 750
                        // by 375 gives 0.5 and a screen-wide strip 80 dp above the bottom.
                        val videoRatio = videoItem.videoSize.height / videoItem.videoSize.width
                        val params = svgaView.layoutParams as RelativeLayout.LayoutParams
                        if (videoRatio < 1) {
                            //高度小于宽度
                            params.width = ScreenUtils.getScreenWidth()
                            params.height = (params.width * videoRatio).toInt()
                            // Rules from the previous play are removed because the same params
                            // object is reused; below API 17, removeRule is skipped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                params.removeRule(RelativeLayout.CENTER_VERTICAL)
                            }
                            params.bottomMargin = ScreenUtils2.dpToPx(svgaView.context, 80f)
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                            params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                            params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                            params.addRule(RelativeLayout.CENTER_VERTICAL)
                            params.bottomMargin = 0
                        }
                        svgaView.requestLayout()

                        svgaView.setVideoItem(videoItem)
                        svgaView.startAnimation()
                        // The view is shown only after playback starts and is set to GONE again by
                        // the finish callback.
                        svgaView.visibility = View.VISIBLE
                    }

                    // A decode failure ends the gift like a normal finish, so the caller is still
                    // notified.
                    override fun onError() {
                        currentGift = null
                        onFinished()
                    }
                }, true)
                // Replaces any callback left from the previous gift. On finish, it hides the view,
                // clears currentGift and notifies the caller.
                svgaView.callback = object : SVGACallback {
                    override fun onFinished() {
                        svgaView.visibility = View.GONE
                        currentGift = null
                        onFinished()
                    }

                    override fun onStep(i: Int, v: Double) {
                    }

                    override fun onRepeat() {
                    }
                }
            } ?: run {
                currentGift = null
                onFinished()
            }
        }
    }

    fun hasCurrentGift(): Boolean {
        return currentGift != null
    }

}
