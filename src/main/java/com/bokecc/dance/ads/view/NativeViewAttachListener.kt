/*
 * Renders the view each time it is attached to a window. Because of the cast, only SkyNativeView
 * instances may use this listener.
 */
package com.bokecc.dance.ads.view

import android.view.View
import com.bokecc.dance.SkyNativeView

internal class NativeViewAttachListener : View.OnAttachStateChangeListener{
    override fun onViewAttachedToWindow(v: View) {
        (v as SkyNativeView).render()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
