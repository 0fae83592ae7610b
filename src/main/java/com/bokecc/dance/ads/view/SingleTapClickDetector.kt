/*
 * Turns a confirmed single tap into a click by calling the listener with the group as the clicked
 * view, so a null listener does nothing.
 */
package com.bokecc.dance.ads.view

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.ads.manager.ConsumeTapListener

class SingleTapClickDetector(
    private val listener: View.OnClickListener?,
    private val group: ViewGroup
) : ConsumeTapListener() {
    override fun onSingleTapConfirmed(e: MotionEvent) : Boolean{
        listener?.onClick(group)
        return false
    }
}
