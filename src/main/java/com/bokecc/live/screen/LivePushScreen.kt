/*
 * Switches the push activity's overlay views between a setup layout, a live layout and a
 * course-slide preview layout by setting visibility and enabled state on views found in the
 * window's decor view. updateLiveState and setPreviewMode each write a set of visibilities for
 * their branch, so the latest call decides what shows, except for views a branch leaves untouched.
 * Both read liveStatus from the activity-scoped CommonLiveViewModel to decide whether the goods
 * and RTC controls appear. A single Handler carries the delayed course-name fade-out, and the
 * class observes the activity lifecycle so that pending fade-out is dropped on destroy.
 */
package com.bokecc.live.screen

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.task.PermissionLoader
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.LiveConfig
import com.bokecc.live.LivePushActivity
import com.bokecc.live.controller.BaseLivePushController
import com.bokecc.live.view.AnchorView
import com.bokecc.live.view.LiveActiveView
import com.bokecc.live.view.LivePreviewView
import com.bokecc.live.view.OnlineView
import com.bokecc.live.view.TopFadeRecyclerView
import com.bokecc.live.vm.CommonLiveViewModel
import kotlinx.android.extensions.LayoutContainer

/**
 * 直播推流端布局代码
 */
class LivePushScreen(private val activity: LivePushActivity) : LifecycleObserver, LayoutContainer {

    /**
     * Created on first use; ViewModelProviders returns the same instance for this activity, so
     * liveStatus here is whatever other parts of the activity stored in that view model.
     */
    private val commonViewModel by lazy {
        ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java)
    }

    /**
     * Bound to the looper of the thread that constructs this screen. The fade-out is the only task
     * posted to it, so clearing all of its callbacks cancels that fade-out.
     */
    private val handler = Handler()

    /**
     * Registering here lets onDestroy run on the activity's ON_DESTROY without the caller wiring
     * it up.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Every lookup below searches the whole window view tree by id on each call and nothing is
     * cached, so every id used here must exist in the activity's layout.
     */
    override val containerView: View
        get() = activity.window.decorView

    /**
     * 更新直播状态
     */
    fun updateLiveState(living: Boolean, controller: BaseLivePushController?) {
        // Live branch: shows the broadcaster's overlays and hides setup-only controls such as the
        // camera switch, camera preview, debug entry and preview title.
        if (living) {
            containerView.findViewById<ImageView>(R.id.iv_close_living).visibility = View.VISIBLE
            containerView.findViewById<OnlineView>(R.id.c_online_view).visibility = View.VISIBLE
            containerView.findViewById<AnchorView>(R.id.c_anchor_view).visibility = View.VISIBLE
            containerView.findViewById<TopFadeRecyclerView>(R.id.liveMessageView).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.iv_share_room).visibility = View.VISIBLE
            containerView.findViewById<TDTextView>(R.id.tv_more).visibility = View.VISIBLE
            containerView.findViewById<RelativeLayout>(R.id.live_component_container).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_close_course_slide_preview).visibility = View.GONE
            // True only when liveStatus exists and goods_edit is exactly 1. A null liveStatus or
            // any other value, for example 0 or 2, hides the manage-goods button.
            val goodsEdit = commonViewModel.liveStatus?.goods_edit == 1
            if (goodsEdit) {
                containerView.findViewById<TDTextView>(R.id.tv_manage_goods).visibility = View.VISIBLE
            } else {
                containerView.findViewById<TDTextView>(R.id.tv_manage_goods).visibility = View.GONE
            }
            containerView.findViewById<TextView>(R.id.tv_switch_camera).visibility = View.GONE
            containerView.findViewById<LivePreviewView>(R.id.c_preview_view).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.tv_live_debug).visibility = View.GONE
            // Either source is enough. A permission rtc_rule of 1 with a liveStatus rtc_rule of 0
            // still shows the RTC control, while both null hides it.
            val rtcRule = PermissionLoader.getPermission3()?.rtc_rule == 1 || commonViewModel.liveStatus?.rtc_rule == 1
            if (rtcRule) {
                containerView.findViewById<FrameLayout>(R.id.fl_rtc_control).visibility = View.VISIBLE
            } else {
                containerView.findViewById<FrameLayout>(R.id.fl_rtc_control).visibility = View.GONE
            }
            containerView.findViewById<RelativeLayout>(R.id.rl_preview_title).visibility = View.GONE
            containerView.findViewById<LiveActiveView>(R.id.active_view).visibility = View.GONE
            // The course name fades in and is faded out 5000 ms later. Each live call with a
            // course replaces the pending fade-out with its own.
            val hasCourse = commonViewModel.liveStatus?.course != null
            // With no course, the name view keeps whatever visibility it already had. Only the
            // non-live branches set it to GONE.
            if (hasCourse) {
                ViewAnimUtils.fadeIn(
                    containerView.findViewById<TextView>(R.id.tv_course_name)
                )
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    ViewAnimUtils.fadeOut(
                        containerView.findViewById<TextView>(R.id.tv_course_name)
                    )
                }, 5000)
            }
            // The start event is logged only when a controller is passed; a null controller still
            // updates the views. Width and height come from the controller's counters, and each
            // flag is logged as 1 or 0.
            controller?.let {
                AppComponents.log.logKeyValues(
                    "live_push_start",
                    "rtc_rule", if (rtcRule) 1 else 0,
                    "goods_edit", if (goodsEdit) 1 else 0,
                    "has_course", if (hasCourse) 1 else 0,
                    "use_sdk", if (activity.useTdPushSdk) 1 else 0,
                    "target_width", it.counters.width,
                    "target_height", it.counters.height,
                    "live_config", LiveConfig.pushParam
                )
            }
        } else {
            // Setup branch: brings back the camera preview, camera switch, debug entry and preview
            // title, and hides the live-only controls, including the course name and goods button.
            // active_view and tv_close_course_slide_preview keep their current state.
            containerView.findViewById<LivePreviewView>(R.id.c_preview_view).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_switch_camera).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_live_debug).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.iv_share_room).visibility = View.GONE
            containerView.findViewById<TDTextView>(R.id.tv_more).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.live_component_container).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.iv_close_living).visibility = View.GONE
            containerView.findViewById<OnlineView>(R.id.c_online_view).visibility = View.GONE
            containerView.findViewById<AnchorView>(R.id.c_anchor_view).visibility = View.GONE
            containerView.findViewById<TopFadeRecyclerView>(R.id.liveMessageView).visibility =
                View.GONE
            containerView.findViewById<FrameLayout>(R.id.fl_rtc_control).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_preview_title).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_course_name).visibility = View.GONE
            containerView.findViewById<TDTextView>(R.id.tv_manage_goods).visibility = View.GONE
        }
        // Runs in both branches, so the RTC message count badge is hidden after every state
        // change.
        containerView.findViewById<TextView>(R.id.rtc_msg_count).visibility = View.GONE
    }

    /**
     * 更新预览
     */
    fun setPreviewMode(preview: Boolean) {
        // 根据状态更新显示View
        if (preview) {
            // Preview keeps the live overlays visible and hides the setup controls. Share, more,
            // close and the RTC control are not touched here, so they keep the state the last
            // updateLiveState call gave them.
            containerView.findViewById<TextView>(R.id.tv_close_course_slide_preview).visibility =
                View.VISIBLE
            containerView.findViewById<OnlineView>(R.id.c_online_view).visibility = View.VISIBLE
            containerView.findViewById<AnchorView>(R.id.c_anchor_view).visibility = View.VISIBLE
            containerView.findViewById<TopFadeRecyclerView>(R.id.liveMessageView).visibility =
                View.VISIBLE
            containerView.findViewById<RelativeLayout>(R.id.live_component_container).visibility =
                View.VISIBLE
            val goodsEdit = commonViewModel.liveStatus?.goods_edit == 1
            if (goodsEdit) {
                containerView.findViewById<TDTextView>(R.id.tv_manage_goods).visibility =
                    View.VISIBLE
            } else {
                containerView.findViewById<TDTextView>(R.id.tv_manage_goods).visibility = View.GONE
            }
            containerView.findViewById<TextView>(R.id.tv_switch_camera).visibility = View.GONE
            containerView.findViewById<LivePreviewView>(R.id.c_preview_view).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_preview_title).visibility = View.GONE
            containerView.findViewById<LiveActiveView>(R.id.active_view).visibility = View.GONE

            // 禁止点击礼物列表
            containerView.findViewById<TextView>(R.id.tv_gift_list).isEnabled = false
            // The anchor view is disabled together with the gift list while previewing; the else
            // branch turns both back on.
            containerView.findViewById<AnchorView>(R.id.c_anchor_view).isEnabled = false
        } else {
            // Leaving preview restores the setup layout. It writes the same views as the non-live
            // branch of updateLiveState, except that tv_live_debug is not shown again and the
            // slide-preview close button is hidden.
            containerView.findViewById<TextView>(R.id.tv_close_course_slide_preview).visibility =
                View.GONE
            containerView.findViewById<LivePreviewView>(R.id.c_preview_view).visibility =
                View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_switch_camera).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.iv_share_room).visibility = View.GONE
            containerView.findViewById<TDTextView>(R.id.tv_more).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.live_component_container).visibility =
                View.GONE
            containerView.findViewById<OnlineView>(R.id.c_online_view).visibility = View.GONE
            containerView.findViewById<AnchorView>(R.id.c_anchor_view).visibility = View.GONE
            containerView.findViewById<TopFadeRecyclerView>(R.id.liveMessageView).visibility =
                View.GONE
            containerView.findViewById<FrameLayout>(R.id.fl_rtc_control).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_preview_title).visibility =
                View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_course_name).visibility = View.GONE
            containerView.findViewById<TDTextView>(R.id.tv_manage_goods).visibility = View.GONE

            // 允许点击礼物列表
            containerView.findViewById<TextView>(R.id.tv_gift_list).isEnabled = true
            containerView.findViewById<AnchorView>(R.id.c_anchor_view).isEnabled = true
        }
    }

    /**
     * Drops the pending course-name fade-out so that it cannot run after the activity is
     * destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        handler.removeCallbacksAndMessages(null)
    }
}
