/*
 * Holds the gift list for the panel and loads it from queryGiftInventory. getData either replaces
 * the list (isRefresh) or appends to it, and observers see each change through the ObservableList
 * returned by observableList().
 */
package com.bokecc.live.view

import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.GiftSendList

class GiftListVM : RxViewModel() {
    private val observableList = MutableObservableList<GiftSendList>()
    fun observableList(): ObservableList<GiftSendList> = observableList
    fun getData(seatId: String,isRefresh:Boolean) {
        // An empty seatId sends no request and leaves the list unchanged.
        if (seatId.isNotEmpty()) {
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().queryGiftInventory(seatId),object : SimpleResponseCallback<ArrayList<GiftSendList>>() {
                override fun onSuccess(list: ArrayList<GiftSendList>?, info: ResponseCallback.ResponseInfo?) {
                    if (list != null && list.isNotEmpty()) {
                        if (isRefresh) {
                            observableList.reset(list)
                        }else{
                            observableList.addAll(list)
                        }
                    } else {
                        observableList.clear()
                    }
                }

                override fun onFailure(message: String?, code: Int) {
                    // A failed append keeps the existing items; only a failed refresh empties the
                    // list.
                    if (isRefresh) {
                        observableList.clear()
                    }
                }

            })
        }

    }
}
