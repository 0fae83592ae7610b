/*
 * Shows a full-width popup pinned to the top of an activity's window, filled from a push bean, and
 * removes it after a delay or when tapped. show builds the view, creates the popup and a
 * main-thread handler, registers itself as a lifecycle observer, shows the popup and posts a timed
 * dismiss. dismiss cancels that timer, unregisters and hides the popup. Each instance serves one
 * show call, because show assigns the lateinit handler and popup.
 */
package com.bokecc.features.push

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.SchemeUtils
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.AppInnerPushModel
import kotlinx.android.extensions.LayoutContainer

/**
 * The in-app push banner: the pushed name, avatar and text at the top of the current page for displaySec seconds;
 * a tap opens the push's link.
 */
class AppInnerLivePush : LayoutContainer, LifecycleObserver {
    /**
     * Created on the main looper in show; the only thing posted to it is the delayed dismiss, so
     * clearing all its callbacks cancels just that.
     */
    private lateinit var handler: Handler
    private lateinit var popupWindow: PopupWindow
    /**
     * Reads popupWindow, so it can only be used after show has assigned it.
     */
    override val containerView: View?
        get() = popupWindow.contentView

    companion object

    /**
     * displaySec is in seconds: 5 becomes a 5000 ms delay. A tap opens bean.link through
     * SchemeUtils and then dismisses at once.
     */
    fun show(activity: FragmentActivity, bean: AppInnerPushModel.PushBean, displaySec: Long) {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_app_inner_push, null)
        view.findViewById<TextView>(R.id.tv_inner_push_name).text = bean.name
        view.findViewById<TextView>(R.id.tv_inner_push_content).text = bean.content
        GlideUtils.displayUrlCircle(bean.avatar, view.findViewById<ImageView>(R.id.iv_inner_push_avatar))
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        handler = Handler(Looper.getMainLooper())
        view.setOnClickListener {
            SchemeUtils.openScheme(activity, bean.link)
            dismiss(activity)
        }
        // Registered before showing so that onDestroy can cancel the pending dismiss if the
        // activity goes away first.
        activity.lifecycle.addObserver(this)
        popupWindow.showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
        handler.postDelayed({ dismiss(activity) }, displaySec * 1000)
    }

    private fun dismiss(activity: FragmentActivity) {
        // Cancels the timed dismiss so that a tap is not followed by a second dismiss from the
        // timer; the isShowing check keeps a repeat call from dismissing again.
        handler.removeCallbacksAndMessages(null)
        activity.lifecycle.removeObserver(this)
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
    }
}
