/*
 * Binds the anchor's live-connection (连麦) controls in the activity window to AnchorRtcViewModel
 * streams. At construction it subscribes to view-model subjects for toggling, accepting, accept
 * failure, the request list, hangup results and screen mode. It reacts by updating the control
 * label, the count badge, the loading dialog, the request-list dialog and toasts, and it forwards
 * connect, screen-switch and close calls to the RtcActionListener. updateControlState redraws the
 * control for the pending, enabled or off state, and is re-run after toggles, accept failures and
 * hangups. applyFullScreenLayout sets the two full-screen buttons for screen modes 1, 2 or 3.
 */
package com.bokecc.live.rtc

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.dialog.LiveLoadingDialog
import com.bokecc.live.errorCode
import com.bokecc.live.errorMessage
import com.bokecc.live.view.AnchorView
import com.bokecc.live.vm.AnchorRtcViewModel
import com.bokecc.live.vm.AuthorViewModel
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer

class RtcController(
    val activity: FragmentActivity,
    val listener: RtcActionListener
) : LayoutContainer {
    private val rtcViewModel: AnchorRtcViewModel by lazy { ViewModelProviders.of(activity).get(AnchorRtcViewModel::class.java) }
    private val authorViewModel: AuthorViewModel by lazy { ViewModelProviders.of(activity).get(AuthorViewModel::class.java) }

    val requestDialog = RTCReqListDialog(activity)
    val loadingDialog = LiveLoadingDialog(activity)

    /**
     * Request-list size seen on the previous emission, so the list dialog can auto-open only when
     * the count rises from zero.
     */
    private var lastMsgCount = 0
    /**
     * Counts retries made from the close-failure dialog; it is reset to 0 when the user confirms a
     * hangup, and once it reaches 3 only a toast is shown.
     */
    private var retryCount = 0

    /**
     * The window's decor view, so every findViewById below searches the whole activity layout.
     */
    override val containerView: View?
        get() = activity.window.decorView

    // 控制连麦列表自动弹出
    private var shouldShowList = true

    /**
     * Subscriptions and view lookups run at construction, so the controls must already be in the
     * activity's window when the controller is built.
     */
    init {
        bindViewModels()
    }

    private fun bindViewModels() {
        // Draws the control from the view model's current state before any event arrives.
        updateControlState()

        // 连麦开启与关闭
        rtcViewModel.getSwitchRtcSubject()
                .observe()
                .subscribe(Consumer {
                    if (it.isSingleAction) {
                        // Shows an in-progress label, chosen by whether the requested switch is on
                        // (param true) or off.
                        containerView!!.findViewById<TextView>(R.id.tv_rtc_control).text = if (it.action.param == true) "开启中..." else "关闭中"
                    } else if (it.isMultiAction) {
                        // After a completed switch, turning on re-arms the automatic list popup;
                        // turning off closes any open request dialog.
                        if (rtcViewModel.isRtcEnabled()) {
                            shouldShowList = true
                        } else if (requestDialog.isShowing) {
                            requestDialog.dismiss()
                        }
                        updateControlState()
                    } else if (it.isDeferredAction) {
                        ToastUtil.getInstance().showToast4(
                            it.errorMessage() ?: "连线状态切换失败，请重试", 0
                        )
                        // After a failure, the label is restored from the view model's actual
                        // enabled state.
                        containerView!!.findViewById<TextView>(R.id.tv_rtc_control).text = if (rtcViewModel.isRtcEnabled()) "连线列表" else "开启连线"
                    }
                })

        // 连接用户
        rtcViewModel.getAcceptSubject()
                .observe()
                .subscribe(Consumer {
                    if (it.isSingleAction) {
                        loadingDialog.show()
                        loadingDialog.setMessageText("连线中，请稍候")
                    } else if (it.isMultiAction) {
                        loadingDialog.dismiss()
                        // A missing payload is passed on as empty key and channel strings.
                        listener.onConnected(it.data?.run { rtc_key } ?: "", it.data?.run { channel } ?: "")
                        // force is true so the listener applies the current mode right after
                        // connecting.
                        listener.switchRtcScreen(rtcViewModel.getScreenMode(), true)
                        applyFullScreenLayout(rtcViewModel.getScreenMode())
                    } else if (it.isDeferredAction) {
                        ToastUtil.getInstance().showToast4(
                            it.errorMessage() ?: "连线开启失败，请重试", 0
                        )
                        loadingDialog.dismiss()
                    }
                })

        // 连接失败
        rtcViewModel.getAcceptFailSubject()
                .observe()
                .filter(FailurePredicate)
                .subscribe(Consumer {
                    listener.closeConnection()
                    ToastUtil.getInstance().showToast4("连线失败了，请选择其他用户试试", Toast.LENGTH_SHORT)
                    updateControlState()
                })

        // 申请列表
        rtcViewModel.getApplyList()
                .observe()
                .subscribe(Consumer {
                    // The size is read from the view model, not from the emitted item.
                    val size = rtcViewModel.getApplyList().size
                    // Auto-opens once per arming: counts 0→2 open the dialog and clear
                    // shouldShowList. A later 2→3, or 3→0→1, does not reopen it until a completed
                    // enable sets the flag again.
                    if (lastMsgCount == 0 && size > 0 && !requestDialog.isShowing && shouldShowList) {
                        requestDialog.show()
                        shouldShowList = false
                    }
                    containerView!!.findViewById<TextView>(R.id.rtc_msg_count).text = "$size"
                    lastMsgCount = size
                })

        // 关闭连线的结果
        rtcViewModel.getActionEvents()
                .subscribe(Consumer {
                    if (it.isMultiAction) {
                        // 结束连线时
                        updateControlState()
                    } else if (it.isDeferredAction) {
                        // The retry dialog appears while fewer than 3 retries were made;
                        // retryCount grows only when the user taps 重试. The failure is logged
                        // either way.
                        if (retryCount < 3) {
                            DialogFactory.createGeneral2Dialog(activity, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    rtcViewModel.hangupRtc()
                                    retryCount++
                                }
                            }, null, "", "关闭连线失败，请重试", "重试", null)
                        } else {
                            ToastUtil.getInstance().showToast4("关闭连线失败，您可以开启下一场连线后再试", Toast.LENGTH_SHORT)
                        }
                        AppComponents.log.logKeyValues(
                                "live_rtc_close_fail"
                                , "msg", it.errorMessage()
                                , "code", it.errorCode()
                                , "retryCount", retryCount
                        )
                    }
                })

        // 画面模式改变时触发的事件
        rtcViewModel.getScreenModeObservable()
                .subscribe(Consumer {
                    // When the listener refuses the switch, the buttons keep the previous mode's
                    // layout.
                    if (!listener.switchRtcScreen(it)) {
                        ToastUtil.getInstance().showToast5("连线还未成功，请稍等...")
                        return@Consumer
                    }
                    applyFullScreenLayout(it)
                })

        // 切换画面
        rtcViewModel.getSwitchScreenSubject()
                .observe()
                .subscribe(Consumer {
                    // A single-action item shows the loading dialog; any other item hides it if it
                    // is open, and deferred items also toast the error.
                    if (it.isSingleAction) {
                        loadingDialog.show()
                        loadingDialog.setMessageText("切换中，请稍候")
                    } else if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                    if (it.isDeferredAction) {
                        ToastUtil.getInstance().showLongToast(it.errorMessage())
                    }
                })

        // 全面屏适应
        if (ScreenUtils.getScreenHeight().toFloat() / ScreenUtils.getScreenWidth() >= 16f / 9f) {
            (containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Applies only when height/width is at least 16/9, e.g. 2340/1080 ≈ 2.17.
                // applyFullScreenLayout later overwrites the left button's margin but never the
                // right's.
                topMargin = ScreenUtils2.dpToPx(125f)
            }

            (containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = ScreenUtils2.dpToPx(125f)
            }
        }

        // Left button toggles mode 2: 1→2, 2→1, 3→2; any other mode is ignored.
        containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).setOnClickListener {
            when (rtcViewModel.getScreenMode()) {
                1 -> {
                    rtcViewModel.switchScreen(2)
                }

                2 -> {
                    rtcViewModel.switchScreen(1)
                }

                3 -> {
                    rtcViewModel.switchScreen(2)
                }
            }
        }

        // Right button toggles mode 3: 1→3, 2→3, 3→1; any other mode is ignored.
        containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).setOnClickListener {
            when (rtcViewModel.getScreenMode()) {
                1 -> {
                    rtcViewModel.switchScreen(3)
                }

                2 -> {
                    rtcViewModel.switchScreen(3)
                }

                3 -> {
                    rtcViewModel.switchScreen(1)
                }
            }
        }
    }

    /**
     * Pending is tested before enabled, so a pending connection always shows the close control.
     * Each call replaces the control's click listener with the one for the current state.
     */
    fun updateControlState() {
        if (rtcViewModel.isRtcPending()) {
            containerView!!.findViewById<TextView>(R.id.tv_rtc_control).text = "关闭连线"
            containerView!!.findViewById<TextView>(R.id.rtc_msg_count).visibility = View.GONE

            // Confirming closes the local connection before asking the view model to hang up, and
            // restarts the retry count.
            containerView!!.findViewById<TextView>(R.id.tv_rtc_control).setOnClickListener {
                DialogFactory.createGeneral2Dialog(activity, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        listener.closeConnection()
                        rtcViewModel.hangupRtc()
                        retryCount = 0
                    }
                }, null, "", "是否关闭连线？", "关闭连线", "再想想")
            }

            containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).visibility = View.VISIBLE
            containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).visibility = View.VISIBLE

            // The connected user's avatar is shown only when a current request exists, and its
            // info is fetched by that request's uid.
            rtcViewModel.getCurrentRtcReq()?.apply {
                containerView!!.findViewById<AnchorView>(R.id.av_rtc_user).let {
                    it.visibility = View.VISIBLE
                    it.fetchUserInfo(uid.toString())
                }
            }
        } else if (rtcViewModel.isRtcEnabled()) {
            containerView!!.findViewById<TextView>(R.id.tv_rtc_control).setOnClickListener {
                requestDialog.show()
            }
            containerView!!.findViewById<TextView>(R.id.tv_rtc_control).text = "连线列表"

            containerView!!.findViewById<AnchorView>(R.id.av_rtc_user).visibility = View.GONE
            containerView!!.findViewById<TextView>(R.id.rtc_msg_count).visibility = View.VISIBLE

            containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).visibility = View.GONE
            containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).visibility = View.GONE

            // The badge is refreshed here too, since the list subscription only updates it when
            // the list emits.
            containerView!!.findViewById<TextView>(R.id.rtc_msg_count).text = "${rtcViewModel.getApplyList().size}"
        } else {
            containerView!!.findViewById<TextView>(R.id.tv_rtc_control).text = "开启连线"
            containerView!!.findViewById<TextView>(R.id.tv_rtc_control).setOnClickListener {
                // Enabling is blocked while a course is selected; otherwise the click is counted
                // in two event logs before toggling.
                if (authorViewModel.hasSelectedCourse()) {
                    ToastUtil.getInstance().showToast5("课件放映中，无法连麦")
                } else {
                    StatUtils.countEvent(activity,"EVENT_LIVE_OPEN_LINK_CLICK")
                    EventLog.reportEvent2("EVENT_LIVE_OPEN_LINK_CLICK")
                    rtcViewModel.toggleRtc()
                }
            }

            containerView!!.findViewById<AnchorView>(R.id.av_rtc_user).visibility = View.GONE

            containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).visibility = View.GONE
            containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).visibility = View.GONE

            containerView!!.findViewById<TextView>(R.id.rtc_msg_count).visibility = View.GONE
        }

    }

    /**
     * Only the left button's top margin changes with the mode (85dp for mode 2, else 115dp). The
     * labels mark which side exits the current big screen, and modes other than 1–3 change nothing
     * but the layout request.
     */
    private fun applyFullScreenLayout(screenMode: Int) {
        when (screenMode) {
            1 -> {
                (containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = ScreenUtils2.dpToPx(115f)
                }
                containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).text = "点击大屏"
                containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).text = "点击大屏"
            }
            2 -> {
                (containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = ScreenUtils2.dpToPx(85f)
                }
                containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).text = "退出大屏"
                containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).text = "点击大屏"
            }
            3 -> {
                (containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = ScreenUtils2.dpToPx(115f)
                }
                containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).text = "点击大屏"
                containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_right).text = "退出大屏"
            }
        }

        // The margin was changed directly on layoutParams, so a layout pass must be requested for
        // it to take effect.
        containerView!!.findViewById<TDTextView>(R.id.tv_rtc_full_left).requestLayout()
    }

    /**
     * 操作连麦状态变化
     */
    interface RtcActionListener {

        /**
         * 连通成功
         * @param rtcKey 连线key
         * @param channel 连线频道
         */
        fun onConnected(rtcKey: String, channel: String)

        /**
         * 切换画面
         * @param screenMode 画面模式
         * @param force 是否强制切换
         * @return 是否切换成功
         */
        fun switchRtcScreen(screenMode: Int, force: Boolean = false): Boolean

        /**
         * 关闭连线
         */
        fun closeConnection()
    }
}
