/*
 * Adds an isLayouted flag to CustomViewPager that turns true after the superclass's onLayout and
 * is not cleared here.
 */
package com.bokecc.dance.views

import android.content.Context
import android.util.AttributeSet

/**
 * layout 完成 后 做点什么
 */
class LayoutViewPager(
    context: Context, attrs: AttributeSet? = null
) : CustomViewPager(context, attrs) {
    var isLayouted = false
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        isLayouted = true
    }
}
