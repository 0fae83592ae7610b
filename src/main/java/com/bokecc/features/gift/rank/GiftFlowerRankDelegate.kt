/*
 * Turns an observable list of reward ranks into leaderboard rows. Each row holder gets the
 * activity-scoped GiftRankPageViewModel. On every bind it fills the avatar, badge, name and gold
 * and flower counts from the rank, then subscribes to the view model's video gift, live gift and
 * flower rank streams. The filters pass only multi-action events, and only for the row whose uid
 * equals the signed-in user. So the user's own counts refresh live, while the other rows keep the
 * values from the list.
 */
package com.bokecc.features.gift.rank

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.VideoFlowerRankModel
import com.ixdatia.datasdk.model.VideoRewardGift
import com.ixdatia.datasdk.model.VideoRewardRank

import io.reactivex.functions.Predicate
import kotlinx.android.synthetic.main.item_gift_flower_rank.view.*

class GiftFlowerRankDelegate(list: ObservableList<VideoRewardRank>) : ReactiveAdapter2<VideoRewardRank>(list) {
    override fun onCreateVH(group: ViewGroup, viewType: Int): UnbindableVH<VideoRewardRank> {
        return VH(group, viewType)
    }

    // Every view type uses this one row layout, since viewType is ignored.
    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_gift_flower_rank
    }

    // Passes only multi-action states, and only when this row belongs to the current user; the
    // contents of the event are not checked.
    private class GoldRankFilter(private val rank: VideoRewardRank) : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {
        override fun test(action: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
            return action.isMultiAction && rank.uid == AccountUtils.getUserId()
        }
    }

    private class GiftRankFilter(private val rank: VideoRewardRank) : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {
        override fun test(action: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
            return action.isMultiAction && rank.uid == AccountUtils.getUserId()
        }
    }

    // The same check as the two gift filters, typed for flower rank states.
    private class FlowerRankFilter(private val rank: VideoRewardRank) : Predicate<StateData<Pair<String, Int>, VideoFlowerRankModel>> {
        override fun test(action: StateData<Pair<String, Int>, VideoFlowerRankModel>): Boolean {
            return action.isMultiAction && rank.uid == AccountUtils.getUserId()
        }

    }

    inner class VH(group: ViewGroup, viewType: Int) : UnbindableVH<VideoRewardRank>(group, viewType) {
        /**
         * Construction throws ClassCastException unless the row's context is a FragmentActivity.
         */
        private val activity = context as FragmentActivity
        /**
         * Scoped to the activity, so all rows share one view model instance, which is created on
         * first access in bindRank.
         */
        private val viewModelLazy = lazy { ViewModelProviders.of(activity).get(GiftRankPageViewModel::class.java) }
        val viewModel: GiftRankPageViewModel by viewModelLazy

        override fun onBind(rank: VideoRewardRank) {
            bindRank(rank)
        }

        private fun bindRank(rank: VideoRewardRank) {
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(rank.avatar)).placeholder(R.drawable.default_round_head).error(R.drawable.default_round_head).into(itemView.iv_rank_avatar)
            itemView.tv_praise_rank.visibility = View.VISIBLE
            // Only positions 0 to 2 get a medal background; any other position keeps 0.
            var bg = 0
            when (currentPosition) {
                0 -> bg = R.drawable.bg_gift_rank_1
                1 -> bg = R.drawable.bg_gift_rank_2
                2 -> bg = R.drawable.bg_gift_rank_3
            }
            addDeposit(viewModel.videoGiftStream.filter(GoldRankFilter(rank)).subscribe {
                // A state that passes the filter must carry data, or !! throws
                // NullPointerException.
                val gift = it.data!!
                itemView.tv_gift_count.text = TextFormatUtils.formatCount(gift.send_gold.toString())
            })
            addDeposit(viewModel.liveGiftStream.filter(GiftRankFilter(rank)).subscribe {
                val gift = it.data!!
                itemView.tv_gift_count.text = TextFormatUtils.formatCount(gift.send_gold.toString())
            })

            addDeposit(viewModel.flowerRankStream.filter(FlowerRankFilter(rank)).subscribe {
                val model = it.data!!
                itemView.tv_flower_count.text = TextFormatUtils.formatCount(model.send_flower.toString())
            })

            // Medal rows get white text and the rest get grey; for the rest,
            // setBackgroundResource(0) below clears the background.
            if (bg != 0) {
                itemView.tv_praise_rank.setTextColor(context.resources.getColor(R.color.white))
            } else {
                itemView.tv_praise_rank.setTextColor(context.resources.getColor(R.color.color_a9a9a9))
            }
            itemView.tv_praise_rank.setBackgroundResource(bg)
            // The shown rank is one-based, so position 4 reads 5.
            itemView.tv_praise_rank.text = "${position + 1}"
            itemView.tv_rank_user_name.text = rank.name
            // These lines set the starting counts from the list item; matching stream events later
            // replace the texts.
            itemView.tv_gift_count.text = TextFormatUtils.formatCount(rank.gold_num.toString())
            itemView.tv_flower_count.text = TextFormatUtils.formatCount(rank.flower_num.toString())
            itemView.iv_rank_avatar.setOnClickListener {
                // Safe cast, so with a context that is not an Activity the tap does nothing.
                val activity = context as? Activity
                if (activity != null) {
                    IntentUtils.openUserProfileFrom(activity, rank.uid, -1)
                }
            }
        }
    }
}
