/*
 * Adds optional hooks for failure with a response, invalid login and pre-execution; each does
 * nothing unless a subclass overrides it.
 */
package com.bokecc.basic.rpc

/**
 * 请求结果回调，附加回调默认不做处理
 */
abstract class SimpleResponseCallback<T> : ResponseCallback<T> {

    open fun onFailureWithResponse(message: String, code: Int, response: T) {
    }

    @Throws(Exception::class)
    open fun onLoginInvalid(message: String, code: Int) {
    }

    @Throws(Exception::class)
    open fun onPreExecute() {}
}
