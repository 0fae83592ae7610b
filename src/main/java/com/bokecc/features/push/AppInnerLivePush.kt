package com.bokecc.features.push

import android.os.Handler
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.android.extensions.LayoutContainer

class AppInnerLivePush : LayoutContainer, LifecycleObserver {
    private lateinit var handler: Handler
    private lateinit var popupWindow: PopupWindow
    override val containerView: View?
        get() = popupWindow.contentView

    companion object

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
    }
}
