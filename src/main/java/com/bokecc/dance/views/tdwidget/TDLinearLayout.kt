package com.bokecc.dance.views.tdwidget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout drawing its own shape background through [shapeMaker]. */
open class TDLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val shapeMaker = ShapeMaker(this)
}
