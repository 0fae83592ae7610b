/*
 * A TextureSavedView that sizes itself from video metadata: each setter passes its values to
 * MeasureHelper and requests a layout, and onMeasure then takes the measured width and height from
 * the helper.
 */
package com.bokecc.dance.media.tinyvideo

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.ixdatia.libijk.core.MeasureHelper

/**
 * 本类是用于绘制视频画面的类
 */
@SuppressLint("ViewConstructor")
class VideoTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextureSavedView(context, attrs, defStyle) {
    private val measureHelper = MeasureHelper(this)
    /**
     * 设置视频大小
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        // Zero or negative values are ignored, leaving the helper's previous size in place.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight)
            requestLayout()
        }
    }

    /**
     * 设置视频 Scale
     *
     * @param videoSarNum 视频 sar num
     * @param videoSarDen 视频 sar den
     */
    fun setVideoSarSize(videoSarNum: Int, videoSarDen: Int) {
        // The same guard applies to the sample aspect ratio: 0 in either part is skipped.
        if (videoSarNum > 0 && videoSarDen > 0) {
            measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen)
            requestLayout()
        }
    }

    /**
     * 设置视频图像拉伸角度
     *
     * @param rotation 旋转角度
     */
    fun setVideoRotation(rotation: Int) {
        measureHelper.setVideoRotation(rotation)
        // Rotation is also applied to the view itself, and no layout pass is requested here.
        setRotation(rotation.toFloat())
    }

    fun setAspectRatio(aspectRatio: Int) {
        measureHelper.setAspectRatio(aspectRatio)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 获取宽度测量尺寸和模式
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec)
        // 设置视图宽高
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight())
    }
}
