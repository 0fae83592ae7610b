package com.bokecc.basic.rpc

/**
 * 请求结果回调
 */
interface ResponseCallback<T> {
    @Throws(Exception::class)
    fun onSuccess(data: T?, info: ResponseInfo?)

    @Throws(Exception::class)
    fun onFailure(message: String?, code: Int)

    /**
     * Extra response details for onSuccess; code and pageSize default to 0 and the other fields to
     * null.
     */
    class ResponseInfo {
        var message: String? = null
        var tag: String? = null
        var code: Int = 0
        var data: String? = null
        var pageSize: Int = 0
        var endId: String? = null
    }
}
