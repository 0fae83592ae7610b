package com.bokecc.live.controller

import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.app.AppComponents
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.b_2
import com.opensource.svgaplayer.f
import com.opensource.svgaplayer.h
import com.ixdatia.datasdk.model.GiftModel
import java.io.File
import java.io.FileInputStream

class GiftSvgaController(private val svgaView: SVGAImageView) {
    private val player: f = f(svgaView.context)
    private var currentGift: GiftModel? = null
    fun play(model: GiftModel, onFinished: () -> Boolean) {
        if (!model.isAnim) {
            return
        }
        currentGift = model
        if (model.svga.isNullOrEmpty()) {
            return
        } else {
            val uri = model.svgaName
            AppComponents.downloader.findTask(uri)?.let { task ->

                if (!File(task.getLocalPath()).exists()) {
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

    fun hasCurrentGift(): Boolean {
        return currentGift != null
    }

}
