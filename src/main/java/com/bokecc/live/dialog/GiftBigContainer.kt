package com.bokecc.live.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.live.model.GiftAnimModel

/**
 * Shows a big gift that has no SVGA animation: its big picture grows in, stays a moment and fades out, then the
 * finish callback runs.
 */
class GiftBigContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val giftImage = ImageView(context)

    init {
        addView(giftImage, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = View.GONE
    }

    fun showGift(model: GiftAnimModel, onFinished: Runnable) {
        val url = model.giftModel?.bigPng ?: model.giftModel?.png ?: model.imageUrl
        if (!url.isNullOrEmpty()) {
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(url)).into(giftImage)
        }
        visibility = View.VISIBLE
        giftImage.animate().cancel()
        giftImage.alpha = 1f
        giftImage.scaleX = 0.3f
        giftImage.scaleY = 0.3f
        giftImage.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_MS).withEndAction {
            giftImage.animate().alpha(0f).setStartDelay(SHOW_MS).setDuration(FADE_MS).withEndAction {
                visibility = View.GONE
                giftImage.animate().setStartDelay(0)
                onFinished.run()
            }.start()
        }.start()
    }

    private companion object {
        const val SCALE_MS = 400L
        const val SHOW_MS = 2000L
        const val FADE_MS = 400L
    }
}
