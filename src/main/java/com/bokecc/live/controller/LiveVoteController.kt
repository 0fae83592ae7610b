/*
 * Connects a live room's voting screens to LiveVoteViewModel. The init block subscribes to five
 * streams and drops every item for which isSingleAction() is true. It handles the rest on the main
 * thread, and each subscription is disposed with the activity. Vote results are stored in vote and
 * shown in minView. Point and close results trigger fetchVoteResult, and each resultPairs reply
 * reschedules itself on one shared Handler. clearCallbacks is the only shown way to stop that
 * loop.
 */
package com.bokecc.live.controller

import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.live.dialog.LiveVoteAnchorDialog
import com.bokecc.live.errorMessage
import com.bokecc.live.view.LiveVoteMinView
import com.bokecc.live.vm.LiveVoteViewModel
import com.ixdatia.datasdk.model.LiveVoteModel
import io.reactivex.android.schedulers.AndroidSchedulers

class LiveVoteController(
    private val activity: FragmentActivity,
    private val roomId: String,
    val minView: LiveVoteMinView,
    val viewModel: LiveVoteViewModel
) {

    private var vote: LiveVoteModel? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the controller, and
     * it only ever holds the pending 10-second re-fetch.
     */
    private var handler = Handler()

    fun clearCallbacks() {
        // A null token removes every queued callback and message, which cancels the polling loop.
        handler.removeCallbacksAndMessages(null)
    }

    init {
        // 设置投票模板
        viewModel.templates
            .observe()
            .filter {
                !it.isSingleAction()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                if (it.isMultiAction()) {
                    // A null data or template falls back to an empty list, so the dialog still
                    // opens.
                    val template = it.data?.template ?: emptyList()
                    LiveVoteAnchorDialog(activity, template).show()
                } else if (it.isDeferredAction()) {
                    ToastUtil.getInstance().showToast5(it.errorMessage().toString())
                }
            }

        // 发起投票回调
        viewModel.voteResults
            .observe()
            .filter {
                !it.isSingleAction()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                ToastUtil.getInstance().showToast5(
                    if (it.isMultiAction()) "发起投票成功" else it.errorMessage().toString()
                )
            }

        // 投票结果回调，每 10 秒重新拉取一次
        viewModel.resultPairs
            .observe()
            .filter {
                !it.isSingleAction()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                if (it.isMultiAction()) {
                    this.vote = it.data
                    // result must be non-null here; its second element goes to minView and its
                    // first is later passed back to fetchVoteResult.
                    minView.setData(vote, roomId, it.result!!.second)
                }
                // Polling continues after a success or after a deferred error other than 投票已结束;
                // any other item ends the loop.
                if (it.isMultiAction() || (it.isDeferredAction() && it.errorMessage() != "投票已结束")) {
                    // Clearing first keeps at most one fetch queued, even when point or close
                    // results start extra fetches.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({
                        viewModel.fetchVoteResult(it.result!!.first, false)
                    }, 10000L)
                }
            }

        // 投票操作回调
        viewModel.pointResults
            .observe()
            .filter {
                !it.isSingleAction()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                if (it.isMultiAction()) {
                    ToastUtil.getInstance().showToast5(it.errorMessage().toString())
                    // Refreshes at once with true; the reply re-enters resultPairs and restarts
                    // the 10-second timer.
                    viewModel.fetchVoteResult(it.result!!, true)
                } else if (it.isDeferredAction()) {
                    ToastUtil.getInstance().showToast5(it.errorMessage().toString())
                }
            }

        // 提前结束投票
        viewModel.closeResults
            .observe()
            .filter {
                !it.isSingleAction()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                if (it.isMultiAction()) {
                    ToastUtil.getInstance().showToast5("提前结束成功")
                    // Refreshes with false so the final state reaches minView through resultPairs.
                    viewModel.fetchVoteResult(it.result!!, false)
                } else if (it.isDeferredAction()) {
                    ToastUtil.getInstance().showToast5(it.errorMessage().toString())
                }
            }
    }
}
