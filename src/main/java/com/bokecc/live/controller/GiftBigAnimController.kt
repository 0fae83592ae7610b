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
import com.opensource.svgaplayer.b_2
import com.opensource.svgaplayer.f
import com.opensource.svgaplayer.h
import java.io.File
import java.io.FileInputStream

class GiftBigAnimController(private val container: GiftBigContainer, private val svgaView: SVGAImageView) {

    private val player: f = f(svgaView.context)
    private var currentGift: GiftAnimModel? = null

    fun play(anim: GiftAnimModel, onFinished: () -> Boolean) {
        if (!anim.isAnim) {
            return
        }
        currentGift = anim

        if (anim.giftModel.svga.isNullOrEmpty()) {
            playInContainer(anim, onFinished)
        } else {
            val uri = anim.giftModel.svgaName
            AppComponents.downloader.findTask(uri)?.let { task ->
                if (!File(task.getLocalPath()).exists()) {
                    // 本地文件不存在时改用容器播放
                    playInContainer(anim, onFinished)
                    return
                }
                val inputStream = FileInputStream(task.getLocalPath())
                // 解析本地文件
                player.a(inputStream, uri, object : f.c {

                    override fun a(videoItem: h) {
                        val videoRatio = videoItem.b().b() / videoItem.b().a()
                        val params = svgaView.layoutParams as RelativeLayout.LayoutParams
                        if (videoRatio < 1) {
                            //高度小于宽度
                            params.width = ScreenUtils.getScreenWidth()
                            params.height = (params.width * videoRatio).toInt()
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
                        svgaView.a()
                        svgaView.visibility = View.VISIBLE
                    }

                    override fun a() {
                        currentGift = null
                        onFinished()
                    }
                }, true)
                svgaView.callback = object : b_2 {
                    override fun a() {
                        svgaView.visibility = View.GONE
                        currentGift = null
                        onFinished()
                    }

                    override fun a(i: Int, v: Double) {
                    }

                    override fun b() {
                    }
                }
            }
        }
    }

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
