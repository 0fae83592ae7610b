package com.bokecc.dance.views.tdwidget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A FrameLayout drawing its own shape background through [shapeMaker]. */
open class TDFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val shapeMaker = ShapeMaker(this)
}
