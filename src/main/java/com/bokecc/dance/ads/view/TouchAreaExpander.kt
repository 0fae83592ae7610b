/*
 * Enlarges a view's touch target when run. It grows the view's hit rect by separate amounts on
 * each side and installs the result as the parent's TouchDelegate.
 */
package com.bokecc.dance.ads.view

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 * Helper 做点击区域扩散
 */
internal class TouchAreaExpander(
    private val view: View, private val topExpand: Int,
    private val bottomExpand: Int, private val leftExpand: Int, private val rightExpand: Int
) : Runnable {
    override fun run() {
        val rect = Rect()
        view.isEnabled = true
        // The hit rect is in the parent's coordinates and only reflects real bounds once the view
        // has been laid out.
        view.getHitRect(rect)
        // For example, top 100 and bottom 140 with expands of 20 and 10 give a range of 80 to 150.
        rect.top -= topExpand
        rect.bottom += bottomExpand
        rect.left -= leftExpand
        rect.right += rightExpand
        val touchDelegate = TouchDelegate(rect, view)
        // A parent can hold only one delegate, so this replaces any earlier one. If the parent is
        // not a View, nothing is installed.
        if (view.parent is View) {
            (view.parent as View).touchDelegate = touchDelegate
        }
    }
}
