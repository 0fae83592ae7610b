/*
 * Builds Huawei AppDownloadButtonStyle objects for ad download buttons in a gray scheme and an
 * orange scheme, served from one shared factory instance. Each style subclass sets the same
 * background drawable and text colour on its normal, processing and installing states. As a
 * result, the button keeps one look through those three states. Each create call builds a fresh
 * style, and only the factory object itself is shared.
 */
package com.bokecc.dance.ads.manager

import android.content.Context
import androidx.core.content.ContextCompat
import com.bokecc.dance.R
import com.huawei.openalliance.ad.views.AppDownloadButtonStyle

/**
 * propose: 创建下载广告中样式
 */
class AdButtonStyleFactory {

    /**
     * Returns a new style on every call; the context is used only to resolve the drawable and
     * colour resources.
     */
    fun createGrayButtonStyle(context: Context): AppDownloadButtonStyle {
        return GrayButtonStyle(context)
    }

    fun createOrangeButtonStyle(context: Context): AppDownloadButtonStyle {
        return OrangeButtonStyle(context)
    }

    /**
     * Declared inner, so each instance also holds a reference to the factory that created it.
     */
    inner class GrayButtonStyle(context: Context) : AppDownloadButtonStyle(context) {
        init {
            // The inherited state style is fetched into a local and its fields are overwritten;
            // the same drawable and colour pair is repeated for every state below.
            val normalStyle = normalStyle
            normalStyle.background = ContextCompat.getDrawable(context, R.drawable.bg_corner_f5f5f5_stroke_999999)
            normalStyle.textColor = ContextCompat.getColor(context, R.color.c_333333)

            val processingStyle = processingStyle
            processingStyle.background = ContextCompat.getDrawable(context, R.drawable.bg_corner_f5f5f5_stroke_999999)
            processingStyle.textColor = ContextCompat.getColor(context, R.color.c_333333)

            val installingStyle = installingStyle
            installingStyle.background = ContextCompat.getDrawable(context, R.drawable.bg_corner_f5f5f5_stroke_999999)
            installingStyle.textColor = ContextCompat.getColor(context, R.color.c_333333)
        }
    }

    /**
     * Mirrors GrayButtonStyle but uses the orange drawable and white text for all three states.
     */
    inner class OrangeButtonStyle(context: Context) : AppDownloadButtonStyle(context) {
        init {
            val normalStyle = normalStyle
            normalStyle.background = ContextCompat.getDrawable(context, R.drawable.shape_ccff9800_r34)
            normalStyle.textColor = ContextCompat.getColor(context, R.color.white)

            val processingStyle = processingStyle
            processingStyle.background = ContextCompat.getDrawable(context, R.drawable.shape_ccff9800_r34)
            processingStyle.textColor = ContextCompat.getColor(context, R.color.white)

            val installingStyle = installingStyle
            installingStyle.background = ContextCompat.getDrawable(context, R.drawable.shape_ccff9800_r34)
            installingStyle.textColor = ContextCompat.getColor(context, R.color.white)
        }
    }

    companion object {

        /**
         * Created eagerly when the companion object is first loaded; getSharedInstance always
         * returns this same object.
         */
        private val instance = AdButtonStyleFactory()

        @JvmStatic
        fun getSharedInstance(): AdButtonStyleFactory {
            return instance
        }
    }
}
