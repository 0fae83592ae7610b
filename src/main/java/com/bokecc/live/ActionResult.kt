/*
 * Extension readers that turn a StateData's action into a user-facing message, a numeric code and
 * the success extras. Pending and successful states give a loading text or 0, while failures are
 * told apart by exception type.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.android.arch.action.Loading
import com.ixdatia.android.arch.action.Success
import com.ixdatia.android.arch.action.Uninitialized
import java.io.EOFException

fun <M, R> StateData<M, R>.errorMessage(): String {
    return when (action) {
        is Uninitialized, is Loading -> "加载中"
        is Success -> msg ?: "操作失败"
        is Fail -> {
            when (val err = action.error) {
                is CodeErrorException, is LoginExpiredException, is DataNotFoundException -> err.message ?: "操作失败"
                is EOFException -> "操作失败"
                else -> "网络连接失败，请检查网络设置"
            }
        }
    }
}

fun <M, R> StateData<M, R>.errorCode(): Int {
    return when (action) {
        is Uninitialized, is Loading, is Success -> 0
        is Fail -> {
            // Server codes come from CodeErrorException. Login expiry is 2, matching the server
            // code ResultMapper checks. A missing item is -1, and any other error gets a fixed
            // fallback value.
            when (val err = action.error) {
                is CodeErrorException -> err.code
                is LoginExpiredException -> 2
                is DataNotFoundException -> -1
                else -> -74565
            }
        }
    }
}

fun <M, R> StateData<M, R>.extraMap(): Map<*, *>? {
    return if (action is Success) ext as? Map<*, *> else null
}
