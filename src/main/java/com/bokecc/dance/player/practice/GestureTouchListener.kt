/*
 * Forwards every touch on a view to a GestureDetector and always returns true, consuming the event
 * whatever the detector does.
 */
package com.bokecc.dance.player.practice

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener(private val listener: GestureDetector) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        listener.onTouchEvent(event)
        return true
    }
}
