/*
 * Shows one live-room vote in a centered dialog with its topic, countdown and options. A viewer
 * who is not the anchor can pick one option or give up, and the anchor can end the vote early.
 * bindVote stores the model, sums the option counts into totalNum, works out the time left from
 * server time and resets the observable options list, which the reactive adapter draws through
 * OptionViewHolder. The dialog and the holders share voteModel, totalNum, expired, voting and
 * isAnchor, which decide whether results show and whether a tap casts a vote.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.DateUtils2
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.views.recyclerview.LinearSpacingItemDecoration
import com.bokecc.dance.views.tdwidget.TDLinearLayout
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.helper.LoginClickListener
import com.bokecc.live.vm.LiveVoteViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveVoteModel
import com.ixdatia.datasdk.model.VoteOption

/**
 * anchorId is only used to check whether the logged-in user is the anchor of this vote.
 */
class LiveVoteViewerDialog(val activity: FragmentActivity, anchorId: String) : Dialog(activity, R.style.NewDialog) {

    /**
     * Taken from the activity's ViewModel store, so it is the same LiveVoteViewModel instance the
     * activity and its other components get.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity).get(LiveVoteViewModel::class.java) }
    private var voteModel: LiveVoteModel? = null
    /**
     * Sum of every option's num, rebuilt in bindVote before the list is reset. It is the
     * denominator for each result bar's width.
     */
    private var totalNum = 0
    /**
     * Written only by updateTimer. Holders read it to decide between voting mode and results mode.
     */
    private var expired = false
    /**
     * True during the 1.5 s delay after an option tap. It blocks any further tap from casting a
     * second vote.
     */
    private var voting = false
    private val options = MutableObservableList<VoteOption>()
    /**
     * Compared on first use and then kept, so a later login or account switch while the dialog
     * exists does not change it.
     */
    private val isAnchor by lazy {
        anchorId == AccountUtils.getUserId()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent. The window size below, not the layout root, sets the dialog's
        // width.
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_live_vote_viewer, null)
        setContentView(root)
        window?.let {
            val params = it.attributes
            params.width = ScreenUtils2.dpToPx(activity, 280f)
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.dimAmount = 0.55f
            it.attributes = params
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Touching outside does not cancel the dialog. It closes only through the close icon,
            // a vote, giving up or ending the vote.
            setCanceledOnTouchOutside(false)
        }
        initViews()
    }

    private fun initViews() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            LinearSpacingItemDecoration(ScreenUtils2.dpToPx(10f), false, false).setOrientation(RecyclerView.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.recycler_view).adapter = ReactiveAdapter(
            VoteOptionAdapter(options),
            activity as LifecycleOwner
        )
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Giving up sends option id "-1" for the current vote. The dialog is dismissed even when
        // the vote id is missing and nothing is sent.
        findViewById<TextView>(R.id.tv_give_up).setOnClickListener(LoginClickListener(activity,
            object : LoginClickListener.ClickActionListener {
                override fun notLogin() {
                    ToastUtil.getInstance().showToast5("登录后才可参加投票哦~")
                }

                override fun onClick(view: View?) {
                    val voteId = voteModel?.vote_id
                    if (voteId.isNullOrEmpty()) {
                        ToastUtil.getInstance().showToast5("投票ID不能为空")
                    } else {
                        viewModel.pointVote(voteId = voteModel!!.vote_id!!, optionId = "-1")
                    }
                    dismiss()
                }
            })
        )
        // Only shown to the anchor. The vote is closed and the dialog dismissed only after the
        // confirmation dialog's positive button is pressed.
        findViewById<TDTextView>(R.id.tv_close_vote).setOnClickListener {
            val voteId = voteModel?.vote_id
            if (voteId.isNullOrEmpty()) {
                return@setOnClickListener
            }
            DialogFactory.createIndexedGeneral2Dialog(
                activity, { _, _ ->
                    viewModel.closeVote(voteModel!!.vote_id!!)
                    dismiss()
                }, null, "提前结束投票吗?", "", "确定", "取消", true, 0, true
            )
        }
    }

    /**
     * Can be called again to refresh counts. If the layout is not inflated yet (title view not
     * found), it only stores the model.
     */
    fun bindVote(model: LiveVoteModel) {
        voteModel = model
        if (findViewById<TextView>(R.id.tv_title) == null) {
            return
        }
        totalNum = 0
        model.option?.forEach {
            totalNum += it.num
        }
        findViewById<TextView>(R.id.tv_title).text = model.topic
        // start_time and expiry_sec are in seconds and both are scaled to ms. Example: start 1000
        // and expiry 60 give 1,060,000; server time 1,030,000 leaves 30,000 ms.
        val expiredTimeL = (voteModel?.start_time ?: 0) * 1000 + (voteModel?.expiry_sec ?: 0) * 1000
        val fixServerTimeDelta = viewModel.currentServerTimeMs
        val until = expiredTimeL - fixServerTimeDelta
        updateTimer(until)

        // totalNum is already updated here, so holders rebound by this reset compute bars against
        // the new total.
        options.reset(model.option!!)
    }

    /**
     * until is in ms and is shown as whole seconds. Zero or below marks the vote as expired. The
     * anchor sees only the end-vote button, and only while the vote is running. A viewer sees only
     * give-up, and only while the vote is running and pointed is not 1.
     */
    fun updateTimer(until: Long) {
        if (until <= 0) {
            findViewById<TextView>(R.id.tv_timer).text = "投票已结束"
        } else {
            findViewById<TextView>(R.id.tv_timer).text = "距离投票结束还有" + DateUtils2.formatDuration(until / 1000)
        }
        expired = until <= 0
        if (isAnchor) {
            findViewById<TDTextView>(R.id.tv_close_vote).visibility = if (expired) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_give_up).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_give_up).visibility =
                if (expired || voteModel?.pointed == 1) View.GONE else View.VISIBLE
            findViewById<TDTextView>(R.id.tv_close_vote).visibility = View.GONE
        }
    }

    inner class OptionViewHolder(group: ViewGroup, @LayoutRes res: Int) : UnbindableVH<VoteOption>(group, res) {
        override fun onBind(data: VoteOption) {
            bindOption(data)
        }

        /**
         * Options taken from the model, so a tap reads the vote id and option key current at the
         * time of the click.
         */
        protected fun bindOption(option: VoteOption) {
            itemView.findViewById<TextView>(R.id.textview).text = option.name
            itemView.findViewById<TDLinearLayout>(R.id.ll_root).setOnClickListener(
                LoginClickListener(this@LiveVoteViewerDialog.activity,
                    object : LoginClickListener.ClickActionListener {
                        override fun notLogin() {
                            ToastUtil.getInstance().showToast5("登录后才可参加投票哦~")
                        }

                        override fun onClick(view: View?) {
                            // A tap votes only for a non-anchor who has not voted (pointed != 1),
                            // while the vote is running and no other tap is pending.
                            if (!isAnchor && voteModel?.pointed != 1 && !expired && !voting) {
                                val voteId = voteModel?.vote_id
                                if (voteId.isNullOrEmpty()) {
                                    return
                                }
                                val key = option.key
                                if (key.isNullOrEmpty()) {
                                    return
                                }
                                // The option is highlighted at once. After 1500 ms the vote is
                                // sent only if the dialog is still showing. Then the style is
                                // reset and the dialog dismissed.
                                voting = true
                                applyOptionStyle(itemView.findViewById(R.id.ll_root), itemView.findViewById(R.id.textview), true)
                                itemView.findViewById<TextView>(R.id.textview).postDelayed(object : Runnable {
                                    override fun run() {
                                        voting = false
                                        if (isShowing) {
                                            viewModel.pointVote(voteId = voteModel!!.vote_id!!, optionId = option.key!!)
                                        }
                                        applyOptionStyle(itemView.findViewById(R.id.ll_root),
                                            itemView.findViewById(R.id.textview), false)
                                        dismiss()
                                    }
                                }, 1500)
                            }
                        }
                    })
            )
            // A non-anchor who has not voted on a running vote sees no counts. The anchor, voters
            // and anyone after expiry see results.
            if (!isAnchor && (voteModel?.pointed != 1 && !expired)) {
                // 未投票展示
                itemView.findViewById<LinearLayout>(R.id.ll_result).visibility = View.GONE
                return
            }
            itemView.findViewById<LinearLayout>(R.id.ll_result).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_num).text = TextFormatUtils.formatCount(option.num.toString()) + "人"
            val params = itemView.findViewById<TDTextView>(R.id.tv_progress).layoutParams
            // Bar width is this option's share of 180dp. Example: 30 of 120 votes gives a quarter
            // of 180dp. With totalNum 0, the result 0/0 is NaN, which converts to 0 width.
            params.width = (option.num * 1.0f / totalNum * ScreenUtils2.dpToPx(activity, 180f)).toInt()
            itemView.findViewById<TDTextView>(R.id.tv_progress).layoutParams = params
            // Every option whose count equals the highest one gets the winner colour, so tied
            // leaders are all red.
            if ((options.maxByOrNull {
                    it.num
                }?.num ?: 0) == option.num) {
                // 胜利者
                itemView.findViewById<TDTextView>(R.id.tv_progress).setShapeColors(Color.parseColor("#ff4444"), 0)
            } else {
                itemView.findViewById<TDTextView>(R.id.tv_progress).setShapeColors(Color.parseColor("#ff9800"), 0)
            }
        }
    }

    /**
     * Each row uses the same layout. Rows are bound through OptionViewHolder, so they share the
     * dialog's state.
     */
    inner class VoteOptionAdapter(list: ObservableList<VoteOption>) : ReactiveAdapter2<VoteOption>(list) {
        override fun onCreateVH(group: ViewGroup, res: Int): UnbindableVH<VoteOption> {
            return OptionViewHolder(group, res)
        }

        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_vote_viewer_option
        }
    }

    /**
     * Selected means a tinted orange background with bold orange text. Otherwise it is the grey
     * default with regular dark text, restored after the delayed vote.
     */
    private fun applyOptionStyle(layout: TDLinearLayout, textView: TextView, isSelected: Boolean) {
        if (isSelected) {
            layout.shapeMaker.setSolidColor(Color.parseColor("#1aff9800")).build()
            textView.setTextColor(activity.resources.getColor(R.color.c_ff9800))
            textView.typeface = Typeface.DEFAULT_BOLD
        } else {
            layout.shapeMaker.setSolidColor(Color.parseColor("#fff5f5f5")).build()
            textView.setTextColor(activity.resources.getColor(R.color.c_333333))
            textView.typeface = Typeface.DEFAULT
        }
    }
}
