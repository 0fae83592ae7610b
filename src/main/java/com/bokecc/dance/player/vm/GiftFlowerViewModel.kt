/*
 * Holds the state behind a video's gift and flower reward panel: the gift lists, the reward
 * config, the top reward rank and paged reward history. Gift, rank and history requests run
 * through ActionExecutor, and their results are reduced into LiveListLoader stores. Sends and
 * config refreshes go to VideoRewardActions and GiftBagActions, while this class listens to
 * VideoRewardStore and GiftBagStore. Subscriptions made in init copy those results into
 * rewardConfig, the rank list and the history cursor. videoId must be set before any request,
 * because each call reads it at that moment.
 */
package com.bokecc.dance.player.vm

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.dance.models.event.EventSendMuchFlower
import com.bokecc.features.gift.GiftPanelListener
import com.bokecc.gift.actions.GiftBagActions
import com.bokecc.gift.actions.VideoRewardActions
import com.bokecc.gift.stores.GiftBagStore
import com.bokecc.gift.stores.VideoRewardStore
import com.bokecc.live.LiveListLoader
import com.bokecc.live.errorCode
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.ktx.ViewModelLazy
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.VideoRewardConfig
import com.ixdatia.datasdk.model.VideoRewardHistory
import com.ixdatia.datasdk.model.VideoRewardRank
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GiftFlowerViewModel : RxViewModel(), GiftPanelListener {

    private val videoActionStore: VideoRewardStore by ViewModelLazy(VideoRewardStore::class.java)

    private val liveActiveStore: GiftBagStore by ViewModelLazy(GiftBagStore::class.java)

    val giftsStore = LiveListLoader<Any, List<GiftModel>>()

    private val rewardRankStore = LiveListLoader<Any, List<VideoRewardRank>>()
    val rewardHistoryStore = LiveListLoader<Any, List<VideoRewardHistory>>()

    /**
     * Backing list for observableRankList; every update replaces its whole content through reset.
     */
    private val rankList = MutableObservableList<VideoRewardRank>()
    /**
     * Set by the last rank fetch: true when it returned more than 7 entries.
     */
    var loading = false
    val observableRankList: ObservableList<VideoRewardRank> = rankList

    val flowerRankObservable =
        videoActionStore.flowerRank.observe().doOnSubscribe { this.autoDispose(it) }

    val giftRewardObservable = videoActionStore.giftSent.observe().doOnSubscribe { this.autoDispose(it) }
    val giftRewardRankObservable =
        videoActionStore.bagGiftSent.observe().doOnSubscribe { this.autoDispose(it) }

    val rewardConfigObservable =
        videoActionStore.rewardConfig.observe().doOnSubscribe { this.autoDispose(it) }

    /**
     * A getter, so each read builds a new chain, and this chain is not tied to autoDispose; only
     * results with non-empty data pass.
     */
    val giftListObservable
        get() = giftsStore.observe().filter { it.isMultiAction && !it.data.isNullOrEmpty() }.map { it.data }

    val giftBagObservable =
        liveActiveStore.giftBagStore.observe().doOnSubscribe { this.autoDispose(it) }

    /**
     * The filter makes sure data and its list are non-null before map unwraps them.
     */
    val giftBagListObservable
        get() = giftBagObservable.filter { it.isMultiAction && it.data?.list != null }.map { it.data!!.list }

    private val actionManager = ActionHolder()
    var pageKey = ""
    var videoId = ""
    /**
     * historyPage is the next history page to request, and hasMoreHistory says whether another
     * fetch may run; each history result rewrites both.
     */
    private var historyPage = 1
    private var hasMoreHistory = true

    var rewardConfig: VideoRewardConfig? = null

    init {
        // Keeps the latest config so later send results and flower events can patch it in place.
        observe(rewardConfigObservable.filter { it.isMultiAction }) {
            rewardConfig = it.data
        }
        observe(videoActionStore.giftSent.observe()) {
            // error code 100 reloads the gift list
            if (it.isDeferredAction && it.errorCode() == 100) {
                onPanelShow()
            }
            // Copies is_two from a send result into the cached config; this is skipped while no
            // config has arrived.
            if (it.isMultiAction) {
                rewardConfig?.is_two = it.data!!.is_two
            }
        }
        // Sent gifts, bag gifts and flower updates all carry gift_rank_list, and each one replaces
        // the shown rank when that list is non-empty.
        observe(giftRewardObservable.filter { it.isMultiAction }) {
            updateRankList(it.data?.gift_rank_list)
        }
        observe(giftRewardRankObservable.filter { it.isMultiAction }) {
            updateRankList(it.data?.gift_rank_list)
        }
        observe(flowerRankObservable.filter { it.isMultiAction }) {
            updateRankList(it.data?.gift_rank_list)
        }
        observe(rewardRankStore.observe().filter { it.isMultiAction }) {
            val data = it.data
            if (data != null) {
                val size = data.size
                loading = size > 7
                // Only the first 7 ranks are shown. For example, 10 returned gives loading = true
                // and entries 0..6, while 5 returned gives loading = false and all 5.
                val list: List<VideoRewardRank> = if (size > 7) {
                    data.subList(0, 7)
                } else {
                    data
                }
                // Copying detaches the shown list from the subList view over data.
                rankList.reset(list.toList())
            }
        }
        observe(rewardHistoryStore.observe().filter { it.isMultiAction }) {
            val loadResult = LoadResult.fromAction(it.action, it.data)
            // The next fetch asks for the page after the one just loaded, so loading page 2 sets
            // historyPage to 3. An unsuccessful result stops further fetches.
            historyPage = loadResult.page + 1
            hasMoreHistory = loadResult.isSuccess
        }
        registerEventBus()
    }

    override fun onPanelShow() {
        // Putting the action in actionManager lets onCleared cancel it.
        ActionExecutor.create<Any, BaseModel<List<GiftModel>>> {
            name = "fetchGiftsAction$videoId"
            source = ApiClient.getInstance().basicService.fetchVideoRewardGifts(videoId)
            dispatcher = giftsStore::reduce
            holder = actionManager
        }.execute()
    }

    override fun onPanelHide() {
        GiftBagActions.fetchGiftBags()
    }

    /**
     * EventBus calls this on the posting thread, and Synchronized serialises concurrent posts on
     * this instance. It does nothing until a config is cached. A count that is not a number is
     * stored as 0: "12" gives 12, "abc" gives 0. The patched config goes back through
     * setRewardConfig before the rank is updated.
     */
    @Synchronized
    @Subscribe
    fun refreshFlowerRankCount(flower: EventSendMuchFlower) {
        rewardConfig?.apply {
            flower_num = flower.count.toIntOrNull() ?: 0
            VideoRewardActions.setRewardConfig(videoId, this)
            val topRankModel = flower.topRankModel
            updateRankList(topRankModel.gift_rank_list)
        }
    }


    /**
     * Null or empty lists are ignored, so the shown rank is kept rather than cleared.
     */
    private fun updateRankList(list: List<VideoRewardRank>?) {
        if (list.isNullOrEmpty()) return
        rankList.reset(list.toList())
    }

    private fun registerEventBus() {
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Always asks for page 1 with 10 entries, and the observer in init trims the result to 7.
     */
    fun refreshGiftRankList() {
        ActionExecutor.create<Any, BaseModel<List<VideoRewardRank>>> {
            name = "refreshGiftRankList$videoId"
            source = ApiClient.getInstance().basicService.getGiftRankList(videoId, 1, 10, "", "")
            dispatcher = rewardRankStore::reduce
            holder = actionManager
        }.execute()
    }

    /**
     * Returns at once after an unsuccessful history result; the payload repeats the video, page
     * and size of the request.
     */
    fun fetchRewardHistory2() {
        if (!hasMoreHistory) return
        ActionExecutor.create<Any, BaseModel<List<VideoRewardHistory>>> {
            name = "fetchRewardHistory$videoId"
            source = ApiClient.getInstance().basicService.fetchRewardHistory(videoId, historyPage, 20)
            dispatcher = rewardHistoryStore::reduce
            holder = actionManager
            payload = Wrapper(videoId, historyPage, 20)
        }.execute()
    }

    /**
     * Asks VideoRewardActions to send the given gift for the current video; nothing is stored
     * here.
     */
    fun saveGiftCache(giftNo: String) {
        VideoRewardActions.sendGift(videoId, giftNo)
    }

    /**
     * Sends the given gift from the bag through sendBagGift.
     */
    fun removeGiftCache(giftNo: String) {
        VideoRewardActions.sendBagGift(videoId, giftNo)
    }

    /**
     * Only asks for the current video's reward config to be refreshed.
     */
    fun clearGiftCache() {
        VideoRewardActions.refreshRewardConfig(videoId)
    }


    /**
     * Cancels any fetch still held by actionManager and drops the EventBus subscription made in
     * init, so no further event reaches a cleared instance.
     */
    override fun onCleared() {
        super.onCleared()
        actionManager.cancelAll()
        unregisterEventBus()
    }

    companion object
}
