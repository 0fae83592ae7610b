/*
 * Fills the view's bounds with a single one-color triangle whose apex faces the side set by the
 * orientation attribute. Color and orientation are read once in init and never change afterwards;
 * onDraw turns them and the current size into three path points.
 */
package com.bokecc.dance.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.bokecc.dance.R

class TrigonView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attributeSet, defStyleAttr) {
    private val color: Int
    // 方向
    // 0: 顶点坐标在右边的三角形
    // 1: 顶点坐标在左边的三角形
    // 2: 顶点坐标在下边的三角形
    private val orientation: Int

    /**
     * Without attributes the view is white and points right, the same defaults used for attributes
     * that are missing.
     */
    init {
        if (attributeSet == null) {
            color = Color.WHITE
            orientation = 0
        } else {
            val obtainStyledAttributes =
                context.theme.obtainStyledAttributes(attributeSet, R.styleable.TrigonView, defStyleAttr, 0)
            obtainStyledAttributes.let {
                orientation = obtainStyledAttributes.getInt(R.styleable.TrigonView_trigonOrientation, 0)
                color = obtainStyledAttributes.getColor(R.styleable.TrigonView_trigonColor, Color.WHITE)
                obtainStyledAttributes.recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The paint keeps the default fill style, so the closed path is filled, not outlined.
        val paint = Paint().apply {
            this.color = this@TrigonView.color
        }

        val path = Path()

        var point1x: Int
        var point1y: Int
        var point2x: Int
        var point2y: Int
        var point3x: Int
        var point3y: Int

        // Point 1 is the apex, and points 2 and 3 span the opposite edge. Example: a 40 by 20 view
        // with orientation 0 gives apex (40, 10) and base (0, 0) to (0, 20).
        when (orientation) {
            0 -> {//右
                point1y = height / 2
                point2x = 0
                point2y = 0
                point3x = 0
                point3y = height

                point1x = width
            }

            1 -> {//左
                point1x = 0
                point1y = height / 2
                point2x = width
                point2y = 0
                point3x = width
                point3y = height
            }

            2 -> {//底部
                point1x = width / 2
                point1y = height
                point2x = 0
                point2y = 0
                point3x = width
                point3y = 0
            }

            else -> {
                // Any other orientation puts the apex at the top center, with the base along the
                // bottom edge.
                point1x = width / 2
                point1y = 0
                point2x = 0
                point2y = height
                point3x = width
                point3y = height
            }
        }

        path.moveTo(point1x.toFloat(), point1y.toFloat())
        path.lineTo(point2x.toFloat(), point2y.toFloat())
        path.lineTo(point3x.toFloat(), point3y.toFloat())
        path.close()

        canvas.drawPath(path, paint)
    }
}
