/*
 * Shows a dimmed dialog for a red-packet gift and its list of winners, which is paged in through
 * an activity-scoped GiftViewModel. Set gift or giftId before showing, because onCreate reads them
 * once. A non-zero giftId opens straight to the winner list. Otherwise the gift's intro is shown
 * and the list loads only after the user taps the enter view. The adapter observes the view
 * model's list, and a footer fetches further pages. onStop clears the view model's red packets so
 * a later dialog starts empty.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.live.vm.GiftViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.UserRPDetail
import com.ixdatia.datasdk.model.UserRPGift
import kotlinx.android.synthetic.main.dialog_rp_gift_display.*
import kotlinx.android.synthetic.main.item_rp_gift.view.*

class RedPacketGiftDialog(private val activity: FragmentActivity) : Dialog(activity, R.style.NewDialog) {

    // The view model is created on first use and scoped to the activity, so its list and state are
    // shared with anything else in that activity using it.
    private val giftViewModel by lazy {
        ViewModelProviders.of(activity).get(GiftViewModel::class.java)
    }

    // It supplies the icon, the description and the gl_id used for paging. It must be non-null
    // when giftId is 0 and the user taps the enter view.
    var gift : UserRPGift? = null

    // Zero means the dialog starts on the gift intro; any other value opens the winner list for
    // that id at once.
    var giftId: Long = 0

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rp_gift_display)
        val window = window
        if (window != null) {
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)
            window.attributes = params
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            tv_title.text = "恭喜你"
            // When gift is null, the icon and description keep their layout defaults.
            gift?.let { gift ->
                ImageLoader.loadUrl(activity, gift.icon).into(iv_red_packet)
                tv_desc.setText(gift.text)
            }
            val awardAdapter = AwardListAdapter(giftViewModel.redPackageObservableList)
            rv_user_list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            val reactiveAdapter = ReactiveAdapter(awardAdapter, activity)
            // Loads the next page of winners, by the gift's id when a gift is set
            reactiveAdapter.addFooter(0, LoadMoreDelegate(
                    giftViewModel.stateObservable, rv_user_list) {
                // The gift's gl_id takes priority here, so with gift set and a giftId of 5, the
                // first page is fetched by 5 and later pages by gl_id.
                gift?.let {
                    giftViewModel.fetchNextWinnerPage(it.gl_id)
                } ?: giftViewModel.fetchNextWinnerPage(giftId)
            })
            iv_close.setOnClickListener {
                dismiss()
            }
            rv_user_list.adapter = reactiveAdapter
            // The empty/loading view follows the same state stream as the load-more footer.
            elv_empty_loading.observeAdapterState(giftViewModel.stateObservable)
            if (giftId != 0L) {
                ll_grab_desc.visibility = View.GONE
                rv_user_list.visibility = View.VISIBLE
                elv_empty_loading.visibility = View.VISIBLE
                tv_title.text = "获奖名单"
                giftViewModel.fetchWinnerListFirstPage(giftId)
            }else {
                tv_enter_list.setOnClickListener {
                    ll_grab_desc.visibility = View.GONE
                    rv_user_list.visibility = View.VISIBLE
                    elv_empty_loading.visibility = View.VISIBLE
                    tv_title.text = "获奖名单"
                    // This tap needs gift to be set; with giftId 0 and no gift, the non-null
                    // assertion throws.
                    giftViewModel.fetchWinnerListFirstPage(gift!!.gl_id)
                }
                // The list stays hidden until the enter view is tapped.
                rv_user_list.visibility = View.GONE
            }
        }
    }

    // The shared list is cleared on stop; without this, reopening the dialog would show the
    // previous winners.
    override fun onStop() {
        super.onStop()
        giftViewModel.resetRedPackages()
    }

    // Binds each winner row from the observable list: avatar with a round placeholder, name, icon
    // and count.
    class AwardListAdapter(list: ObservableList<UserRPDetail>) : ReactiveAdapter2<UserRPDetail>(list) {
        override fun getLayoutRes(viewType: Int): Int = R.layout.item_rp_gift

        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<UserRPDetail> {
            return object : UnbindableVH<UserRPDetail>(parent, viewType) {
                override fun onBind(data: UserRPDetail) {
                    bindItem(data)
                }

                private fun bindItem(data: UserRPDetail) {
                    // The default round head shows while loading and when the avatar fails to
                    // load.
                    ImageLoader.loadUrlFromContext(itemView.context, data.avatar)
                            .placeholder(R.drawable.default_round_head)
                            .error(R.drawable.default_round_head)
                            .into(itemView.iv_avatar)
                    itemView.tv_rank_user_name.text = data.name
                    ImageLoader.loadUrlFromContext(context, data.icon)
                            .into(itemView.iv_icon)
                    // The count is converted to text; passing the Int directly would call setText
                    // with a resource id.
                    itemView.tv_flower_count.text = data.num.toString()
                }
            }
        }
    }
}
