/*
 * Holds the state behind a gift panel for videos and live rooms. It fetches the gift list for the
 * current video when the panel shows and refreshes gift bags when it hides. It also exposes store
 * streams for sent gifts, bag gifts, reward configs and gift bags. The init block keeps a cached
 * reward config in step with store events and fetches gifts again after a deferred send that
 * reports error code 100. Fetch actions share one ActionHolder, which is cancelled when the model
 * is cleared.
 */
package com.bokecc.dance.player.vm

import com.ixdatia.datasdk.model.BaseModel
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.StateData
import com.bokecc.features.gift.GiftPanelListener
import com.bokecc.gift.actions.GiftBagActions
import com.bokecc.gift.actions.VideoRewardActions
import com.bokecc.gift.stores.GiftBagStore
import com.bokecc.gift.stores.VideoRewardStore
import com.bokecc.live.LiveListLoader
import com.bokecc.live.errorCode
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.ktx.ViewModelLazy
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.VideoRewardConfig
import com.ixdatia.datasdk.model.VideoRewardGift
import com.ixdatia.datasdk.model.VideoRewardHistory
import io.reactivex.Observable

class GiftViewModel : RxViewModel(), GiftPanelListener {

    private val videoActionStore by ViewModelLazy(VideoRewardStore::class.java)
    private val liveActiveStore by ViewModelLazy(GiftBagStore::class.java)

    val giftsState = LiveListLoader<Any, List<GiftModel>>()
    private val historyState = LiveListLoader<Any, List<VideoRewardHistory>>()

    /**
     * Each subscriber's disposable is handed to autoDispose, so the subscription is tied to this
     * view model rather than only to the caller.
     */
    val videoRewardGifts: Observable<StateData<Pair<String, String>, VideoRewardGift>> =
        videoActionStore.giftSent
            .observe()
            .doOnSubscribe { autoDispose(it) }

    val liveRewardGifts: Observable<StateData<Pair<String, String>, VideoRewardGift>> =
        videoActionStore.bagGiftSent
            .observe()
            .doOnSubscribe { autoDispose(it) }

    val rewardConfigs =
        videoActionStore.rewardConfig
            .observe()
            .doOnSubscribe { autoDispose(it) }

    val giftBags =
        liveActiveStore.giftBagStore
            .observe()
            .doOnSubscribe { autoDispose(it) }

    private val actions = ActionHolder()
    /**
     * Both are set from history load results: a load of page 2 sets page to 3, and hasMore follows
     * whether that load succeeded.
     */
    private var page: Int = 1
    private var hasMore: Boolean = true
    private var gifts: List<GiftModel> = emptyList()
    private var bagGifts: List<GiftModel> = emptyList()
    private var videoRewardConfig: VideoRewardConfig? = null
    /**
     * Stays empty until setVideoId runs, so onPanelShow before that fetches with an empty id.
     */
    private var videoId = ""

    fun setGifts(gifts: List<GiftModel>) {
        this.gifts = gifts
    }

    fun getGifts(): List<GiftModel> = gifts

    fun setBagGifts(bagGifts: List<GiftModel>) {
        this.bagGifts = bagGifts
    }

    fun getBagGifts(): List<GiftModel> = bagGifts

    fun getRewardConfig(): VideoRewardConfig? = videoRewardConfig

    fun setRewardConfig(config: VideoRewardConfig?) {
        videoRewardConfig = config
    }

    fun setVideoId(videoId: String) {
        this.videoId = videoId
    }

    init {
        observe(rewardConfigs.filter { it.isMultiAction() }) {
            setRewardConfig(it.data)
        }
        observe(videoActionStore.giftSent.observe()) {
            // A deferred send with code 100 fetches the gift list again for the first element of
            // the result pair; a null result throws here because of the non-null assertion.
            if (it.isDeferredAction() && it.errorCode() == 100) {
                val action = it.result
                fetchGifts(action?.first!!)
            }
            // Copies is_two from the sent-gift data onto the cached config; this does nothing if
            // no multi-action config has arrived yet.
            if (it.isMultiAction()) {
                getRewardConfig()?.is_two = it.data!!.is_two
            }
        }
        observe(historyState.observe().filter { it.isMultiAction() }) {
            val loadResult = LoadResult.fromAction(it.action, it.data)
            page = loadResult.page + 1
            hasMore = loadResult.isSuccess
        }
    }

    /**
     * Only non-empty multi-action lists pass, so an empty or null response never reaches
     * subscribers.
     */
    fun observeGifts(): Observable<List<GiftModel>> =
        giftsState.observe()
            .filter { it.isMultiAction() && !it.data.isNullOrEmpty() }
            .map { it.data!! }

    fun observeBagGifts(): Observable<List<GiftModel>> =
        giftBags.filter { it.isMultiAction() && it.data?.list != null }
            .map { it.data!!.list }

    fun fetchGifts(videoId: String) {
        ActionExecutor.create<Any, BaseModel<List<GiftModel>>> {
            name = "fetchGiftsAction$videoId"
            source = ApiClient.getInstance().basicService.fetchVideoRewardGifts(videoId)
            // Results are reduced into giftsState, which is the source that observeGifts reads.
            dispatcher = giftsState::reduce
            holder = actions
        }.execute()
    }

    override fun onPanelShow() {
        fetchGifts(videoId)
    }

    override fun onPanelHide() {
        GiftBagActions.fetchGiftBags()
    }

    fun trackVideoAction(vId: String, giftId: String) {
        VideoRewardActions.sendGift(vId, giftId)
    }

    fun trackLiveAction(liveId: String, giftId: String) {
        VideoRewardActions.sendBagGift(liveId, giftId)
    }

    fun trackAction(vid: String) {
        VideoRewardActions.refreshRewardConfig(vid)
    }

    /**
     * Cancelling the held actions keeps an in-flight fetch from reducing into giftsState after the
     * model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        actions.cancelAll()
    }
}
