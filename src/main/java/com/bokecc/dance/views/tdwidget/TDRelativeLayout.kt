package com.bokecc.dance.views.tdwidget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout drawing its own shape background through [shapeMaker]. */
open class TDRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    val shapeMaker = ShapeMaker(this)
}
