/*
 * Shows a bottom-anchored sheet where the goods list of a live session can be browsed, pinned or
 * unpinned, deleted and extended through an add page. All data lives in the activity-scoped
 * CommonLiveViewModel. GoodsAdapter renders its goodsView list, a load-more footer pages through
 * loadMoreGoods, show() triggers reloadGoods and dismiss() triggers loadLiveInfo. Row buttons and
 * the add entries go through doOperation, which checks the network before calling the view model
 * or opening goodsUrl. Two subscriptions keep the empty-state views and a blocking loading dialog
 * in step with the view model's actionEvents and goodsActionSource streams.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.PageInfo
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.R
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveGoodModel

class LiveGoodsOpDialog(val activity: FragmentActivity) : Dialog(activity, R.style.NewDialog) {

    private lateinit var loadingDialog: LiveLoadingDialog

    /**
     * The view model comes from the activity's provider, so this dialog shares one
     * CommonLiveViewModel instance with anything else in the same activity that asks for it; lazy
     * defers the lookup until first use.
     */
    private val viewModelLazy by lazy { ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java) }
    val viewModel: CommonLiveViewModel
        get() = viewModelLazy

    /**
     * Read only when an add entry is tapped; while it is null or empty those taps do nothing.
     */
    var goodsUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(activity).inflate(R.layout.layout_live_goods_op, null))
        window?.let {
            val attributes = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // A dim amount of 0 leaves the content behind the sheet undimmed.
            attributes.dimAmount = 0f
            it.attributes = attributes
            it.setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            it.setGravity(Gravity.BOTTOM)
        }
        // Must run after setContentView, because setupViews looks up every view by id.
        setupViews()
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The adapter wraps goodsView, so the rows follow that ObservableList; the footer delegate
        // at index 0 asks for the next page through loadMoreGoods.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = ReactiveAdapter(GoodsAdapter(viewModel.goodsView), activity).apply {
            addFooter(0, LoadMoreDelegate(viewModel.actionEvents, findViewById(R.id.recycler_view)) {
                viewModel.loadMoreGoods()
            })
        }
        // Cancelling the loading dialog, for example with back, removes the pending "liveGoodsTop"
        // and "liveGoodsDel" actions from the view model; touches outside it do not cancel it.
        loadingDialog = LiveLoadingDialog(activity).apply {
            setCanceledOnTouchOutside(false)
            setOnCancelListener { viewModel.deleteAction("liveGoodsTop"); viewModel.deleteAction("liveGoodsDel") }
        }
        // An empty LoadResult shows ll_empty and hides the add button and list; any other result
        // does the reverse, and only a successful first page scrolls back to the top.
        viewModel.actionEvents.subscribe {
            val result = it as LoadResult
            if (result.isEmpty) {
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_add_goods).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                findViewById<TextView>(R.id.tv_add_goods).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                // 新数据并且是刷新
                if (result.isSuccess && !result.isEmpty && result.page == 1) {
                    findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                }
            }
        }
        // A single action shows the loading dialog with an empty message; every other state
        // dismisses it.
        viewModel.goodsActionSource.observe().subscribe {
            val result = it as StateData<PageInfo, Any>
            when {
                result.isSingleAction -> {
                    loadingDialog.show()
                    loadingDialog.setMessageText("")
                }
                else -> {
                    loadingDialog.dismiss()
                    if (result.isMultiAction) {
                        val pageInfo = result.result!!
                        // For page 0 the empty state is worked out again from goodsView's current
                        // contents rather than from the event, so a list left with no items
                        // switches to the empty view.
                        if(pageInfo.page == 0 ){
                            if(viewModel.goodsView.isEmpty()){
                                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_add_goods).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                            }else{
                                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_add_goods).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_add_goods).setOnClickListener {
            // Both add entries pass op 2 with no model; the tapped view is handed to MiscUtils
            // with 800 before the operation runs.
            MiscUtils.disableViewTemporarily(it, 800)
            doOperation(2, null, 0)
        }
        // Setting any listener makes the container clickable, so taps inside the sheet are handled
        // there and go no further.
        findViewById<RelativeLayout>(R.id.rl_container).setOnClickListener(NoOpClickListener)
        findViewById<LinearLayout>(R.id.ll_empty).setOnClickListener {
            MiscUtils.disableViewTemporarily(it, 800)
            doOperation(2, null, 0)
        }
    }

    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            // no op
        }
    }

    // op: 0 = delete, 1 = toggle top, 2 = add goods
    private fun doOperation(op: Int, liveGoodModel: LiveGoodModel?, position: Int) {
        // With no network only a toast is shown. Ops 0 and 1 require a non-null model, op 2
        // ignores model and position, and any other op does nothing.
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            when (op) {
                0 -> {
                    viewModel.deleteGoods(liveGoodModel!!, position)
                }
                1 -> {
                    viewModel.toggleGoodsTop(liveGoodModel!!, position)
                }
                2 -> {
                    // The property is copied to a local so the null check and the call see the
                    // same value.
                    val goodsUrl = goodsUrl
                    if (!goodsUrl.isNullOrEmpty()) {
                        IntentUtils.startWebViewWithParams(activity, goodsUrl, null)
                    }
                }
            }
        } else {
            ToastUtil.getInstance().showToast5("当前网络不可用，请检查网络设置")
        }
    }

    /**
     * Every row uses item_live_goods_op whatever the viewType.
     */
    inner class GoodsAdapter(dataListRemote: ObservableList<LiveGoodModel>) : ReactiveAdapter2<LiveGoodModel>(dataListRemote) {
        public override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveGoodModel> {
            return GoodsViewHolder(parent, viewType)
        }

        @LayoutRes
        public override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_live_goods_op
        }
    }

    inner class GoodsViewHolder(parent: ViewGroup, @LayoutRes layoutId: Int) : UnbindableVH<LiveGoodModel>(parent, layoutId) {
        /**
         * Holds the index text's colours from the inflated layout so pinned rows can restore them
         * after a recycled holder was painted c_000000 as an unpinned row.
         */
        private val defaultIndexColors = itemView.findViewById<TextView>(R.id.tv_index).textColors

        public override fun onBind(model: LiveGoodModel) {
            bindGoods(model)
        }

        protected fun bindGoods(b: LiveGoodModel) {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(b.image)).placeholder(R.drawable.default_round_head).into(itemView.findViewById<ImageView>(R.id.iv_pic))
            // is_top == 1 marks a pinned row. Each branch sets the index colour and all four
            // toggled views, because holders are reused across rows.
            if (b.is_top == 1) {
                itemView.findViewById<TextView>(R.id.tv_index).setTextColor(defaultIndexColors)
                itemView.findViewById<TextView>(R.id.tv_top).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_op_cancel_top).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_op_del).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_op_top).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_index).setTextColor(activity.resources.getColor(R.color.c_000000))
                itemView.findViewById<TextView>(R.id.tv_top).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_op_cancel_top).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_op_del).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_op_top).visibility = View.VISIBLE
            }
            // Shown index is the holder's position plus one, e.g. position 0 shows "1".
            itemView.findViewById<TextView>(R.id.tv_index).text = (position + 1).toString()
            itemView.findViewById<TextView>(R.id.tv_title).text = b.title
            itemView.findViewById<TextView>(R.id.tv_goods_price).text = b.price
            // The listeners capture b and position at bind time. Pin and cancel-pin both send op 1
            // because the view model toggles the state.
            itemView.findViewById<ImageView>(R.id.iv_op_top).setOnClickListener { doOperation(1, b, position) }
            itemView.findViewById<ImageView>(R.id.iv_op_cancel_top).setOnClickListener { doOperation(1, b, position) }
            itemView.findViewById<ImageView>(R.id.iv_op_del).setOnClickListener { doOperation(0, b, position) }
        }
    }

    override fun show() {
        super.show()
        // super.show() runs onCreate on the first show, so the views and subscriptions exist
        // before the reload starts.
        viewModel.reloadGoods()
    }

    override fun dismiss() {
        super.dismiss()
        // Dismissing asks the view model to reload the live info.
        viewModel.loadLiveInfo()
    }
}
