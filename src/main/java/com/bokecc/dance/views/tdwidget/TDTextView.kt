package com.bokecc.dance.views.tdwidget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view drawing its own shape background through [shapeMaker]. */
open class TDTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    val shapeMaker = ShapeMaker(this)

    fun setShape(shape: Int) {
        shapeMaker.setShape(shape).build()
    }

    fun setRadius(radius: Int) {
        shapeMaker.setCornerRadius(radius.toFloat()).build()
    }

    fun setStroke(width: Int) {
        shapeMaker.setStrokeWidth(width).build()
    }

    fun setStroke(color: Int, width: Int) {
        shapeMaker.setStrokeColor(color).setStrokeWidth(width).build()
    }

    fun setSolidAndStrokeColor(solidColor: Int, strokeColor: Int) {
        shapeMaker.setSolidColor(solidColor).setStrokeColor(strokeColor).build()
    }

    fun setShapeColor(solidColor: Int, strokeColor: Int) = setSolidAndStrokeColor(solidColor, strokeColor)

    fun setShapeColors(solidColor: Int, strokeColor: Int) = setSolidAndStrokeColor(solidColor, strokeColor)

    fun setBackGroundColor(solidColor: Int, strokeColor: Int) = setSolidAndStrokeColor(solidColor, strokeColor)
}
