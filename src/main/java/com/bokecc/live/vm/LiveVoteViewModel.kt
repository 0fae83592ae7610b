/*
 * Runs the live-vote screen's network calls and keeps an estimated server clock. Each request
 * method builds a named action on the live API, sends its response to the matching result stream
 * through that stream's reduce, and registers it with actionManager so onCleared can cancel every
 * pending call. The clock starts from device time and a 100 ms interval adds 100 to it. On tick
 * 300 it asks for the server time, and a response carrying a time overwrites the clock and
 * restarts the interval. Option-view clicks are relayed through a subject that is exposed as a
 * read-only observable.
 */
package com.bokecc.live.vm

import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.live.LiveListLoader
import com.bokecc.live.PagedResultTransformer
import com.bokecc.live.view.LiveVoteOptionView
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.LiveVoteModel
import com.ixdatia.datasdk.model.LiveVoteTemplate
import com.ixdatia.datasdk.model.ServerTimeResp
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class LiveVoteViewModel : RxViewModel() {

    /**
     * Shared by every action below; cancelAll in onCleared stops whatever is still pending.
     */
    private val actionManager = ActionHolder()

    // 投票模版请求
    val templates = PagedResultTransformer<Any, LiveVoteTemplate>()

    // 发起投票返回
    val voteResults = PagedResultTransformer<Any, LiveVoteModel>()

    // 投票返回
    val pointResults = LiveListLoader<String, Any>()

    // 投票结果请求
    val resultPairs = PagedResultTransformer<Pair<String, Boolean>, LiveVoteModel>()

    // 投票关闭返回
    val closeResults = PagedResultTransformer<String, Any>()

    // 服务器时间返回
    val serverTimeResults = LiveListLoader<Any, ServerTimeResp>()

    private var timerDisposable: io.reactivex.disposables.Disposable? = null

    /**
     * Holds device time in milliseconds until the first server time arrives, and is only moved
     * forward by the timer after that.
     */
    private val serverTimeMs = AtomicLong(Date().time) // 保存服务器时间毫秒

    init {
        // Only events that pass isMultiAction and carry a non-null time update the clock; any
        // other response leaves the running timer untouched.
        serverTimeResults.observe().filter { it.isMultiAction() } .subscribe {
            val serverTime = it.data?.time
            if (serverTime != null) {
                serverTimeMs.set(serverTime)
                startTimer()
            }
        }
        // Starts counting from device time at once, so currentServerTimeMs advances even if the
        // server is never reached.
        startTimer()
    }

    val currentServerTimeMs: Long
        get() = serverTimeMs.get()

    fun fetchTemplates() {
        ActionExecutor.create<Any, BaseModel<LiveVoteTemplate>> {
            name = "liveVoteTemplates"
            source = ApiClient.getInstance()
                    .getLiveApi()
                    .liveVoteTemplates()
            dispatcher = templates::reduce
            holder = actionManager
        }.execute()
    }

    fun sendVote(templateId: String, optionNum: Int, time: String) {
        ActionExecutor.create<Any, BaseModel<LiveVoteModel>> {
            name = "liveVoteSend"
            source = ApiClient.getInstance()
                    .getLiveApi()
                    .liveVoteSend(templateId, optionNum, time)
            dispatcher = voteResults::reduce
            holder = actionManager
        }.execute()
    }

    fun pointVote(voteId: String, optionId: String) {
        ActionExecutor.create<String, BaseModel<Any>> {
            name = "liveVotePoint"
            source = ApiClient.getInstance()
                    .getLiveApi()
                    .liveVotePoint(voteId, optionId)
            dispatcher = pointResults::reduce
            holder = actionManager
            // Sends voteId with the request; its type matches pointResults' first type argument.
            payload = voteId
        }.execute()
    }

    fun fetchVoteResult(voteId: String, silent: Boolean) {
        ActionExecutor.create<Pair<String, Boolean>, BaseModel<LiveVoteModel>> {
            name = "liveVoteResult"
            source = ApiClient.getInstance()
                    .getLiveApi()
                    .liveVoteResult(voteId)
            dispatcher = resultPairs::reduce
            holder = actionManager
            // Pairs the vote id with the silent flag; the type matches resultPairs' first type
            // argument.
            payload = Pair(voteId, silent)
        }.execute()
    }

    fun closeVote(voteId: String) {
        ActionExecutor.create<String, BaseModel<Any>> {
            name = "liveVoteClose"
            source = ApiClient.getInstance()
                    .getLiveApi()
                    .liveVoteClose(voteId)
            dispatcher = closeResults::reduce
            holder = actionManager
            payload = voteId
        }.execute()
    }

    private fun refreshServerTime() {
        ActionExecutor.create<Any, BaseModel<ServerTimeResp>> {
            name = "refreshServerTime"
            source = ApiClient.getInstance()
                    .getLiveApi()
                    .getServerTimeMs()
            dispatcher = serverTimeResults::reduce
            holder = actionManager
        }.execute()
    }

    // 每100ms本地累加时间，第300次时向服务器校准
    private fun startTimer() {
        // Disposing the old interval first stops two timers from running at once, which would add
        // 200 ms every 100 ms.
        AutoDisposeUtils.dispose(timerDisposable)
        timerDisposable =
            io.reactivex.Flowable.interval(100, TimeUnit.MILLISECONDS).onBackpressureLatest().subscribe {
                // Ticks count up from 0, so tick 300 is the 301st, about 30 s after start; each
                // successful refresh restarts the count.
                if (it == 300L) {
                    refreshServerTime()
                }
                // The clock moves on tick 300 as well, and the server's value replaces it when the
                // response arrives. Example: starting at T, after tick 4 the clock reads T + 500.
                serverTimeMs.set(currentServerTimeMs + 100)
            }
    }

    override fun onCleared() {
        super.onCleared()
        actionManager.cancelAll()
        AutoDisposeUtils.dispose(timerDisposable)
    }

    /**
     * A PublishSubject has no replay, so a click reaches only observers subscribed at that moment.
     */
    private val optionClicks = io.reactivex.subjects.PublishSubject.create<LiveVoteOptionView>()
    val options: io.reactivex.Observable<LiveVoteOptionView>
        get() = optionClicks.hide()

    fun onOptionClick(view: LiveVoteOptionView) {
        optionClicks.onNext(view)
    }
}
