/*
 * Starts the gift bag actions that GiftBagStore reduces. fetchGiftBags runs the basic service's
 * gift bag request and dispatches the result under type 131072. sendNotice sends a plain string
 * under type 131073, which the store republishes on its messages stream.
 */
package com.bokecc.gift.actions

import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.store.ScopedComponent
import com.ixdatia.android.arch.action.SimpleActionExecutor
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.GiftBagModel

object GiftBagActions {

    /**
     * Fetch user gift bag
     */
    fun fetchGiftBags() {
        ActionExecutor.create<Any, BaseModel<GiftBagModel>> {
            dispatcher = { ScopedComponent.dispatch(131072, it) }
            name = "fetchGiftBagAction"
            source = ApiClient.getInstance().basicService.fetchGiftBags()
        }.execute()
    }

    /**
     * Send a notice message to the gift bag store
     */
    fun sendNotice(notice: String) {
        SimpleActionExecutor.build<String> {
            actionType(131073)
            payload(notice)
        }.send()
    }
}
