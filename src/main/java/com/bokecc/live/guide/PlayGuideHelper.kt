/*
 * Runs the follow-the-anchor prompts on the live play screen. One is a bubble pointing at the
 * anchor's follow button, shown with a shaking icon. The other is a follow dialog that appears two
 * minutes after scheduling. Timing runs on two Handlers: setLiveStatus supplies the limits, while
 * user-info events and onResume schedule work, and onPause, a completed follow or ON_DESTROY
 * cancel it. State is shared with FollowAuthorDialog through the activity-scoped
 * CommonLiveViewModel. Only onDestroy is bound to the lifecycle, so the host must call onResume
 * and onPause itself.
 */
package com.bokecc.live.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.dance.R
import com.bokecc.live.LivePlayActivity
import com.bokecc.live.helper.LoginClickListener
import com.bokecc.live.view.AnchorView
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.datasdk.model.LiveStatusModel
import com.ixdatia.datasdk.model.SimpleUserInfo

class PlayGuideHelper(val activity: LivePlayActivity) : LifecycleObserver {

    // 当前观看状态信息
    private var liveStatus: LiveStatusModel? = null
    // 是否在前台
    private var visible = false
    // 关注气泡提醒次数
    private var followBubbleCount = 0
    private val viewModel by lazy { ViewModelProviders.of(activity as FragmentActivity).get(CommonLiveViewModel::class.java) }
    /**
     * bubbleHandler queues the show and hide bubble tasks, while popupHandler holds only the
     * delayed dialog check, so each can be cleared on its own.
     */
    private val bubbleHandler = Handler()
    private val popupHandler = Handler()
    // 关注引导图标抖动
    private val shakeAnimator: ObjectAnimator
    // 关注弹窗
    private val followDialog = FollowAuthorDialog(activity as FragmentActivity)

    private val hideBubbleTask: Runnable
    private val showBubbleTask: Runnable

    init {
        activity.lifecycle.addObserver(this)
        val margin = ScreenUtils2.dpToPx(5f)

        // 给关注该主播的LinearLayout添加抖动动画
        shakeAnimator = ObjectAnimator.ofFloat(activity.findViewById<AnchorView>(R.id.c_anchor_view).findViewById<LinearLayout>(R.id.ll_attention),
                "rotation", 0f, -10f, 0f, 10f, 0f)
        // 每次250毫秒，重复10次
        shakeAnimator.duration = 250
        shakeAnimator.repeatMode = ValueAnimator.RESTART
        shakeAnimator.repeatCount = 10

        shakeAnimator.addListener(object : AnimatorListenerAdapter() {
            // Runs when the hide task or a completed follow cancels the shake part-way through a
            // swing.
            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                val view = activity.findViewById<AnchorView>(R.id.c_anchor_view).findViewById<View>(R.id.ll_attention)
                // 如果抖动未完成，就被消除了，则使该子控件的X坐标还原
                view.translationX = 0f
            }
        })

        // 用户成功关注，则去除延时，并撤销动画
        viewModel.followSource.observe()
                .filter { it.action.param?.first == viewModel.liveId && it.isMultiAction }
                .subscribe {
                    // A finished follow of this room's liveId cancels every pending bubble and
                    // popup task, stops the shake and hides any visible bubble.
                    bubbleHandler.removeCallbacksAndMessages(null)
                    popupHandler.removeCallbacksAndMessages(null)
                    shakeAnimator.cancel()
                    ViewAnimUtils.fadeOut(activity.findViewById(R.id.ll_follow_guide))
                }

        // Each loaded user info reschedules both the popup and the bubble, since both depend on
        // is_follow.
        viewModel.userInfoSource.observe().filter { it.isMultiAction }.subscribe { refreshUserInfo(it.data!!) }

        // Hides the bubble 6 s after it appears. With zhubo_follow_bubble of 3, the first and
        // second hides each schedule another show, and the third stops, because followBubbleCount
        // is already 3 by then.
        hideBubbleTask = Runnable {
            ViewAnimUtils.fadeOut(activity.findViewById(R.id.ll_follow_guide))
            shakeAnimator.cancel()
            // 使用handler做多次提示
            if (followBubbleCount < (liveStatus?.zhubo_follow_bubble ?: 0)) {
                scheduleBubble()
            }
        }

        showBubbleTask = Runnable {
            val layout = activity.findViewById<AnchorView>(R.id.c_anchor_view).findViewById<View>(R.id.ll_attention)
            val location = intArrayOf(0, 0)
            layout.getLocationInWindow(location)
            // measure(0, 0) passes UNSPECIFIED specs, so the arrow has a measured width even
            // before it has been laid out.
            activity.findViewById<ImageView>(R.id.iv_follow_guide_array).measure(0, 0)
            // Centres the arrow under ll_attention. For example, a left edge at 100 px, a button
            // 80 px wide and an arrow 20 px wide give 100 + (80 - 20) / 2 = 130.
            val marginLeft = location[0] + (layout.measuredWidth - activity.findViewById<ImageView>(R.id.iv_follow_guide_array).measuredWidth) / 2
            (activity.findViewById<ImageView>(R.id.iv_follow_guide_array).layoutParams as ViewGroup.MarginLayoutParams).leftMargin = marginLeft
            activity.findViewById<ImageView>(R.id.iv_follow_guide_array).requestLayout()
            // 执行动画之前就让气泡可见，动画执行完成再不可见
            ViewAnimUtils.fadeIn(activity.findViewById(R.id.ll_follow_guide))
            // 点击关注气泡也可以进行关注
            activity.findViewById<LinearLayout>(R.id.ll_follow_guide).setOnClickListener(LoginClickListener(activity, object : LoginClickListener.ClickActionListener {
                override fun notLogin() {
                }

                override fun onClick(view: View?) {
                    viewModel.followUser2(viewModel.liveId, true)
                }
            }))
            shakeAnimator.start()
            // Counted at show time, so the limit check in hideBubbleTask already includes this
            // bubble.
            followBubbleCount++
            bubbleHandler.postDelayed(hideBubbleTask, 6000)
        }
    }

    fun setLiveStatus(status: LiveStatusModel?) {
        liveStatus = status
        // Each status update can queue another delayed popup check; every check re-reads is_follow
        // and isShowing before it shows the dialog.
        scheduleFollowPopup()
    }

    private fun refreshUserInfo(info: SimpleUserInfo) {
        scheduleFollowPopup()
        scheduleBubble()
    }

    /**
     * Posts the 20 s bubble countdown when the status, the remaining count and an unfollowed user
     * allow it.
     */
    fun onResume() {
        visible = true
        scheduleBubble()
    }

    /**
     * With visible false, scheduleBubble posts nothing; a pending bubble show is dropped and
     * onResume schedules it again.
     */
    fun onPause() {
        visible = false
        bubbleHandler.removeCallbacks(showBubbleTask)
        scheduleBubble()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Clears both queues, so no pending task touches views or shows the dialog after the
        // activity is destroyed.
        bubbleHandler.removeCallbacksAndMessages(null)
        popupHandler.removeCallbacksAndMessages(null)
    }

    private fun fetchUserInfo(): SimpleUserInfo? {
        return viewModel.userInfo
    }

    // 进入房间2分钟后仍未关注主播时弹出关注引导弹窗
    private fun scheduleFollowPopup() {
        // A zhubo_follow_mianban of 1 turns the popup on; user info must be loaded and unfollowed
        // both now and when the two minutes have passed.
        if (liveStatus?.zhubo_follow_mianban == 1) {
            fetchUserInfo()?.let {
                if (it.is_follow == 0) {
                    popupHandler.postDelayed({
                        fetchUserInfo()?.let { user ->
                            if (user.is_follow == 0 && ActivityUtils.isActivityAlive(activity) && !followDialog.isShowing) {
                                followDialog.show()
                            }
                        }
                    }, 1000 * 60 * 2)
                }
            }
        }
    }

    // 关注气泡提示
    private fun scheduleBubble() {
        // Each passing call replaces any pending showBubbleTask, so at most one show is queued.
        if (visible && liveStatus != null && followBubbleCount < (liveStatus?.zhubo_follow_bubble ?: 0)) {
            fetchUserInfo()?.let {
                if (it.is_follow == 0) {
                    // 20秒后显示气泡，显示6秒后自动关闭
                    bubbleHandler.removeCallbacks(showBubbleTask)
                    bubbleHandler.postDelayed(showBubbleTask, 1000 * 20)
                }
            }
        }
    }
}
