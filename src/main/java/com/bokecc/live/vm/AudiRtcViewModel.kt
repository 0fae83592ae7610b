/*
 * Tracks the current user's stage in a live-room mic-link (连麦) request and publishes it to the UI.
 * Server replies arrive through the four LiveListLoader reducers, and pushed messages arrive
 * through handleMessage. Both feed stateSubject with integer codes built by newEvent, while the
 * inRtc and isRequesting flags gate later transitions. Broadcasts about other users go to events,
 * and in-call timer values go to timeEvents. A one-minute Handler task shows a busy hint after
 * applying and is removed on answer, disable, cancel or close.
 */
package com.bokecc.live.vm

import android.os.Handler
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.live.LiveListLoader
import com.bokecc.live.msg.RtcMessage
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.LiveStatusModel
import com.ixdatia.datasdk.model.OnlineUser
import com.ixdatia.datasdk.model.rtc.RtcApplyStatus
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class AudiRtcViewModel : RxViewModel() {

    companion object

    /**
     * channel and token are filled only by an answer message, and user only by connect or
     * disconnect broadcasts.
     */
    data class RtcStateEvent(
            val event: Int,
            val channel: String?,
            val token: String?,
            val user: OnlineUser?
    )

    /**
     * Set by an answer or by a status with in_rtc == 1, and cleared by close, end and force-close;
     * it gates cancel transitions and timer forwarding.
     */
    private var inRtc = false
    var isRequesting: Boolean = false
        private set

    /**
     * Holds running actions by name, so handleMessage can find and dispose the pending
     * "cancelRequest" call.
     */
    private val actionManager = ActionHolder()

    // 申请连麦事件
    val applyEvents = LiveListLoader<Any, Any>()

    private val cancelEvents = LiveListLoader<Any, Any>()

    private val closeEvents = LiveListLoader<Any, Any>()

    // 刷新连麦状态事件
    val statusEvents = LiveListLoader<Any, RtcApplyStatus>()

    /**
     * 连麦状态事件
     * 0: 表示未连麦
     * 1: 连麦申请开启
     * 2: 连麦申请进行中
     * 3: 已开始连麦
     * 4: 连麦结束
     */
    private val stateSubject = BehaviorSubject.create<RtcStateEvent>()
    private val eventSubject: PublishSubject<RtcStateEvent> = PublishSubject.create()
    private val timeSubject = PublishSubject.create<Int>()

    /**
     * events only reaches subscribers present at emission, while stateEvents replays the latest
     * state to each new subscriber.
     */
    val events: Observable<RtcStateEvent> = eventSubject.hide()
    val stateEvents: Observable<RtcStateEvent> = stateSubject
    val timeEvents: Observable<Int> = timeSubject.hide()

    /**
     * Handler() binds to the constructing thread's Looper, so this view model must be created on a
     * thread that has one.
     */
    private val handler = Handler()
    private val timeoutTask = RtcBusyHintTask

    init {
        applyEvents.observe().subscribe { data ->
            if (data.isMultiAction) {
                // 申请后一分钟仍未接通时提示用户
                handler.removeCallbacks(timeoutTask)
                // Removing before posting restarts the 60 * 1000 = 60000 ms timer on each repeated
                // apply instead of queuing several hints.
                handler.postDelayed(timeoutTask, 60 * 1000L)
            }
            stateSubject.onNext(if (data.isDeferredAction) newEvent(1) else newEvent(2))
        }
        cancelEvents.observe().subscribe { data ->
            if (isRequesting && !inRtc) {
                // Acts only while a request is pending and no call is active; deferred gives 2
                // here but 1 in the apply branch.
                stateSubject.onNext(if (data.isDeferredAction) newEvent(2) else newEvent(1))
            }
        }
        closeEvents.observe().subscribe { data ->
            inRtc = false
            stateSubject.onNext(newEvent(0))
        }
        // 刷新连麦状态事件
        statusEvents.observe().filter { it.isMultiAction }.subscribe { data ->
            val status = data.data
            // in_rtc == 0 first emits -1, then the when below emits a second state, so subscribers
            // see two values in a row.
            if (status?.in_rtc == 0) {
                stateSubject.onNext(newEvent(-1))
            }
            when {
                // Branches are checked in order: an active call beats an existing apply, which
                // beats an open apply switch; e.g. in_rtc 0 and had_apply 1 emits -1, then 2.
                status?.in_rtc == 1 -> {
                    inRtc = true
                    stateSubject.onNext(newEvent(3))
                }
                status?.had_apply == 1 -> {
                    isRequesting = true
                    stateSubject.onNext(newEvent(2))
                }
                status?.rtc_apply_status == 1 -> {
                    isRequesting = true
                    stateSubject.onNext(newEvent(1))
                }
                else -> {
                    isRequesting = false
                    stateSubject.onNext(newEvent(0))
                }
            }
        }
    }

    // 处理下发消息
    fun handleMessage(message: RtcMessage) {
        when (message.type) {
            RtcMessage.TYPE_REQUEST_DISABLE -> {
                actionManager.findAction("cancelRequest")?.dispose()
                stateSubject.onNext(newEvent(0))
                handler.removeCallbacks(timeoutTask)
            }
            RtcMessage.TYPE_REQUEST_ENABLE -> {
                stateSubject.onNext(newEvent(1))
                isRequesting = true
            }
            RtcMessage.TYPE_ANSWER -> {
                // uid is compared as a string with the logged-in id; answers for other users
                // change no state but still clear the hint timer.
                if (message.uid.toString() == AccountUtils.getUserId()) {
                    val channel = message.channel
                    val token = message.rtc_key
                    if (channel.isNullOrEmpty() || token.isNullOrEmpty()) {
                        // A missing channel or token is only reported, and the 3 event is still
                        // emitted with whatever values arrived.
                        CrashReport.postCatchedException(IllegalArgumentException("No rtcToken or rtcChannel provided"))
                    }
                    stateSubject.onNext(newEvent(3, message.channel, message.rtc_key))
                    inRtc = true
                }
                handler.removeCallbacks(timeoutTask)
            }
            RtcMessage.TYPE_DISABLE_CLOSE -> {
                stateSubject.onNext(newEvent(4))
                inRtc = false
                isRequesting = false
            }
            // Type 5 forwards message.t only while inRtc is set and is otherwise dropped.
            5 -> {
                if (inRtc) {
                    timeSubject.onNext(message.t)
                }
            }
            RtcMessage.TYPE_RTC_CONNECTED_BROADCAST -> {
                // Connects by the current account are skipped, so events carries only other users'
                // connects.
                if (message.user?.uid.toString() != AccountUtils.getUserId())
                    eventSubject.onNext(newEvent(5, null, null, message.user))
            }
            RtcMessage.TYPE_RTC_DISCONNECTED_BROADCAST -> {
                eventSubject.onNext(newEvent(6, null, null, message.user))
            }
            RtcMessage.TYPE_RTC_FORCE_CLOSE -> {
                stateSubject.onNext(newEvent(-1))
                inRtc = false
            }
            else -> {
            }
        }
    }

    /** 申请连麦 */
    fun applyRtc(title: String) {
        // Does nothing unless a state exists and its code is 1, including when no state has been
        // emitted yet.
        stateSubject.value?.let {
            if (it.event == 1) {
                ActionExecutor.create<Any, BaseModel<Any>> {
                    name = "requestRtc"
                    source = ApiClient.getInstance().liveApi.rtcApply(title)
                    dispatcher = applyEvents::reduce
                    holder = actionManager
                }.execute()
            }
        }
    }

    fun refreshRtcStatus(title: String) {
        // Logged-out users send no request, so the last state stays in place.
        if (!AccountUtils.isLoggedIn()) return
        ActionExecutor.create<Any, BaseModel<RtcApplyStatus>> {
            name = "rtcStatusRefresh"
            source = ApiClient.getInstance().liveApi.rtcApplyStatus(title)
            dispatcher = statusEvents::reduce
            holder = actionManager
        }.execute()
    }

    fun cancelRtc(title: String) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "cancelRequest"
            source = ApiClient.getInstance().liveApi.rtcApplyCancel(title)
            dispatcher = cancelEvents::reduce
            holder = actionManager
        }.execute()
        handler.removeCallbacks(timeoutTask)
    }

    fun closeRtc(title: String) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "closeRtc"
            source = ApiClient.getInstance().liveApi.rtcClose(title)
            dispatcher = closeEvents::reduce
            holder = actionManager
        }.execute()
        handler.removeCallbacks(timeoutTask)
    }

    fun onLiveStatus(status: LiveStatusModel?) {
        status?.let {
            // Only an enabled apply switch emits 1, while a disabled or null status leaves the
            // state unchanged.
            if (it.isRtcApplyEnable) {
                stateSubject.onNext(newEvent(1))
            }
        }
    }

    private fun newEvent(event: Int, channel: String? = null, token: String? = null, user: OnlineUser? = null) =
            RtcStateEvent(event, channel, token, user)
}
