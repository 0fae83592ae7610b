package com.bokecc.dance.ads.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

class TouchInterceptLayout(
    private val detector: GestureDetector,
    private val target: ViewGroup?,
    private val group: ViewGroup,
    context: Context,
) : FrameLayout(context) {
    /**
     * Claims every touch, so children never get events directly; onTouchEvent forwards them
     * instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    /**
     * The detector sees each event first, then the target group gets it if set; always consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        target?.dispatchTouchEvent(event)
        return true
    }
}
