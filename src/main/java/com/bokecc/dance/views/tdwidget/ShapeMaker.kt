package com.bokecc.dance.views.tdwidget

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Builds the rounded, stroked or gradient background of a td widget. Setters only record values;
 * build() (or apply()) puts the drawable on the view.
 */
class ShapeMaker(private val view: View) {
    private var shape = GradientDrawable.RECTANGLE
    private var solidColor = 0
    private var strokeColor = 0
    private var strokeWidth = 0
    private var cornerRadius = 0f
    private var startColor: Int? = null
    private var endColor: Int? = null

    fun setShape(shape: Int): ShapeMaker { this.shape = shape; return this }
    fun setSolidColor(color: Int): ShapeMaker { solidColor = color; return this }
    fun solidColor(color: Int): ShapeMaker = setSolidColor(color)
    fun setStrokeColor(color: Int): ShapeMaker { strokeColor = color; return this }
    fun strokeColor(color: Int): ShapeMaker = setStrokeColor(color)
    fun setStrokeWidth(width: Int): ShapeMaker { strokeWidth = width; return this }
    fun strokeWidth(width: Int): ShapeMaker = setStrokeWidth(width)
    fun setCornerRadius(radius: Float): ShapeMaker { cornerRadius = radius; return this }
    fun setStartColor(color: Int): ShapeMaker { startColor = color; return this }
    fun setEndColor(color: Int): ShapeMaker { endColor = color; return this }

    fun build() {
        val drawable = GradientDrawable()
        drawable.shape = shape
        val start = startColor
        val end = endColor
        if (start != null && end != null) {
            drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            drawable.colors = intArrayOf(start, end)
        } else {
            drawable.setColor(solidColor)
        }
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor)
        drawable.cornerRadius = cornerRadius
        view.background = drawable
    }

    fun apply() = build()
}
