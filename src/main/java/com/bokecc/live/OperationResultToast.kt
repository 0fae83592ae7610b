/*
 * Consumes StateData results and shows a toast. It shows the fixed success text when isMultiAction
 * is set, shows errorMessage() when only isDeferredAction is set, and shows nothing when neither
 * flag holds. An item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.ToastUtil
import io.reactivex.functions.Consumer

object OperationResultToast : Consumer<Any> {

    fun showOperationResult(result: StateData<Any, Any>) {
        if (result.isMultiAction) {
            val msg = "操作成功"
            ToastUtil.getInstance().showToast5(msg)
        } else if (result.isDeferredAction) {
            val msg = result.errorMessage()
            ToastUtil.getInstance().showToast5(msg)
        }
    }

    override fun accept(result: Any) {
        showOperationResult(result as StateData<Any, Any>)
    }

}
