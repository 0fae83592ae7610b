package com.bokecc.gift.actions

import com.bokecc.gift.stores.VideoRewardStore
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.ktx.ViewModelLazy
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.VideoFlowerRankModel
import com.ixdatia.datasdk.model.VideoRewardConfig
import com.ixdatia.datasdk.model.VideoRewardGift
import io.reactivex.Single
import java.util.concurrent.Callable

object VideoRewardActions {

    /**
     * Resolved lazily, so the store is looked up only when setRewardConfig first runs.
     */
    private val videoActionStore: VideoRewardStore by ViewModelLazy(VideoRewardStore::class.java)

    /**
     * Send flowers to video by vid
     */
    fun sendFlower(vid: String, count: Int) {
        ActionExecutor.create<Any, BaseModel<VideoFlowerRankModel>> {
            // The type numbers 0 to 3 must match the keys in VideoRewardStore.registerReducers: 0
            // flowerRank, 1 giftSent, 2 rewardConfig, 3 bagGiftSent.
            type(0)
            id("sendFlower$vid")
            action(ApiClient.getInstance().basicService.sendFlower2Video(vid, count.toString()))
            // The Pair must stay Pair<String, Int>, the parameter type of flowerRank.
            params(vid to count)
        }.dispatch()
    }

    /**
     * Send a gift to video by vid
     */
    fun sendGift(vid: String, giftId: String) {
        ActionExecutor.create<Any, BaseModel<VideoRewardGift>> {
            type(1)
            id("sendGift$vid$giftId")
            action(ApiClient.getInstance().basicService.sendVideoGift(vid, giftId))
            params(vid to giftId)
        }.dispatch()
    }

    /**
     * Send a gift from backpack to video by vid
     */
    fun sendBagGift(vid: String, giftId: String) {
        ActionExecutor.create<Any, BaseModel<VideoRewardGift>> {
            type(3)
            id("sendBagGift$vid$giftId")
            action(ApiClient.getInstance().liveApi.sendVideoBagGift(vid, giftId))
            params(vid to giftId)
        }.dispatch()
    }

    /**
     * Re-requests the reward config for vid, and the result lands in rewardConfig.
     */
    fun refreshRewardConfig(vid: String) {
        ActionExecutor.create<Any, BaseModel<VideoRewardConfig>> {
            type(2)
            id("refreshGiftConfig$vid")
            action(ApiClient.getInstance().basicService.videoRewardConfig(vid))
            params(vid)
        }.dispatch()
    }

    /**
     * Feed an already known config straight into the store's reward config
     */
    fun setRewardConfig(vid: String, config: VideoRewardConfig) {
        ActionExecutor.create<Any, BaseModel<VideoRewardConfig>> {
            type(2)
            // Wraps the given config in a BaseModel so it follows the same path as a fetched one
            // without a request.
            action(
                Single.fromCallable(Callable {
                    BaseModel<VideoRewardConfig>().apply {
                        code = 0
                        datas = config
                    }
                })
            )
            // Names the rewardConfig reducer directly, besides using type 2.
            reducer(videoActionStore.rewardConfig)
            // A plain String, matching rewardConfig's parameter type.
            params(vid)
        }.dispatch()
    }
}
