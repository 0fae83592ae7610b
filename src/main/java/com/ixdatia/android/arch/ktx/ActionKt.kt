package com.ixdatia.android.arch.ktx

import com.ixdatia.android.arch.action.Action
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Kotlin的扩展方法
 */

/**
 * 将异步的操作打包成[Action]
 * @param dispatcher Action的分发器
 * @param index 同一操作源的操作索引
 * @param payload 自定义数据
 * @param name 操作名称
 * @param holder [Action]支持自然销毁通过[ActionHolder]持有
 */
fun <T> Single<T>.executeAsAction(dispatcher: (Action<*, *>) -> Unit,
                                  index: Int = -1,
                                  payload: Any? = null,
                                  name: String? = null,
                                  holder: ActionHolder? = null) {
    // Inside this block, bare this is the builder, and this@executeAsAction is the receiving
    // Single.
    ActionExecutor.create<Any, T> {
        // The default of -1 is passed through when the caller gives no index.
        this.index = index
        this.name = name
        this.source = this@executeAsAction
        this.payload = payload
        this.dispatcher = dispatcher
        this.holder = holder
    }.execute()
}

/**
 * 将异步的操作打包成[Action]
 * @param dispatcher Action的分发器
 * @param index 同一操作源的操作索引
 * @param payload 自定义数据
 * @param name 操作名称
 * @param holder [Action]支持自然销毁通过[ActionHolder]持有
 */
fun <T> Observable<T>.executeAsAction(dispatcher: (Action<*, *>) -> Unit,
                                      index: Int = -1,
                                      payload: Any? = null,
                                      name: String? = null,
                                      holder: ActionHolder? = null) {
    // Same builder setup as the Single overload; only the source differs.
    ActionExecutor.create<Any, T> {
        this.index = index
        this.name = name
        // The Observable itself becomes the source.
        this.source = this@executeAsAction
        this.payload = payload
        this.dispatcher = dispatcher
        this.holder = holder
    }.execute()
}
