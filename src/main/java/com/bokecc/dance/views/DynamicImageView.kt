/*
 * Sizes an image view to a fixed width-to-height ratio. The setters store the ratio and a base
 * size in pixels, and onMeasure then works out the other side from them. A setter's values only
 * apply at the next measure pass.
 */
package com.bokecc.dance.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.ScreenUtils2

class DynamicImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = -1) :
        AppCompatImageView(context, attrs, defStyleAttr) {
    private var ratioWidth = 0f
    private var ratioHeight = 0f
    var mode = 0
    var exactlyDis = 0

    private val landscapeDis = ScreenUtils2.dpToPxRounded(160f)
    private val portraitDis = ScreenUtils2.dpToPxRounded(120f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With either ratio part zero, the size measured by the superclass is kept unchanged.
        if (ratioWidth == 0f || ratioHeight == 0f) {
            return
        }
        var width: Int
        var height: Int
        if (exactlyDis > 0) {
            width = exactlyDis
            height = exactlyDis
        } else {
            width = measuredWidth
            height = measuredHeight
        }
        // Mode 0 keeps the width and derives the height. For example, width 480 with ratio 16:9
        // gives height 480 / 16 * 9 = 270, truncated to an int.
        if (mode == 0) {
            height = (width / ratioWidth * ratioHeight).toInt()
        } else {
            width = (height / ratioHeight * ratioWidth).toInt()
        }
        AppLogger.debug("h = " + height + ",w = " + width + ",exactlyDis = " + exactlyDis +"," +this.toString())
        setMeasuredDimension(width, height)
    }

    fun setAspectRatio(widthRatio: Float, heightRatio: Float) {
        mode = 0
        // A taller-than-wide ratio such as 9:16 takes the portrait base size; any other ratio,
        // square included, takes the landscape one.
        exactlyDis = if (heightRatio > widthRatio) portraitDis else landscapeDis
        this.ratioWidth = widthRatio
        this.ratioHeight = heightRatio
    }

    fun setDefaultRatio() {
        mode = 0
        exactlyDis = portraitDis
        ratioWidth = 9f
        ratioHeight = 16f
    }
}
