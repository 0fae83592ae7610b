/*
 * Keeps gift bag state. onInit maps type 131072 to the giftBagStore loader and type 131073 to an
 * inline reducer that republishes the action value through messages.
 */
package com.bokecc.gift.stores

import com.bokecc.live.LiveListLoader
import com.ixdatia.android.arch.action.Action
import com.ixdatia.android.arch.store.Reducer
import com.ixdatia.android.arch.store.ScopedComponent
import com.ixdatia.datasdk.model.GiftBagModel
import io.reactivex.subjects.PublishSubject

class GiftBagStore : ScopedComponent() {

    // Gift bag data source
    val giftBagStore = LiveListLoader<Any, GiftBagModel>()

    private val messageSubject = PublishSubject.create<String>()
    /**
     * hide() lets callers observe messages without emitting into the subject; a PublishSubject
     * gives subscribers only the notices sent after they subscribe.
     */
    val messages = messageSubject.hide()

    override fun onInit() {
        super.onInit()
        // 131072: gift bag query, 131073: notice message
        registerReducers(131072 to giftBagStore, 131073 to object : Reducer {
            override fun reduce(action: Action<*, *>) {
                messageSubject.onNext(action.value as String)
            }
        })
    }
}
