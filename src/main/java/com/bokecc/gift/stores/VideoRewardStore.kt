/*
 * Holds video reward state as four PagedResultTransformer sources, each keyed by the payload type
 * its action sends. onInit first registers them as reducers for action types 0 to 3 and then
 * subscribes to three of them. For giftSent, bagGiftSent and flowerRank, every state whose
 * isDeferredAction is true passes a filter, and its error message is shown as a short toast.
 * rewardConfig gets no such subscription, so its states reach only its own observers.
 */
package com.bokecc.gift.stores

import android.widget.Toast
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.live.PagedResultTransformer
import com.bokecc.live.errorMessage
import com.ixdatia.android.arch.store.ScopedComponent
import com.ixdatia.datasdk.model.VideoFlowerRankModel
import com.ixdatia.datasdk.model.VideoRewardConfig
import com.ixdatia.datasdk.model.VideoRewardGift
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class VideoRewardStore : ScopedComponent() {

    // Flower data source
    val flowerRank = PagedResultTransformer<Pair<String, Int>, VideoFlowerRankModel>()

    // Gift configs data source
    val rewardConfig = PagedResultTransformer<String, VideoRewardConfig>(true)

    // Video gift data source
    val giftSent = PagedResultTransformer<Pair<String, String>, VideoRewardGift>()

    // Bag gift data source
    val bagGiftSent = PagedResultTransformer<Pair<String, String>, VideoRewardGift>()

    override fun onInit() {
        super.onInit()
        bindReducers()
        giftSent.observe().filter(GiftSentFilter).subscribe(GiftSentConsumer)
        bagGiftSent.observe().filter(BagGiftSentFilter).subscribe(BagGiftSentConsumer)
        flowerRank.observe().filter(FlowerSentFilter).subscribe(FlowerSentConsumer)
    }

    /** Registers this store's sources as the reducers of the action types 0 to 3. */
    fun bindReducers() {
        // Called from onInit and from VideoRewardActions.storeOf; the type numbers must match the
        // dispatch types used in VideoRewardActions.
        registerReducers(0 to flowerRank, 1 to giftSent, 3 to bagGiftSent, 2 to rewardConfig)
    }

    /**
     * Filters and consumers are stateless singleton objects, so every store instance subscribes
     * with the same instances.
     */
    private object GiftSentFilter : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {

        override fun test(state: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
            // States for which isDeferredAction is false are dropped before they reach the toast
            // consumer.
            return state.isDeferredAction()
        }
    }

    private object GiftSentConsumer : Consumer<StateData<Pair<String, String>, VideoRewardGift>> {

        override fun accept(state: StateData<Pair<String, String>, VideoRewardGift>) {
            // The LENGTH_SHORT passed with the error message is forwarded as-is; the bag gift and
            // flower consumers pass the same value.
            ToastUtil.getInstance().showToast4(state.errorMessage(), Toast.LENGTH_SHORT)
        }
    }

    private object BagGiftSentFilter : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {

        override fun test(state: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
            return state.isDeferredAction()
        }
    }

    private object BagGiftSentConsumer : Consumer<StateData<Pair<String, String>, VideoRewardGift>> {

        override fun accept(state: StateData<Pair<String, String>, VideoRewardGift>) {
            // Shows the same error toast for bag gifts that GiftSentConsumer shows for video
            // gifts.
            ToastUtil.getInstance().showToast4(state.errorMessage(), Toast.LENGTH_SHORT)
        }
    }

    private object FlowerSentFilter : Predicate<StateData<Pair<String, Int>, VideoFlowerRankModel>> {

        override fun test(state: StateData<Pair<String, Int>, VideoFlowerRankModel>): Boolean {
            // Same test as the two gift filters, applied to flower states keyed by vid and count.
            return state.isDeferredAction()
        }
    }

    private object FlowerSentConsumer : Consumer<StateData<Pair<String, Int>, VideoFlowerRankModel>> {

        override fun accept(state: StateData<Pair<String, Int>, VideoFlowerRankModel>) {
            ToastUtil.getInstance().showToast4(state.errorMessage(), Toast.LENGTH_SHORT)
        }
    }

}
