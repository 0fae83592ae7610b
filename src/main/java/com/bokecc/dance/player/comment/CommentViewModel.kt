/*
 * Keeps one video's comments in an observable list and turns the results of load, send, reply,
 * delete, praise and blacklist requests into edits of that list. Each request runs through
 * ActionExecutor or executeAsAction and dispatches its result to a transformer or loader. Each
 * observed stream hands its subscription to autoDispose. The init block routes send and reply
 * results into addComment and delete results into removeComment. One entry in the list carries the
 * isShowHeader flag and the running count in totalNum, and addComment and removeComment move that
 * flag and refresh the count.
 */
package com.bokecc.dance.player.comment

import android.text.TextUtils
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.live.LiveListLoader
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CommentModel

abstract class CommentViewModel : RxViewModel() {

    /**
     * getComments reads its vid and teach for the request and its vid for the praise keys; it can
     * be assigned only inside this class.
     */
    var currentVideo: TDVideoModel? = null
        private set

    /**
     * 评论数量
     */
    private var commentCount = 0

    /**
     * 评论列表
     */
    var comments = MutableObservableList<CommentUIData>()
        private set

    /**
     * 加载评论
     */
    val loadAction = ActionHolder()

    /**
     * 当前评论页数
     */
    var page = 1

    /**
     * 发表评论
     */
    val sendAction = PagedResultTransformer<Pair<String, String>, CommentModel>()
    /**
     * Reply results follow the same path as sends: init adds any returned comment to the list.
     */
    val replyAction = PagedResultTransformer<Pair<String, String>, CommentModel>()

    /**
     * 删除评论
     */
    val deleteAction = LiveListLoader<Pair<String, CommentUIData>, Any>()

    /**
     * 点赞
     */
    val praiseAction = LiveListLoader<String, Any>()

    /**
     * 加入黑名单
     */
    val blackAction = LiveListLoader<String, Any>()

    /**
     * Each results stream hands its subscription to autoDispose when subscribed, including the
     * subscriptions made in init.
     */
    val sendResults = sendAction
            .observe()
            .doOnSubscribe {
                autoDispose(it)
            }
    val replyResults = replyAction
            .observe()
            .doOnSubscribe {
                autoDispose(it)
            }
    val deleteResults = deleteAction
            .observe()
            .doOnSubscribe {
                autoDispose(it)
            }
    private val praiseResults = praiseAction
            .observe()
            .doOnSubscribe {
                autoDispose(it)
            }
    private val blackResults = blackAction
            .observe()
            .doOnSubscribe {
                autoDispose(it)
            }

    init {
        sendResults
                .filter {
                    // Only multi-action results that carry a comment are added; every other
                    // emission is dropped.
                    it.isMultiAction && it.data != null
                }.subscribe {
                    it.data?.let { comment ->
                        addComment(comment)
                    }
                }

        replyResults
                .filter {
                    it.isMultiAction && it.data != null
                }.subscribe {
                    it.data?.let { comment ->
                        addComment(comment)
                    }
                }

        deleteResults
                .filter {
                    // The result is typed as the Pair<String, CommentUIData> that deleteComment
                    // supplies as payload, so its second element is the exact list item to remove.
                    it.isMultiAction
                }.subscribe {
                    val param = it.result
                    val comment = param?.second
                    if (comment != null) {
                        removeComment(comment)
                    }
                }
    }

    /**
     * A new transformer is built on each call, and the loaded comments are appended after whatever
     * the list already holds. The page argument defaults to the page field, which this method
     * never advances.
     */
    open fun getComments(page: Int = this.page) {
        // 预处理结果
        val loadResults = PagedResultTransformer<Any, List<CommentModel>>()
        loadResults
                .observe()
                .filter {
                    it.isMultiAction && it.data != null
                }.subscribe {
                    // The first comment of each loaded page is flagged as header before every
                    // comment is wrapped and appended.
                    it.data?.apply {
                        // 选中第一个
                        get(0).isShowHeader = true
                        for (i in 0 until this.size) {
                            // Praise state is restored from prefs under vid followed by cid, the
                            // same key praiseComment appends; for example, vid "12" and cid "34"
                            // give "1234".
                            this[i].is_praise = if (AppPrefs.isZanVideo(currentVideo?.vid + get(i)?.cid)) 1 else 0
                            val comment = CommentUIData(get(i))
                            comments.add(comment)
                        }
                    }
                }
        // 加载评论
        val call = ApiClient.getInstance().basicService
                .getComments(page.toString(), currentVideo?.vid, "", currentVideo?.teach)
        // Results go to loadResults.reduce, and loadAction is passed as the holder for this load
        // action.
        call.executeAsAction(
                loadResults::reduce,
                name = "getVideoComment${currentVideo?.vid}",
                holder = loadAction)
    }

    /**
     * The payload pairs vid with the comment text, and init hands any returned comment to
     * addComment.
     */
    open fun sendComment(vid: String, comment: String, cid: String) {
        ActionExecutor.create<Any, BaseModel<CommentModel>> {
            dispatcher = sendAction::reduce
            name = "sendVideoComment$vid"
            source = (ApiClient.getInstance().basicService
                    .sendComment(comment, vid, cid))
            payload = vid to comment
        }.execute()
    }

    /**
     * 回复评论
     */
    open fun replyComment(vid: String, cid: String) {
        ActionExecutor.create<Any, BaseModel<CommentModel>> {
            dispatcher = replyAction::reduce
            name = "replayVideoComment$vid"
            source = (ApiClient.getInstance().basicService
                    .replyVideoComment(cid, vid))
            // The payload pairs vid with the replied comment's cid.
            payload = vid to cid
        }.execute()
    }

    /**
     * The whole item is the payload, so the delete result can remove that object from the list; a
     * null cid goes into the request map as null.
     */
    open fun deleteComment(vid: String, item: CommentUIData) {
        val post = HashMap<String, Any?>()
        val cid = item.comment?.cid
        post["vid"] = vid
        post["cid"] = cid
        ActionExecutor.create<Any, BaseModel<Any>> {
            dispatcher = deleteAction::reduce
            name = "deleteVideoComment$vid${cid}"
            source = (ApiClient.getInstance().basicService
                    .deleteComment(post))
            payload = vid to item
        }.execute()
    }

    open fun praiseComment(vid: String, item: CommentUIData) {
        // The key is stored before the request runs, so a later getComments shows the comment as
        // praised whether or not the request succeeds.
        AppPrefs.appendZanVideoId("${vid}${item.comment?.cid}")
        val cid = item.comment?.cid
        ActionExecutor.create<Any, BaseModel<Any>> {
            dispatcher = praiseAction::reduce
            name = "praiseVideoComment$cid"
            source = (ApiClient.getInstance().basicService.likeVideo(cid))
            payload = cid
        }.execute()
    }

    open fun blackComment(vid: String) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            dispatcher = blackAction::reduce
            name = "blackVideoComment$vid"
            // The vid argument is the only value sent to the blacklist request.
            source = (ApiClient.getInstance().basicService.addVideoCommentBlack(vid))
            payload = vid
        }.execute()
    }

    // <editor-fold defaultstate="collapsed" desc="公用逻辑">
    /**
     * 添加评论
     */
    open fun addComment(temp: CommentModel) {
        // A missing level or name is filled in from the current account.
        if (TextUtils.isEmpty(temp.level)) {
            temp.level = AccountUtils.getLevel()
        }
        if (TextUtils.isEmpty(temp.name)) {
            temp.name = AccountUtils.getUserName()
        }

        // Finds the first header entry, clears its flag and count, and records its position; with
        // no header, index stays 0 and the new comment is inserted at the top.
        var headComment: CommentUIData? = null
        var index = 0
        if (comments.size > 0) {
            for (i in 0 until comments.size) {
                if (comments[i].comment?.isShowHeader == true) {
                    comments[i].comment?.isShowHeader = false
                    comments[i].comment?.totalNum = 0
                    headComment = comments[i]
                    index = i
                    break
                }
            }
        }
        // commentCount starts at 0 and changes only in addComment and removeComment, so totalNum
        // counts local adds minus deletes.
        commentCount++
        if (headComment != null) {
            // The old header was changed in place, so writing it back through the list setter
            // records that change in the observable list.
            comments[index] = headComment
            temp.isShowHeader = true
        }
        temp.totalNum = commentCount
        // The new comment takes the old header's slot, flag and count. For example, with the
        // header at index 2 and the count going from 4 to 5, the new comment lands at 2 with
        // totalNum 5 and the old header shifts to 3.
        comments.add(index, CommentUIData(temp))
    }

    /**
     * 删除评论
     */
    private fun removeComment(item: CommentUIData) {
        commentCount--
        if (item.comment?.isShowHeader == true) {
            // When a header that is not last is removed, the next entry becomes header with the
            // decremented count; when it is last, no entry is flagged.
            val i = comments.indexOf(item)
            if (i < comments.size - 1) {
                comments[i + 1].apply {
                    comment?.isShowHeader = true
                    comment?.totalNum = commentCount
                    comments[i + 1] = this
                }
            }
        } else {
            // A non-header removal only refreshes the existing header's count and writes it back.
            var index = 0
            var headComment: CommentUIData? = null
            if (comments.size > 0) {
                for (i in 0 until comments.size) {
                    if (comments[i].comment?.isShowHeader == true) {
                        comments[i].comment?.totalNum = commentCount
                        index = i
                        headComment = comments[i]
                        break
                    }
                }
                if (headComment != null) {
                    comments[index] = headComment
                }
            }
        }
        // Removal happens last so that i + 1 above still points at the entry after the removed
        // one.
        comments.remove(item)
    }
    // </editor-fold>
}
