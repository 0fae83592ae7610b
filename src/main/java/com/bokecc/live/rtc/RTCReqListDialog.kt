/*
 * Bottom dialog that lists pending connection requests held by the activity-scoped
 * AnchorRtcViewModel. onCreate inflates the layout, styles the window, and binds the view model's
 * apply list to a RecyclerView through a reactive adapter. It also shows or hides the empty view
 * whenever that list changes. Each row shows rank, name, level, score and avatar. The row's answer
 * button accepts that request and closes the dialog, and tapping the avatar opens a follow dialog.
 * The close button asks for confirmation before marking the connection as pending and dismissing.
 */
package com.bokecc.live.rtc

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BigLevelHelper
import com.bokecc.live.dialog.LiveFollowDialog
import com.bokecc.live.vm.AnchorRtcViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.rtc.RtcReqModel
import kotlinx.android.synthetic.main.item_rtc_req_view.view.*
import kotlinx.android.synthetic.main.rtc_req_list.*

class RTCReqListDialog(private val activity: FragmentActivity) : Dialog(activity, R.style.dialog_bottom_in) {
    private lateinit var rootView: View
    private val viewModel by lazy {
        ViewModelProviders.of(activity).get(AnchorRtcViewModel::class.java)
    }
    private val handler = Handler()
    // Evaluated once when the dialog object is constructed, so later login or group changes are
    // not seen by the follow dialogs it feeds.
    private val isEligible = AccountUtils.isLoggedIn() && "8" == AccountUtils.getGroupId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = LayoutInflater.from(context).inflate(R.layout.rtc_req_list, null)
        setContentView(rootView)
        val dialogWindow = window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // A dim amount of 0 leaves the screen behind the sheet undarkened.
            lp.dimAmount = 0.0f
            dialogWindow.attributes = lp
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_in_amin) // 添加动画
            setCanceledOnTouchOutside(true)
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = ReactiveAdapter(RtcReqAdapter(viewModel.getApplyList()), activity)
        // Re-checks emptiness on every list emission so the placeholder follows additions and
        // removals.
        viewModel.getApplyList().observe().subscribe {
            updateEmptyView();
        }
        // Sets the initial state directly rather than waiting for the list to emit.
        updateEmptyView()
        tv_rtc_close.setOnClickListener {
            // Only the confirm callback changes state: it sets the pending flag and then closes
            // this dialog.
            DialogFactory.createGeneral2Dialog(activity, { _, _ ->
                viewModel.setRtcPending(true)
                dismiss()
            }, null, "", "是否关闭连线？", "关闭连线", "再想想")
        }
    }

    private fun updateEmptyView() {
        if (viewModel.getApplyList().isEmpty()) {
            tv_empty_view.visibility = View.VISIBLE
        } else {
            tv_empty_view.visibility = View.GONE
        }
    }

    inner class RtcReqAdapter(list: ObservableList<RtcReqModel>) : ReactiveAdapter2<RtcReqModel>(list) {
        override fun onCreateVH(group: ViewGroup, layoutRes: Int): UnbindableVH<RtcReqModel> {
            return RtcViewHolder(LayoutInflater.from(group.context).inflate(layoutRes, null))
        }
        override fun getLayoutRes(model: Int): Int {
            return R.layout.item_rtc_req_view
        }
    }
    inner class RtcViewHolder(view: View): UnbindableVH<RtcReqModel>(view) {
        private val levelView = BigLevelHelper(context, itemView.layout_big_level)
        override fun onBind(t: RtcReqModel) {
            bindModel(t)
        }
        protected fun bindModel(b: RtcReqModel) {
            // currentPosition is zero-based, so the first row is labelled 1.
            itemView.tv_num.text = (currentPosition + 1).toString()
            itemView.tv_name.text = b.name
            levelView.setLevel(b.level)
            itemView.tv_gold_coin.text =
                    "${TextFormatUtils.formatCount(b.score.toString())}贡献值"
            ImageLoader.loadUrlFromContext(context, b.avatar).placeholder(R.drawable.default_round_head).into(itemView.iv_avatar)
            itemView.tv_answer.setOnClickListener {
                StatUtils.countEvent(activity,"EVENT_LIVE_ANSWER_LINK_CLICK")
                EventLog.reportEvent2("EVENT_LIVE_ANSWER_LINK_CLICK")
                // Accepting dismisses the whole dialog, so only one request can be answered per
                // opening.
                viewModel.acceptRtcRequest(b)
                dismiss()
            }
            itemView.iv_avatar.setOnClickListener {
                // The uid is passed as a string together with the eligibility flag computed at
                // construction.
                LiveFollowDialog(activity, b.uid.toString(), null, true, isEligible, "").show()
            }
        }
    }
}
