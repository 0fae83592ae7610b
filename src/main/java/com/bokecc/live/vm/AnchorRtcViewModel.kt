/*
 * Holds an anchor's co-hosting (RTC) state for the live room: whether RTC is on, whether a request
 * is pending, the applicant list, the accepted request and the screen mode. Public methods start
 * server calls through ActionExecutor, most of them registered on one ActionHolder and reporting
 * to a LiveListLoader. Observers set up in init update the local state from the results that are
 * marked isMultiAction. Incoming RtcMessage values either refresh the applicant list, at once when
 * it is empty and otherwise through a throttled trigger, or force a hangup.
 */
package com.bokecc.live.vm

import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.live.LiveListLoader
import com.bokecc.live.msg.RtcMessage
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.rtc.RtcAcceptResp
import com.ixdatia.datasdk.model.rtc.RtcApplyListResp
import com.ixdatia.datasdk.model.rtc.RtcReqModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class AnchorRtcViewModel : RxViewModel() {
    private val applyList = MutableObservableList<RtcReqModel>()
    /**
     * The Boolean param is the payload from toggleRtc, true to open and false to close, and the
     * init observer copies it into rtcEnabled.
     */
    private val switchRtcSubject = LiveListLoader<Boolean, Any>()
    private val applyListSubject = LiveListLoader<Any, RtcApplyListResp>()
    private val acceptSubject = LiveListLoader<Any, RtcAcceptResp>()
    private val acceptFailSubject = LiveListLoader<Any, Any>()
    /**
     * The Int param is the screen mode that switchScreen passes as its payload.
     */
    private val switchScreenSubject = LiveListLoader<Int, Any>()
    private val resetSubject = LiveListLoader<Any, Any>()
    private val screenModeRelay = PublishSubject.create<Int>()
    /**
     * Shared by the actions started here so that onCleared can cancel them all with cancelAll.
     */
    private val rtcActionSource = ActionHolder()
    /**
     * Lets the UI see hangup results, which also trigger reset through the observer in init.
     */
    private val actionEvents = resetSubject.observe()
    private val screenModeObservable = screenModeRelay.hide()
    private val refreshTrigger = PublishSubject.create<Int>()
    //  user id = room id
    private val roomId = AccountUtils.getUserId()
    private var rtcEnabled = false
    private var rtcPending = false
    /**
     * Set by acceptRtcRequest before the accept call is sent; notifyAcceptFail later reads its
     * uid, so a failure report refers to the last request accepted.
     */
    private var currentRtcReq: RtcReqModel? = null
    /**
     * Starts at 0, but reset and beginRtcRequest set it to 1, and a switch result with no value
     * also falls back to 1.
     */
    private var screenMode = 0

    fun getApplyList(): ObservableList<RtcReqModel> = applyList

    fun isRtcEnabled() = rtcEnabled

    fun setRtcPending(c: Boolean) {
        rtcPending = c
    }

    fun isRtcPending() = rtcPending

    fun getSwitchRtcSubject() = switchRtcSubject

    fun getAcceptSubject() = acceptSubject

    fun getAcceptFailSubject() = acceptFailSubject

    fun getSwitchScreenSubject() = switchScreenSubject

    fun getCurrentRtcReq() = currentRtcReq

    fun getActionEvents(): Observable<StateData<Any, Any>> = actionEvents

    fun getScreenModeObservable(): Observable<Int> = screenModeObservable

    fun getScreenMode(): Int = screenMode

    fun reset() {
        rtcEnabled = false
        rtcPending = false
        screenMode = 1
        applyList.clear()
    }

    fun beginRtcRequest() {
        applyList.clear()
        screenMode = 1
        rtcPending = true
    }

    /**
     * Picks open or close from the current rtcEnabled, which only changes once the result reaches
     * the init observer, so two quick calls both see the old value and send the same request.
     */
    fun toggleRtc() {
        if (!rtcEnabled) {
            ActionExecutor.create<Any, BaseModel<Any>> {
                payload = true
                name = "switchRtcEnable"
                source = ApiClient.getInstance().liveApi.rtcApplyOpen()
                dispatcher = switchRtcSubject::reduce
                holder = rtcActionSource
            }.execute()
        } else {
            ActionExecutor.create<Any, BaseModel<Any>> {
                payload = false
                name = "switchRtcEnable"
                source = ApiClient.getInstance().liveApi.rtcClose(roomId)
                dispatcher = switchRtcSubject::reduce
                holder = rtcActionSource
            }.execute()
        }
    }

    private fun refreshRtcList() {
        ActionExecutor.create<Any, BaseModel<RtcApplyListResp>> {
            payload = !rtcEnabled
            name = "refreshRtcList"
            source = ApiClient.getInstance().liveApi.rtcApplyList(roomId)
            dispatcher = applyListSubject::reduce
            holder = rtcActionSource
        }.execute()
    }

    fun acceptRtcRequest(req: RtcReqModel) {
        // Accepting is ignored while RTC is off.
        if (!rtcEnabled) return
        val uid = req.uid
        currentRtcReq = req
        ActionExecutor.create<Any, BaseModel<RtcAcceptResp>> {
            // Putting the uid in the name keeps accepts for different users as separate actions.
            name = "acceptRtcReq_$uid"
            source = ApiClient.getInstance().liveApi.rtcAccept(uid.toString(), roomId)
            dispatcher = acceptSubject::reduce
            holder = rtcActionSource
        }.execute()
    }

    fun hangupRtc(fromUser: Boolean = true) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "hungupRtc"
            source = ApiClient.getInstance().liveApi.rtcClose(roomId)
            dispatcher = resetSubject::reduce
            // With fromUser false the action is not put on the holder, so cancelAll does not
            // cancel it; both forced closes and onCleared use this path.
            holder = if (fromUser) rtcActionSource else null
        }.execute()
    }

    fun notifyAcceptSuccess(id: String) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "rtcAcceptSuccess"
            source = ApiClient.getInstance().liveApi.rtcAcceptSuccess(id)
            holder = rtcActionSource
            // Without a dispatcher the result reaches no loader and changes no state here.
            dispatcher = null
        }.execute()
    }

    /** The accepted user joined the call: the accept succeeded. */
    fun onUserJoined(uid: String) = notifyAcceptSuccess(uid)

    /** The call stopped on an error or timeout before or while connecting: the accept failed. */
    fun onRtcStop() = notifyAcceptFail()

    fun notifyAcceptFail() {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "rtcAcceptFail"
            // If no request has been accepted yet, an empty uid is sent.
            source = ApiClient.getInstance().liveApi.rtcAcceptFail(currentRtcReq?.uid?.toString()
                    ?: "")
            holder = rtcActionSource
            dispatcher = acceptFailSubject::reduce
        }.execute()
    }

    fun switchScreen(mode: Int) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "rtcSwitchScreen"
            source = ApiClient.getInstance().liveApi.rtcToggleScreen(roomId, mode)
            holder = rtcActionSource
            dispatcher = switchScreenSubject::reduce
            payload = mode
        }.execute()
    }

    override fun onCleared() {
        super.onCleared()
        screenModeRelay.onComplete()
        // The hangup is sent before cancelAll, and because it has no holder it is not among the
        // cancelled actions.
        hangupRtc(false)
        refreshTrigger.onComplete()
        rtcActionSource.cancelAll()
    }

    init {
        observe(switchRtcSubject.observe()
                .filter { it.isMultiAction }) {
            applyList.clear()
            // The param is the Boolean payload given in toggleRtc; a null param throws here.
            rtcEnabled = it.action.param
                    ?: throw IllegalArgumentException("Error action")
        }

        observe(applyListSubject.observe()) {
            if (it.isMultiAction) {
                // If the response data or its list is null, the applicant list is reset to empty.
                applyList.reset(it.data?.list ?: emptyList())
            }
        }

        observe(resetSubject.observe()
                .filter { it.isMultiAction }) {
            reset()
        }

        observe(acceptFailSubject.observe()
                .filter { it.isMultiAction }) {
            // After a failed accept RTC stays enabled and the pending flag clears, so the anchor
            // can accept another applicant.
            rtcEnabled = true
            rtcPending = false
        }

        observe(switchScreenSubject.observe()) {
            if (it.isMultiAction) {
                // For example, switching to mode 2 sets screenMode to 2 and emits 2 to
                // getScreenModeObservable subscribers, while a null result gives 1.
                screenMode = it.result ?: 1
                screenModeRelay.onNext(screenMode)
            }
        }

        // refreshes of the apply list are throttled to one per 7 seconds
        refreshTrigger
                .throttleLast(7000, TimeUnit.MILLISECONDS)
                .subscribe {
                    // throttleLast emits the latest trigger at the end of each window, so a burst
                    // of new requests inside one window causes a single refresh.
                    refreshRtcList()
                }
    }

    fun handleRtcMessage(message: RtcMessage) {
        // type 2 refreshes the apply list, type 8 hangs up
        when (message.type) {
            RtcMessage.TYPE_NEW_REQUEST -> {
                // With an empty list the refresh runs at once, so the first applicant shows
                // without waiting for the throttle window.
                if (applyList.isEmpty()) {
                    refreshRtcList()
                } else {
                    refreshTrigger.onNext(0)
                }
            }
            RtcMessage.TYPE_RTC_FORCE_CLOSE -> {
                hangupRtc(false)
            }
        }
    }
}
