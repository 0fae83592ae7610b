/*
 * Starts video reward actions, each through an ActionExecutor whose dispatcher passes the result
 * to ScopedComponent.dispatch with a type number. VideoRewardStore.bindReducers maps these types
 * to its sources: 0 to flowerRank, 1 to giftSent, 3 to bagGiftSent and 2 to rewardConfig. The
 * payload of each action has the key type of the source it reaches, such as a vid and count pair
 * for flowers. setRewardConfig is the only action that sends no request to the server.
 */
package com.bokecc.gift.actions

import com.bokecc.gift.stores.VideoRewardStore
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.store.ScopedComponent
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
     * Lazily obtained store; only setRewardConfig reads it, for its rewardConfig reducer.
     */
    private val videoActionStore: VideoRewardStore by ViewModelLazy(VideoRewardStore::class.java)

    /**
     * Binds store as the one the actions below dispatch to.
     */
    fun storeOf(store: VideoRewardStore) {
        // Only registers the given store's four reducers, which is the same call
        // VideoRewardStore.onInit makes.
        store.bindReducers()
    }

    /**
     * Send flowers to video by vid
     */
    fun sendFlower(vid: String, count: Int) {
        ActionExecutor.create<Any, BaseModel<VideoFlowerRankModel>> {
            dispatcher = { ScopedComponent.dispatch(0, it) }
            // The vid is part of the name, so actions for different videos get distinct names.
            name = "sendFlower$vid"
            source = ApiClient.getInstance().basicService.sendFlower2Video(vid, count.toString())
            payload = vid to count
        }.execute()
    }

    /**
     * Send a gift to video by vid
     */
    fun sendGift(vid: String, giftId: String) {
        ActionExecutor.create<Any, BaseModel<VideoRewardGift>> {
            dispatcher = { ScopedComponent.dispatch(1, it) }
            name = "sendGift$vid$giftId"
            source = ApiClient.getInstance().basicService.sendVideoGift(vid, giftId)
            payload = vid to giftId
        }.execute()
    }

    /**
     * Send a gift from backpack to video by vid
     */
    fun sendBagGift(vid: String, giftId: String) {
        ActionExecutor.create<Any, BaseModel<VideoRewardGift>> {
            dispatcher = { ScopedComponent.dispatch(3, it) }
            name = "sendBagGift$vid$giftId"
            source = ApiClient.getInstance().liveApi.sendVideoBagGift(vid, giftId)
            payload = vid to giftId
        }.execute()
    }

    /**
     * Requests the reward config for vid and dispatches it under type 2, the rewardConfig source,
     * with vid as payload.
     */
    fun refreshRewardConfig(vid: String) {
        ActionExecutor.create<Any, BaseModel<VideoRewardConfig>> {
            dispatcher = { ScopedComponent.dispatch(2, it) }
            name = "refreshGiftConfig$vid"
            source = ApiClient.getInstance().basicService.videoRewardConfig(vid)
            payload = vid
        }.execute()
    }

    /**
     * Feed an already known config straight into the store's reward config
     */
    fun setRewardConfig(vid: String, config: VideoRewardConfig) {
        ActionExecutor.create<Any, BaseModel<VideoRewardConfig>> {
            dispatcher = { ScopedComponent.dispatch(2, it) }
            source = (
                Single.fromCallable(Callable {
                    BaseModel<VideoRewardConfig>().apply {
                        code = 0
                        datas = config
                    }
                })
            )
            dispatcher = videoActionStore.rewardConfig::reduce
            payload = vid
        }.execute()
    }
}
