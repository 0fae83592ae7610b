/*
 * Holds the message list and two paged actions. loadMessages and loadVideoInfo each run one API
 * request through ActionExecutor and send the response to its PagedResultTransformer's reduce.
 * Message results are turned into LoadResult and pushed to resultSubject, which the UI reads as
 * resultStream; video results are exposed directly as videoInfoResult.
 */
package com.bokecc.dance.activity.viewModel

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.MessageNormal
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.Observable

class MessageVM : RxViewModel() {
    val messages = MutableObservableList<MessageNormal>()

    /**
     * A BehaviorSubject replays the latest LoadResult to each new subscriber, and hide() stops
     * callers from pushing values.
     */
    private val resultSubject = io.reactivex.subjects.BehaviorSubject.create<LoadResult>()
    val resultStream: Observable<LoadResult> get() = resultSubject.hide()

    private val actionSubject = io.reactivex.subjects.BehaviorSubject.create<LoadResult>()

    val messageListAction = PagedResultTransformer<Pair<String, String>, ArrayList<MessageNormal>>()
    val videoInfoAction = PagedResultTransformer<Pair<String, String>, VideoModel>()

    /**
     * doOnSubscribe hands each subscription to autoDispose, which ties it to this view model.
     */
    val messageListResult = messageListAction.observe().doOnSubscribe { autoDispose(it) }
    val videoInfoResult = videoInfoAction.observe().doOnSubscribe { autoDispose(it) }

    /**
     * Subscribing in init forwards message results to resultSubject before any UI subscribes,
     * always with an empty string as the third argument.
     */
    init {
        messageListResult.subscribe { result ->
            resultSubject.onNext(LoadResult.fromAction(result.action, result.data, ""))
        }
    }

    fun loadMessages(params: Map<String, Any>) {
        ActionExecutor.create<Any, BaseModel<ArrayList<MessageNormal>>> {
            dispatcher = messageListAction::reduce
            name = "getMessagedata"
            source = ApiClient.getInstance().basicService.getMyMessage(params)
        }.execute()
    }

    fun loadVideoInfo(vid: String) {
        ActionExecutor.create<Any, BaseModel<VideoModel>> {
            dispatcher = videoInfoAction::reduce
            // Putting vid in the name gives each video's request its own action name.
            name = "getvideoinfo$vid"
            source = ApiClient.getInstance().basicService.getVideoInfoByVid(vid)
        }.execute()
    }
}
