/*
 * Keeps the reward rank list for one suid, together with the gift and reward-config state around
 * it. fetchRankPage sends rank pages into stateStore. The init observer merges them into rankList
 * and publishes a LoadResult on stateSubject, while page, uids and pagingUids carry paging state
 * between calls. Gift-sent and flower events from VideoRewardStore, filtered to the current suid,
 * update the current account's totals and rewardConfig, then move its entry through updateRank.
 * suid must be set before onPanelShow or any fetch, because requests and filters are keyed on it.
 */
package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.features.gift.GiftPanelListener
import com.bokecc.gift.actions.GiftBagActions
import com.bokecc.gift.actions.VideoRewardActions
import com.bokecc.gift.stores.GiftBagStore
import com.bokecc.gift.stores.VideoRewardStore
import com.bokecc.live.LiveListLoader
import com.bokecc.live.extraMap
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.ktx.ViewModelLazy
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.VideoRewardConfig
import com.ixdatia.datasdk.model.VideoRewardRank
import io.reactivex.Observable

class GiftRankPageViewModel : RxViewModel(), GiftPanelListener {
    var gifts: List<GiftModel>? = null // 当前礼物列表
    var rewardConfig: VideoRewardConfig? = null // 当前打赏配置
    private val rankList: MutableObservableList<VideoRewardRank> = MutableObservableList()
    /**
     * One holder is shared by the rank-page and gift-list actions.
     */
    private val pageAction = ActionHolder()
    /**
     * Read-only view of rankList; all changes go through the init observers and updateRank.
     */
    val rankObservable: ObservableList<VideoRewardRank> = this.rankList
    private val stateStore = LiveListLoader<Any, List<VideoRewardRank>>()
    /**
     * A BehaviorSubject, so each new subscriber of stateStream gets the latest LoadResult at once.
     */
    private val stateSubject = io.reactivex.subjects.BehaviorSubject.create<LoadResult>()
    /**
     * Last page reported by LoadResult; loadNextPage requests page + 1.
     */
    private var page = 1
    /**
     * endId of the last multi-action page, sent with every rank request and cleared by refresh.
     */
    private var uids = ""
    var suid = ""
    var anchorId = ""

    val giftListStore = LiveListLoader<Any, List<GiftModel>>()

    val videoActionStore: VideoRewardStore by ViewModelLazy(VideoRewardStore::class.java)

    private val liveActiveStore: GiftBagStore by ViewModelLazy(GiftBagStore::class.java)

    /**
     * Keeps events whose result pair starts with the current suid, so sends for other videos are
     * ignored; each subscription is handed to autoDispose.
     */
    val videoGiftStream = videoActionStore.giftSent
        .observe()
        .filter { it.result?.first == suid }
        .doOnSubscribe { autoDispose(it) }

    val liveGiftStream = videoActionStore.bagGiftSent
        .observe()
        .filter { it.result?.first == suid }
        .doOnSubscribe { autoDispose(it) }

    val flowerRankStream = videoActionStore.flowerRank
        .observe()
        .filter { it.result?.first == suid }
        .doOnSubscribe { autoDispose(it) }

    /**
     * Here the result itself is compared with suid, not the first element of a pair.
     */
    val rewardConfigStream = videoActionStore.rewardConfig
        .observe()
        .filter { it.result == suid }
        .doOnSubscribe { autoDispose(it) }

    /**
     * Unlike the streams above, not filtered by suid.
     */
    val giftBagStream = liveActiveStore.giftBagStore
        .observe()
        .doOnSubscribe { autoDispose(it) }

    /**
     * Taken from the "uids" extra of the last page and sent as the paging argument by
     * loadNextPage.
     */
    private var pagingUids: String = ""

    val stateStream: Observable<LoadResult>
        get() = stateSubject.hide()

    /**
     * The getter builds a new chain on every access.
     */
    val giftListFlow: Observable<List<GiftModel>?>
        get() = giftListStore
            .observe()
            .filter(GiftListNonEmptyFilter)
            .map(GiftListMapper)

    val giftBagListFlow: Observable<List<GiftModel>>
        get() = giftBagStream
            .filter(GiftBagValidFilter)
            .map(GiftBagListMapper)

    init {
        observe(stateStore.observe()) {
            // The result is built before rankList changes, and page is updated even for states
            // that are not multi-action.
            val result = LoadResult.fromAction(it.action, it.data, rankList)
            stateSubject.onNext(result)
            page = result.page
            if (it.isMultiAction) {
                if (!it.data.isNullOrEmpty()) {
                    if (result.isFirstPage) {
                        // A first page replaces the contents and later pages append; a null or
                        // empty page leaves the list untouched, but the cursors below still
                        // update.
                        rankList.reset(it.data)
                    } else {
                        rankList.addAll(it.data)
                    }
                }
                uids = it.endId
                // If reading the extra throws, pagingUids keeps its previous value.
                try {
                    pagingUids = it.extraMap()?.get("uids")?.toString() ?: ""
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        observe(giftListStore.observe()) {
            // Only non-empty lists overwrite gifts, so an empty response keeps the last known
            // gifts.
            if (it.isMultiAction && !it.data.isNullOrEmpty()) {
                gifts = it.data
            }
        }
        // This adds the isMultiAction check that rewardConfigStream lacks.
        observe(videoActionStore.rewardConfig.observe().filter { it.isMultiAction && it.result == suid }) {
            rewardConfig = it.data
        }
        observe(videoGiftStream.filter(VideoGiftPresentFilter)) { state ->
            val gift = state.data!!
            val account = AccountUtils.getAccount()
            // The index is -1 when the account is not ranked yet; a new entry is then built from
            // the event totals, and only updateRank can insert it.
            val index = rankList.indexOfFirst { it.uid == account.id }
            val rank = if (index >= 0) {
                rankList[index]
            } else {
                VideoRewardRank(
                    account.id,
                    account.name,
                    account.avatar,
                    gift.gift_my_rank,
                    gift.send_gold,
                    gift.send_flower
                )
            }
            // An existing entry is changed in place; if updateRank does not move it, this handler
            // sends no list notification.
            rank.gold_num = gift.send_gold
            rewardConfig?.send_gold = gift.send_gold
            rewardConfig?.gift_my_rank = gift.gift_my_rank
            updateRank(rank, index, gift.gift_my_rank)
        }
        observe(liveGiftStream.filter(LiveGiftPresentFilter)) { state ->
            val gift = state.data!!
            val account = AccountUtils.getAccount()
            val index = rankList.indexOfFirst { it.uid == account.id }
            val rank = if (index >= 0) {
                rankList[index]
            } else {
                VideoRewardRank(
                    account.id,
                    account.name,
                    account.avatar,
                    gift.gift_my_rank,
                    gift.send_gold,
                    gift.send_flower
                )
            }
            rank.gold_num = gift.send_gold
            rewardConfig?.send_gold = gift.send_gold
            rewardConfig?.gift_my_rank = gift.gift_my_rank
            updateRank(rank, index, gift.gift_my_rank)
        }
        observe(flowerRankStream.filter(FlowerRankPresentFilter)) { state ->
            val model = state.data!!
            val account = AccountUtils.getAccount()
            val index = rankList.indexOfFirst { it.uid == account.id }
            val rank = if (index >= 0) {
                rankList[index]
            } else {
                VideoRewardRank(
                    account.id,
                    account.name,
                    account.avatar ?: "",
                    model.gift_my_rank,
                    model.send_gold,
                    model.send_flower
                )
            }
            rank.flower_num = model.send_flower
            rewardConfig?.send_flower = model.send_flower
            rewardConfig?.gift_my_rank = model.gift_my_rank
            updateRank(rank, index, model.gift_my_rank)
        }
    }

    fun refresh(cached: Boolean) {
        // Both cursors are cleared, so page 1 is requested with empty uids and paging.
        uids = ""
        pagingUids = ""
        fetchRankPage(1, "", cached)
    }

    fun loadNextPage() {
        fetchRankPage(page + 1, pagingUids, false)
    }

    private fun fetchRankPage(page: Int, paging: String, cached: Boolean) {
        // Page size is 20 in both the request and the payload, and the payload also carries the
        // cached flag; responses reach the init observer through stateStore.reduce.
        ActionExecutor.create<Any, Any> {
            name = suid
            source = ApiClient.getInstance().basicService.getGiftRankList(
                suid,
                page,
                20,
                uids,
                paging
            )
            dispatcher = stateStore::reduce
            holder = pageAction
            payload = Wrapper(
                    suid,
                    page,
                    20,
                    cached
                )
        }.execute()
    }

    override fun onPanelShow() {
        if (suid.isEmpty()) {
            // Requests and stream filters depend on suid, so an unset suid fails here.
            throw IllegalArgumentException("suid is not set")
        }
        ActionExecutor.create<Any, Any> {
            name = "fetchGiftsAction${suid}"
            source = ApiClient.getInstance().basicService.fetchVideoRewardGifts(suid)
            dispatcher = giftListStore::reduce
            holder = pageAction
        }.execute()
    }

    override fun onPanelHide() {
        // Hiding the panel refetches the gift bags.
        GiftBagActions.fetchGiftBags()
    }

    /** Loads the gift list of the current suid. */
    fun loadGifts() = onPanelShow()

    /** Loads the gifts in the user's bag. */
    fun loadBagGifts() = GiftBagActions.fetchGiftBags()

    /** Loads what goes with the gift list: the bag gifts. */
    fun loadGiftExtras() = loadBagGifts()

    fun reloadSuid() {
        VideoRewardActions.refreshRewardConfig(suid)
    }

    fun clear() {

    }

    /**
     * Moves the account's entry to the 1-based targetPosition when that is ahead of its current
     * index, or inserts it when absent. Example: position 4 and target 2 give 1 < 4, so index 4 is
     * removed and the entry is reinserted at index 1. Target 0 or below, or a target at or behind
     * the current place, changes nothing.
     */
    private fun updateRank(rank: VideoRewardRank, position: Int, targetPosition: Int) {
        // position < 0: the current user is not in the list yet
        if (targetPosition > 0) {
            if (targetPosition - 1 < position || position < 0) { // 如果向前移动
                if (position > 0) {
                    rankList.removeAt(position)
                }
                // The insert happens only when index targetPosition - 1 fits in the list. Example:
                // target 12 in a list of size 5 gives 11 > 5, so nothing is inserted, but
                // notifyReset still runs.
                if (targetPosition - 1 <= rankList.size) {
                    rankList.add(targetPosition - 1, rank)
                }
                rankList.notifyReset()
            }
        }
    }
}
