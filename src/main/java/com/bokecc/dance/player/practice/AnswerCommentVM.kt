/*
 * Loads an exercise answer's details and its paged comments, and sends the send, reply, delete and
 * praise requests to the action holders inherited from CommentViewModel. Results arrive through
 * two PagedResultTransformer streams, whose reduce methods receive each request's outcome. The
 * init block subscribes to both streams: it stores the loaded answer, and it turns each comment
 * page into CommentUIData. Every comment result is also pushed to stateSubject as a LoadResult.
 * answerId has to be set before loadAnswerInfo or getComments is called.
 */
package com.bokecc.dance.player.practice

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.dance.player.comment.CommentUIData
import com.bokecc.dance.player.comment.CommentViewModel
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.buildAction
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CommentModel
import com.ixdatia.datasdk.model.ExerciseAnswersModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.subjects.BehaviorSubject

class AnswerCommentVM: CommentViewModel() {
    var answer: ExerciseAnswersModel? = null

    /**
     * A BehaviorSubject replays the latest load state to each new observer, and observeState
     * exposes it read-only through hide.
     */
    private val stateSubject: BehaviorSubject<LoadResult> = BehaviorSubject.create()

    var answerId: String = ""
    private val answerInfoData = PagedResultTransformer<Any, ExerciseAnswersModel>()
    private val commentsData = PagedResultTransformer<Any, List<CommentModel>>()

    /**
     * doOnSubscribe hands each subscription to autoDispose, which ties the init block's
     * subscriptions to this view model.
     */
    private val answerInfoObservable = answerInfoData.observe()
        .doOnSubscribe { autoDispose(it) }
    private val commentsObservable = commentsData.observe()
        .doOnSubscribe { autoDispose(it) }

    fun observeState() = stateSubject.hide()

    fun getAnswerInfoObservable() = answerInfoObservable

    override fun getComments(pageNumber: Int) {
        // page has to be set before the request, because the comment subscriber reads it to choose
        // between reset and append.
        page = pageNumber
        // fall back to the answer id until the answer itself has been loaded
        val aid = answer?.aid ?: answerId
        ApiClient.getInstance().basicService.getExerciseComments(aid, page.toString())
            .executeAsAction(commentsData::reduce, payload = Wrapper(aid, page, 30), name = "getComments$aid", holder = loadAction)
    }

    fun loadAnswerInfo() {
        ApiClient.getInstance().basicService.answerInfo(answerId)
            .executeAsAction(answerInfoData::reduce, name = "getAnswerInfo$answerId", holder = loadAction)
    }

    override fun sendComment(aid: String, content: String, extra: String) {
        val params = HashMapReplaceNull<String, String>().apply {
            put("aid", aid)
            put("content", content)
        }
        buildAction<Any, BaseModel<CommentModel>> {
            target = sendAction
            key = "sendComment$aid"
            call = ApiClient.getInstance().basicService.video_exercise_add_comment(params)
            this.extra = Pair(aid, content)
        }.execute()
    }

    override fun replyComment(cid: String, content: String) {
        val params = HashMapReplaceNull<String, String>().apply {
            put("cid", cid)
            put("content", content)
        }
        buildAction<Any, BaseModel<CommentModel>> {
            target = replyAction
            key = "replyComment$cid"
            call = ApiClient.getInstance().basicService.video_exercise_reply_comment(params)
            extra = Pair(cid, content)
        }.execute()
    }

    override fun deleteComment(vid: String, comment: CommentUIData) {
        // A missing comment or cid falls back to an empty string, so both the params and the key
        // still get built.
        val cid = comment.comment?.cid ?: ""
        val params = HashMapReplaceNull<String, String>().apply {
            put("vid", vid)
            put("cid", cid)
        }
        buildAction<Any, BaseModel<Any>> {
            target = deleteAction
            key = "deleteComment$vid$cid"
            call = ApiClient.getInstance().basicService.video_exercise_delete_comment(params)
            extra = Pair(vid, comment)
        }.execute()
    }

    override fun blackComment(cid: String) {

    }

    override fun praiseComment(vid: String, comment: CommentUIData) {
        // cid may be null here; the string template then puts the text "null" into the key.
        val cid = comment.comment?.cid
        buildAction<Any, BaseModel<Any>> {
            target = praiseAction
            key = "praiseVideoComment$cid"
            call = ApiClient.getInstance().basicService.video_exercise_praise_comment(cid)
            extra = cid
        }.execute()
    }

    init {
        // Only results that are multi-action and carry data update answer, and after that
        // getComments uses answer.aid instead of answerId.
        answerInfoObservable.filter { e -> e.isMultiAction && e.data != null }
                .subscribe {
                    it.data?.let { answer -> this.answer = answer }
                }

        commentsObservable.subscribe {
            // State is emitted for every comments result, before the isMultiAction check filters
            // which ones change the list.
            val e = LoadResult.fromAction(it.action, it.data, comments)
            stateSubject.onNext(e)
            if (it.isMultiAction) {
                val list = arrayListOf<CommentUIData>()
                it.data?.let {
                    for (i in 0 until it.size) {
                        var comment: CommentModel = it[i]
                        list.add(CommentUIData(comment))
                    }
                }
                // the first page replaces the list, later pages are appended
                if (page == 1) {
                    this.comments.reset(list)
                } else {
                    this.comments.addAll(list)
                }
                // page only advances after a multi-action result, so getComments(1) resets the
                // list and leaves page at 2.
                page++
            }
        }
    }
}
