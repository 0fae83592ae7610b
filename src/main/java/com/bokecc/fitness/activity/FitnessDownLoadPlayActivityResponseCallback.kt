/*
 * Response callback whose result is ignored: success with its payload and info, and failure with
 * message and code, both do nothing.
 */
package com.bokecc.fitness.activity

import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback

/**
 * 网络请求回调
 */
class FitnessDownLoadPlayActivityResponseCallback internal constructor() : SimpleResponseCallback<Any>() {
    override fun onSuccess(t: Any?, info: ResponseCallback.ResponseInfo?) {
    }

    override fun onFailure(message: String?, code: Int) {
    }
}
