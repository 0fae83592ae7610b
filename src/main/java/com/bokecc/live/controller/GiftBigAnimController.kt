/*
 * Plays one large gift animation at a time, using either an SVGA player view or a fallback
 * GiftBigContainer. play ignores gifts whose isAnim() is false. For any other gift it marks the
 * gift as current. If the gift names an SVGA file whose download task and local file exist, it
 * decodes that file and sizes the SVGA view from the animation's aspect ratio; otherwise it hands
 * the gift to the container. currentGift is cleared and the caller's onFinished runs when the SVGA
 * ends, when decoding fails, or when the container reports completion. Until then hasCurrentGift
 * reports a gift still playing. The Boolean that onFinished returns is ignored.
 */
package com.bokecc.live.controller

import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.app.AppComponents
import com.bokecc.live.dialog.GiftBigContainer
import com.bokecc.live.model.GiftAnimModel
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File
import java.io.FileInputStream

class GiftBigAnimController(private val container: GiftBigContainer, private val svgaView: SVGAImageView) {

    /**
     * One parser per controller, built from the SVGA view's context; it decodes the downloaded
     * files.
     */
    private val player: SVGAParser = SVGAParser(svgaView.context)
    /**
     * Set at the start of play and cleared by that play's finish or error path.
     */
    private var currentGift: GiftAnimModel? = null

    fun play(anim: GiftAnimModel, onFinished: () -> Boolean) {
        if (!anim.isAnim()) {
            return
        }
        currentGift = anim

        // A gift with no SVGA name, or an empty one, goes to the container instead.
        if (anim.giftModel?.svga.isNullOrEmpty()) {
            playInContainer(anim, onFinished)
        } else {
            // The same name is the key for both the downloader lookup and the parser call.
            val uri = anim.giftModel!!.getSvgaName()
            AppComponents.downloader.findTask(uri)?.let { task ->
                if (!File(task.localPath).exists()) {
                    // 本地文件不存在时改用容器播放
                    playInContainer(anim, onFinished)
                    return
                }
                val inputStream = FileInputStream(task.localPath)
                // 解析本地文件
                player.decodeFromInputStream(inputStream, uri, object : SVGAParser.ParseCompletion {

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Height over width. For example, a 750 by 375 animation gives 0.5, so on
                        // a 1080-pixel-wide screen the view becomes 1080 by 540 and sits 80 dp
                        // above the bottom.
                        val videoRatio = videoItem.videoSize.height / videoItem.videoSize.width
                        val params = svgaView.layoutParams as RelativeLayout.LayoutParams
                        if (videoRatio < 1) {
                            //高度小于宽度
                            params.width = ScreenUtils.getScreenWidth()
                            params.height = (params.width * videoRatio).toInt()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                // The same params object is reused across plays, so the rule set
                                // by the other branch is removed first. Below API 17, removeRule
                                // is skipped and the old rule stays.
                                params.removeRule(RelativeLayout.CENTER_VERTICAL)
                            }
                            params.bottomMargin = ScreenUtils2.dpToPx(svgaView.context, 80f)
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                            // Square or tall animations fill the parent and are centred
                            // vertically, with the bottom margin reset.
                            params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                            params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                            params.addRule(RelativeLayout.CENTER_VERTICAL)
                            params.bottomMargin = 0
                        }
                        svgaView.requestLayout()

                        svgaView.setVideoItem(videoItem)
                        svgaView.startAnimation()
                        // The view becomes visible only once playback has started; the finish
                        // callback hides it again with GONE.
                        svgaView.visibility = View.VISIBLE
                    }

                    // A decode failure ends the gift as if it had played, so the caller is still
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
            } ?: playInContainer(anim, onFinished)
        }
    }

    /**
     * The container runs the Runnable when its own display ends; currentGift is cleared before the
     * caller is notified.
     */
    private fun playInContainer(model: GiftAnimModel, onFinished: () -> Boolean) {
        container.showGift(model, object : Runnable {
            override fun run() {
                currentGift = null
                onFinished()
            }
        })
    }

    fun hasCurrentGift(): Boolean {
        return currentGift != null
    }
}
