/*
 * Shows a live room's family as a full-screen bottom dialog. It covers the family summary, joining
 * by sending the family gift, and a paged, pull-to-refresh list of members with follow buttons.
 * Both view models come from the host activity, so the dialog reads and drives state shared with
 * the rest of the screen. onCreate wires the streams: family info picks the before- or after-join
 * layout, a successful send of the family gift switches to joined, and family detail feeds the
 * intimacy text and the member-count header. The joined flag decides whether reloads and restarts
 * refresh the member list or reload the family info.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.player.views.CatchedLinearLayoutManager
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.errorCode
import com.bokecc.live.vm.CommonLiveViewModel
import com.bokecc.live.vm.GiftViewModel
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.JoinLiveFamilyInfo
import com.ixdatia.datasdk.model.LiveFamilyDetail
import com.ixdatia.datasdk.model.LiveFamilyUser
import io.reactivex.Observable

/**
 * When anchor is true the viewer is always treated as joined, and the personal intimacy row stays
 * hidden.
 */
class LiveFamilyDialog(val activity: FragmentActivity, private val anchor: Boolean = false) :
    Dialog(activity, R.style.dialog_bottom_in) {

    private var created = false
    /**
     * Set from info (is_join == 1 or anchor) or by a successful family gift send; it selects what
     * a reload or onStart refreshes.
     */
    private var joined = false
    /**
     * Own intimacy count from the latest info; 0 means not yet contributed, which lets the first
     * successful send update the label locally.
     */
    private var myGiftNums = 0

    /**
     * Scoped to the activity, so the same instances are shared with anything else that asks the
     * activity for them.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java) }
    private val giftViewModel by lazy { ViewModelProviders.of(activity).get(GiftViewModel::class.java) }

    /**
     * Called with 1 and the family gift after the user confirms joining; the default does nothing,
     * so joining only sends a gift if the host assigns this.
     */
    var giftSelectListener: (Int, GiftModel) -> Unit = fun(_, _) {}

    /**
     * Read from the view model on every access, so it is null until the view model holds a gift.
     */
    private val giftModel: GiftModel?
        get() = viewModel.gift

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        created = true
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_live_family_layout, null))
        // Full-screen with no dimming; the v_outside view handles taps outside the content, since
        // the dialog itself is not cancelable.
        window?.run {
            val attr = attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT
            attr.dimAmount = 0f
            attributes = attr
            setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCancelable(false)
            setGravity(Gravity.BOTTOM)
        }

        // Family info is requested as soon as the dialog is created; every later layout decision
        // waits on its result.
        viewModel.loadFamilyInfo2()

        // Retry goes back to whatever failed last: the member list once joined, otherwise the
        // family info.
        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setOnReloadDataListener {
            if (joined) {
                viewModel.refreshFamilyUsers()
            } else {
                viewModel.loadFamilyInfo2()
            }
        }

        viewModel.familyInfoSource.observe().subscribe { state ->
            if (state.isLoading()) {
                findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setViewState(View.GONE)
                findViewById<FrameLayout>(R.id.ll_content).visibility = View.GONE
            } else if (state.isSuccess()) {
                findViewById<FrameLayout>(R.id.ll_content).visibility = View.VISIBLE
                val info = state.data!!
                myGiftNums = info.my_gift_nums
                renderJoinInfo(info)
                findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setViewState(1)
            } else if (state.isError()) {
                // Error code 1001 gets an empty state with its own text; any other error shows the
                // generic error state.
                if (state.errorCode() == 1001) {
                    findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setEmptyText("主播还未开通家族礼物~")
                    findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setViewState(2)
                } else {
                    findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setViewState(4)
                }
            }
        }
        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).observeAdapterState(viewModel.familyEvents)

        // Only successful details update the intimacy total, so loading and errors keep the last
        // shown value.
        viewModel.familyDetailSource.observe().filter { it.isSuccess() }
            .subscribe { state ->
                val liveFamilyDetail = state.data
                liveFamilyDetail?.run {
                    findViewById<TextView>(R.id.tv_family_intimacy).text = "家族亲密度   $family_gift_nums"
                }
            }

        // Only successful sends whose first arg equals the current family gift id count as
        // joining; sends of other gifts are ignored.
        giftViewModel.balanceSendStore.observe().filter { state ->
            if (state.isSuccess()) {
                val first = state.args!!.first
                first == giftModel?.id
            } else {
                false
            }
        }.subscribe {
            findViewById<LinearLayout>(R.id.ll_before_join).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_after_join).visibility = View.VISIBLE
            joined = true
            showJoinedLayout()
            // For example, with myGiftNums 0 the first gift shows 1 right away; with 3 already,
            // the info is reloaded so the server totals are shown instead of guessing.
            if (myGiftNums == 0) {
                myGiftNums = 1
                findViewById<BoldTextView>(R.id.tv_my_intimacy).text = "" + (myGiftNums)
            } else {
                viewModel.loadFamilyInfo2()
            }
            // Runs for both branches, so the member list always reflects the new contribution.
            viewModel.refreshFamilyUsers()
        }
        findViewById<LinearLayout>(R.id.ll_join_family).setOnClickListener {
            CommonUtils2.disableForDelay(it, 300)
            // A null or empty gift id stops here with a toast, so the later giftModel!! only runs
            // when a gift is present.
            if (giftModel?.id.isNullOrEmpty()) {
                ToastUtil.getInstance().showToast5("没有找到家族礼物")
                return@setOnClickListener
            }
            // The confirmation shows the gift's gold price; only the positive button calls
            // giftSelectListener and logs the click.
            DialogFactory.createGeneral2DialogFull(activity, { _, _ ->
                run {
                    giftSelectListener.invoke(1, giftModel!!)
                    EventLog.reportEvent2("e_live_page_family_gift_click")
                }
            }, null, "", "送出此礼物需支付${giftModel!!.gold}糖币", "", "送出", "取消", true, true)
        }

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            CatchedLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val adapter = ReactiveAdapter(FamilyUserAdapter(viewModel.familyUserView), activity)
        // The footer watches familyEvents and asks the view model for the next page when the list
        // nears its end.
        adapter.addFooter(0, LoadMoreDelegate(viewModel.familyEvents, findViewById<RecyclerView>(R.id.recycler_view)) {
            viewModel.loadNextFamilyPage()
        })
        // The header receives only successful, non-null details, so its binding never sees a null.
        adapter.addHeader(
            0,
            FamilyCountAdapter(viewModel.familyDetailSource.observe().filter { it.isSuccess() && it.data != null }
                .map { it.data!! })
        )
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        findViewById<TdSwipeRefreshLayout>(R.id.srl_container).setOnPullRefreshListener(object :
            SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh passes true, unlike the other refreshFamilyUsers calls in this
                // dialog.
                viewModel.refreshFamilyUsers(true)
            }

            override fun onPullEnable(p0: Boolean) {
            }

            override fun onPullDistance(p0: Int) {
            }

        })

        // The spinner stays on only while a first-page load with the loadMore flag set is in
        // progress; any other event turns it off.
        viewModel.familyEvents.subscribe { pageEvent ->
            findViewById<TdSwipeRefreshLayout>(R.id.srl_container).isRefreshing =
                pageEvent.loadMore && pageEvent.isFirstPage && pageEvent.isLoading
        }

        findViewById<View>(R.id.v_outside).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Reopening an already-joined dialog scrolls back to the top and refetches members, so the
     * rank order is current.
     */
    override fun onStart() {
        super.onStart()
        if (joined) {
            findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            viewModel.refreshFamilyUsers()
        }
    }

    /**
     * setCancelable(false) blocks the default back handling, so back is routed to dismiss
     * explicitly.
     */
    override fun onBackPressed() {
        dismiss()
    }

    private fun renderJoinInfo(info: JoinLiveFamilyInfo) {
        // Recomputed on every info result, so a later result can switch the dialog back to the
        // not-joined layout.
        joined = anchor || info.is_join == 1
        findViewById<BoldTextView>(R.id.tv_family_name).text = info.name
        findViewById<TextView>(R.id.tv_family_intimacy).text = "家族亲密度   ${info.family_gift_nums}"
        viewModel.userInfo?.let {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(it.avatar))
                .placeholder(R.drawable.default_round_head)
                .error(R.drawable.default_round_head)
                .into(findViewById<CircleImageView>(R.id.civ_avatar))
        }
        findViewById<BoldTextView>(R.id.tv_family_user_count).text = "${info.family_user_nums}人"
        findViewById<BoldTextView>(R.id.tv_my_intimacy).text = "${info.my_gift_nums}"
        // Shows "-" in the price text while the view model has no gift.
        val gold = viewModel.gift?.gold ?: "-"
        findViewById<TextView>(R.id.tv_family_coin).text = "仅需" + gold + "糖币"
        // Not joined shows the member count instead of own intimacy, and resets myGiftNums so the
        // next send takes the first-gift path.
        if (!joined) {
            findViewById<LinearLayout>(R.id.ll_user_count).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_user_intimacy).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_before_join).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_after_join).visibility = View.GONE
            myGiftNums = 0
        } else {
            showJoinedLayout()
            viewModel.refreshFamilyUsers()
        }
        // Applied after either branch, so the anchor never sees the own-intimacy row.
        if (anchor) {
            findViewById<LinearLayout>(R.id.ll_user_intimacy).visibility = View.GONE
        }
    }

    private fun showJoinedLayout() {
        findViewById<LinearLayout>(R.id.ll_user_count).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_user_intimacy).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_before_join).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_after_join).visibility = View.VISIBLE
    }

    /**
     * Rows come from the view model's observable list, so paging and refresh there update the list
     * without any calls from this dialog.
     */
    inner class FamilyUserAdapter(list: ObservableList<LiveFamilyUser>) : ReactiveAdapter2<LiveFamilyUser>(list) {
        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveFamilyUser> {
            return FamilyVH(parent, viewType)
        }

        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_live_family_user
        }

    }

    inner class FamilyVH(parent: ViewGroup, layoutRes: Int) :
        UnbindableVH<LiveFamilyUser>(parent, layoutRes) {

        override fun onBind(item: LiveFamilyUser) {
            bindUser(item)
        }

        /**
         * isFollow 1 shows the followed style; any other value shows the follow button.
         */
        private fun setFollowState(isFollow: Int) {
            if (isFollow == 1) {
                itemView.findViewById<TDTextView>(R.id.tv_follow).text = "已关注"
                itemView.findViewById<TDTextView>(R.id.tv_follow).setTextColor(Color.parseColor("#B3B3B3"))
                itemView.findViewById<TDTextView>(R.id.tv_follow).setShapeColor(Color.parseColor("#ececec"), 0)
            } else {
                itemView.findViewById<TDTextView>(R.id.tv_follow).setShapeColor(Color.parseColor("#ff9800"), 0)
                itemView.findViewById<TDTextView>(R.id.tv_follow).text = "关注"
                itemView.findViewById<TDTextView>(R.id.tv_follow).setTextColor(context.resources.getColor(R.color.white))
            }
        }

        protected fun bindUser(b: LiveFamilyUser) {
            ImageLoader.loadUrlFromContext(itemView.context, b.avatar)
                .placeholder(R.drawable.default_round_head)
                .error(R.drawable.default_round_head)
                .into(itemView.findViewById<CircleImageView>(R.id.civ_avatar))
            itemView.setOnClickListener {
                CommonUtils2.disableForDelay(it, 500)
                // vipEnabled is true only for a logged-in user whose group id equals "8".
                val vipEnabled = if (AccountUtils.isLoggedIn()) {
                    AccountUtils.getGroupId() == "8"
                } else {
                    false
                }
                LiveFollowDialog(activity, b.uid, null, false, vipEnabled, "").show()
            }
            itemView.findViewById<BoldTextView>(R.id.tv_user_name).text = b.name
            val num = b.num.toString()
            // The prefix before the number is 4 characters, so the highlight starts at index 4;
            // for example, num "25" colors indices 4 to 6.
            val text = SpannableString("贡献了 ${num} 亲密度")
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.c_ff5322)),
                4, 4 + num.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_desc).text = text
            // The viewer's own row shows a fixed label instead of a follow state.
            if (b.uid == AccountUtils.getUserId()) {
                itemView.findViewById<TDTextView>(R.id.tv_follow).text = "我"
                itemView.findViewById<TDTextView>(R.id.tv_follow).setTextColor(Color.parseColor("#B3B3B3"))
                itemView.findViewById<TDTextView>(R.id.tv_follow).setShapeColor(Color.parseColor("#ececec"), 0)
            } else {
                setFollowState(b.is_follow)
            }

            // Keeps the button in sync with follow requests for this uid made anywhere;
            // args.second is the new state, and it is also written back into the item so rebinding
            // shows it.
            addDeposit(
                viewModel.followSource.observe()
                    .filter {
                        it.isSuccess() && it.args?.first == b.uid
                    }.subscribe {
                        b.is_follow = if (it.args!!.second) 1 else 0
                        setFollowState(b.is_follow)
                    }
            )

            itemView.findViewById<TDTextView>(R.id.tv_follow).setOnClickListener {
                CommonUtils2.disableForDelay(it, 300)
                // Unfollowing needs confirmation; inside the dialog b.is_follow == 0 is false, so
                // followUser2 is asked to unfollow.
                if (b.is_follow == 1) {
                    DialogFactory.createGeneralDialog(activity,
                        { _, _ ->
                            StatUtils.countEvent(
                                activity,
                                "EVENT_DANCEPLAY_UNFOLLOW_FOUR_FIVE"
                            )
                            viewModel.followUser2(b.uid, b.is_follow == 0)
                        },
                        null,
                        "",
                        "取消关注“${b.name}”",
                        "确定",
                        "取消")
                } else {
                    // Not followed, so b.is_follow == 0 is true and the request is a follow.
                    viewModel.followUser2(b.uid, b.is_follow == 0)
                }
            }
        }
    }

    /**
     * Single header item holding the detail stream; each bind subscribes and writes the member
     * count, with the subscription handed to addDeposit.
     */
    inner class FamilyCountAdapter(item: Observable<LiveFamilyDetail>) :
        AdapterItem<Observable<LiveFamilyDetail>>(item) {
        override fun createViewHolder(parent: ViewGroup, layoutRes: Int): UnbindableVH<Observable<LiveFamilyDetail>> {
            return object : UnbindableVH<Observable<LiveFamilyDetail>>(parent, layoutRes) {
                override fun onBind(item: Observable<LiveFamilyDetail>) {
                    val countView = itemView.findViewById<TextView>(R.id.tv_list_family_count)
                    addDeposit(item.subscribe {
                        countView.text = "${it.family_user_nums}人"
                    })
                }
            }
        }

        override fun getLayoutRes2(): Int {
            return R.layout.view_family_member_count
        }

    }
}
