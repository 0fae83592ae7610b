/*
 * Shows a bottom sheet listing a live session's goods, with a coupon banner and a pinned top item
 * as the two headers above the goods rows and a load-more footer below. Goods, top cards and
 * coupons come from the activity-scoped CommonLiveViewModel. Goods results feed the banner subject
 * and the empty view, and top-card results feed the top-item subject; header view holders
 * subscribe to these subjects. After each settled scroll, and shortly after each goods result,
 * visible goods ids are compared with the last snapshot to log exposure events. Each show()
 * reloads goods and top cards, and dismiss() resets the exposure snapshot.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.live.vm.CommonLiveViewModel
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveGoodModel
import com.ixdatia.datasdk.model.LiveGoodViewerModel
import com.ixdatia.datasdk.model.LiveTopCardModel
import com.ixdatia.datasdk.model.TopItemModel
import io.reactivex.functions.Predicate
import io.reactivex.Observable
import kotlinx.android.synthetic.main.item_live_goods.view.*
import kotlinx.android.synthetic.main.item_live_goods_banner.view.*
import kotlinx.android.synthetic.main.layout_live_goods.*

class LiveGoodsDialog(val activity: FragmentActivity,
                      private val sessionId: String) :
        Dialog(activity, R.style.dialog_bottom_in) {

    // Scoped to the activity, not the dialog, so the same view model and its goods list outlive
    // the dialog and are shared with anything else in that activity using it.
    val viewModel by lazy {
        ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java)
    }

    // Ids seen in the previous exposure pass; only ids outside this set are logged, and it is
    // replaced on every pass.
    private val exposedItemIds = mutableListOf<String>()

    // Behavior subjects replay the latest value, so a header view holder bound after the data
    // arrived still gets the current banner or top item.
    private val couponBannerSubject = io.reactivex.subjects.BehaviorSubject.create<String>()
    private val topItemSubject = io.reactivex.subjects.BehaviorSubject.create<TopItemModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customView = LayoutInflater.from(activity).inflate(R.layout.layout_live_goods, null)
        setContentView(customView)
        window?.run {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // Zero dim leaves the content behind the sheet undimmed.
                dimAmount = 0.0f
            }
            setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            setGravity(Gravity.BOTTOM)
        }
        setupViews()
    }


    private fun setupViews() {
        recycler_view.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The footer asks the view model for the next page; it is given actionEvents and the
        // recycler.
        val loadMoreDelegate = LoadMoreDelegate(viewModel.actionEvents, recycler_view) {
            viewModel.loadMoreGoods()
        }

        // Header order fixes the adapter offsets: banner at 0, top item at 1, so goods index i
        // sits at adapter position i + 2.
        recycler_view.adapter = ReactiveAdapter(GoodsAdapter(viewModel.goodsView), activity).apply {
            addHeader(0, BannerAdapter2(couponBannerSubject))
            addHeader(1, TopGoodsAdapter(topItemSubject))
            addFooter(0, loadMoreDelegate)
        }
        srl_container.setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullDown() {
                viewModel.reloadGoods()
            }

            override fun onPullUp() {
            }
        })
        // Only non-single actions pass ResultFilter.
        viewModel.viewerGoodsSource.observe().filter(ResultFilter).subscribe {
            srl_container.stopPullBehavior()
            // LoadResult is built from the action and the goods page, and the same result is
            // forwarded to actionSubject in both branches below.
            val actionResult = LoadResult.fromAction(it.action, it.data?.goods)
            if (actionResult.isSettled) {
                if (actionResult.isFirstPage) {
                    // emit the coupon banner
                    couponBannerSubject.onNext(it.data?.coupon_banner.orEmpty())
                }
            }
            // The empty view needs all three: no goods, a first page and no banner; a banner alone
            // keeps the list visible.
            if (it.data?.goods.isNullOrEmpty() && actionResult.isFirstPage && it.data?.coupon_banner.isNullOrEmpty()) {
                ll_empty.visibility = View.VISIBLE
                viewModel.actionSubject.onNext(actionResult)
            } else {
                ll_empty.visibility = View.GONE
                // A first page from a multi action resets scrolling to the top so the reloaded
                // list starts at its first row.
                if (it.isMultiAction() && actionResult.isFirstPage) {
                    recycler_view.scrollToPosition(0)
                }
                if (isShowing) {
                    // The delay gives the recycler time to lay out the new rows before visible
                    // positions are read; Handler() binds to this thread's looper.
                    Handler().postDelayed({ collectExposedItemIds() }, 500)
                }
                viewModel.actionSubject.onNext(actionResult)
            }
        }
        viewModel.topCardSource
                .observe()
                .filter(TopCardFilter)
                .subscribe {
                    // Picks the first list entry whose type is "goods"; every other case sends an
                    // empty TopItemModel, and the top row's view hides whenever item_id is null or
                    // empty.
                    if (it.isMultiAction()) {
                        if (it.data != null && !it.data?.list.isNullOrEmpty()) {
                            it.data?.list?.firstOrNull { item -> item.type == "goods" }?.let { tmp ->
                                topItemSubject.onNext(tmp)
                            } ?: let {
                                topItemSubject.onNext(TopItemModel())
                            }
                        } else {
                            topItemSubject.onNext(TopItemModel())
                        }
                    } else {
                        topItemSubject.onNext(TopItemModel())
                    }
                }
        rl_root.setOnClickListener {
            dismiss()
        }
        // The empty listener makes rl_container clickable, so taps on it are consumed there
        // instead of reaching other click handlers.
        rl_container.setOnClickListener {}
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    collectExposedItemIds()
                }
            }
        })
    }


    /**
     * 采集商品列表曝光id
     */
    private fun collectExposedItemIds(): MutableList<String> {
        // Example: positions 1..4 visible means goods indices 0..2 (positions 2..4) are collected,
        // since index + 2 maps a goods index to its adapter position.
        val items = mutableListOf<String>()
        val firstVisiblePosition = (recycler_view.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisiblePosition = (recycler_view.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // findFirstVisibleItemPosition and findLastVisibleItemPosition return -1 with nothing
        // visible; then no index matches and items stays empty.
        if (firstVisiblePosition <= lastVisiblePosition) {
            viewModel.goodsView.forEachIndexed { index, liveGoodModel ->
                if (index + 2 in firstVisiblePosition..lastVisiblePosition) {
                    val itemId = liveGoodModel.item_id
                    if (!itemId.isNullOrEmpty()) {
                        items.add(itemId)
                    }
                }
            }
            // 过滤掉已经曝光的id
            items.filter { !exposedItemIds.contains(it) }.forEach {
                trackEvent("e_live_page_list_go_display", it)
            }
        }
        // The snapshot becomes exactly the current visible set, so an item scrolled off and back
        // is logged again.
        exposedItemIds.clear()
        exposedItemIds.addAll(items)
        return items
    }


    // A null goods id is sent as an empty string; every event carries the session id.
    private fun trackEvent(eventId: String, goodsId: String?) {
        EventLog.sendEvent(hashMapOf<String, Any>().apply {
            put("event_id", eventId)
            put("p_sid", sessionId)
            put("p_itemid", goodsId ?: "")
        })
    }

    override fun show() {
        super.show()
        // Each time it is shown, goods reload from the first page and top cards load with argument
        // 1.
        viewModel.reloadGoods()
        viewModel.loadTopCards(1)
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the snapshot makes items visible on the next opening count as new exposures.
        exposedItemIds.clear()
    }

    // Rows come straight from viewModel.goodsView, the same list collectExposedItemIds indexes.
    inner class GoodsAdapter(list: ObservableList<LiveGoodModel>) : ReactiveAdapter2<LiveGoodModel>(list) {
        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveGoodModel> {
            return GoodsViewHolder(parent, viewType)
        }

        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_live_goods
        }
    }

    inner class GoodsViewHolder(parent: ViewGroup, @LayoutRes layoutRes: Int) : UnbindableVH<LiveGoodModel>(parent, layoutRes) {
        override fun onBind(t: LiveGoodModel) {
            bindGoods(t)
        }

        // 绑定数据
        private fun bindGoods(t: LiveGoodModel) {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(t.image))
                    .placeholder(R.drawable.default_round_head)
                    .into(itemView.iv_pic)
            // The adapter position includes the two headers, so the first goods row at position 2
            // shows "1".
            itemView.tv_index.text = "${position - 1}"
            itemView.tv_title.text = t.title
            itemView.tv_goods_price.text = t.price
            itemView.rl_root.setOnClickListener {
                // Source 1 opens detail_url through openYouzanFromLive; any other source opens it
                // in a web view, and both then report and log the click.
                if (t.source == 1) {
                    IntentUtils.openYouzanFromLive(activity, t.detail_url, true)
                } else {
                    IntentUtils.startWebViewWithParams(activity, t.detail_url, null)
                }
                viewModel.reportGoodsEvent2()
                trackEvent("e_live_page_list_go_click", t.item_id)
            }
        }
    }

    inner class BannerAdapter2(t: Observable<String>) : AdapterItem<Observable<String>>(t) {
        override fun getLayoutRes2(): Int = R.layout.item_live_goods_banner

        override fun createViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Observable<String>> {
            return BannerVH(parent, viewType)
        }
    }

    inner class BannerVH(parent: ViewGroup, layoutRes: Int) : UnbindableVH<Observable<String>>(parent, layoutRes) {
        override fun onBind(t: Observable<String>) {
            bindBanner(t)
        }

        // 绑定数据
        private fun bindBanner(t: Observable<String>) {
            // Each banner value toggles the image: empty hides it, anything else loads it through
            // addApiHost with a fallback drawable; the subscription is handed to addDeposit.
            addDeposit(t.subscribe {
                if (it.isNotEmpty()) {
                    itemView.iv_banner.visibility = View.VISIBLE
                    ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(it))
                            .placeholder(R.drawable.icon_live_coupon_bg2)
                            .error(R.drawable.icon_live_coupon_bg2)
                            .into(itemView.iv_banner)
                } else {
                    itemView.iv_banner.visibility = View.GONE
                }
            })
            itemView.iv_banner.setOnClickListener {
                // Tapping the banner only asks the view model to load coupons.
                viewModel.loadLiveCoupons()
            }
        }
    }

    inner class TopGoodsAdapter(t: Observable<TopItemModel>) : AdapterItem<Observable<TopItemModel>>(t) {

        /**
         * Reuses the goods row layout, so the top item looks like a goods row without its index.
         */
        override fun getLayoutRes2(): Int = R.layout.item_live_goods

        override fun createViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Observable<TopItemModel>> {
            return TopGoodsVH(parent, viewType)
        }

    }

    inner class TopGoodsVH(parent: ViewGroup, layoutRes: Int) : UnbindableVH<Observable<TopItemModel>>(parent, layoutRes) {
        override fun onBind(t: Observable<TopItemModel>) {
            bindTopItem(t)
        }

        // 绑定数据
        private fun bindTopItem(t: Observable<TopItemModel>) {
            // The subscription is handed to addDeposit, and each emitted TopItemModel rebinds the
            // row.
            addDeposit(t.subscribe {
                if (!it.item_id.isNullOrEmpty()) {
                    itemView.rl_content.visibility = View.VISIBLE
                    ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(it.image))
                            .placeholder(R.drawable.default_round_head)
                            .into(itemView.iv_pic)
                    itemView.tv_title.text = it.title
                    itemView.tv_goods_price.text = it.price
                    itemView.tv_index.visibility = View.GONE
                    itemView.ll_top.visibility = View.VISIBLE
                    (itemView.iv_selling.drawable as AnimationDrawable).start()
                    // The click uses the emitted item `it`, so it opens whichever top item was
                    // bound last.
                    itemView.rl_root.setOnClickListener { _ ->
                        if (it.source == 1) {
                            IntentUtils.openYouzanFromLive(activity, it.detail_url, true)
                        } else {
                            IntentUtils.startWebViewWithParams(activity, it.detail_url, null)
                        }
                        viewModel.reportGoodsEvent2()
                        trackEvent("e_live_page_list_go_click", it.item_id)
                    }
                } else {
                    itemView.rl_content.visibility = View.GONE
                }
            })
        }
    }

    // Lets every goods result through except single actions.
    private object ResultFilter : Predicate<StateData<Any, LiveGoodViewerModel>> {

        override fun test(t: StateData<Any, LiveGoodViewerModel>): Boolean {
            return !t.isSingleAction()
        }
    }

    // Same rule for top-card results, typed with an Int action.
    private object TopCardFilter : Predicate<StateData<Int, LiveTopCardModel>> {

        override fun test(t: StateData<Int, LiveTopCardModel>): Boolean {
            return !t.isSingleAction()
        }
    }
}
