package com.bokecc.arch.adapter

import com.ixdatia.android.arch.action.ActionAsync
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.android.arch.action.Loading
import com.ixdatia.android.arch.action.Success

data class StateData<out M, out R>(val data: R,
                                   val actionAsync: ActionAsync<M>,
                                   val endId: String = "",
                                   val msg: String = "加载成功",
                                   val ext: Any? = null,
                                   private val pageSize: Int = 0) {

    /**
     * These flags are fixed when the object is built. Only one can be true: single for Loading,
     * multi for Success, and deferred for Fail.
     */
    private val single = actionAsync is Loading

    private val multi: Boolean = actionAsync is Success

    private val deferred = actionAsync is Fail

    /**
     * This is read from actionAsync on each access.
     */
    val result: M?
        get() = actionAsync.invoke()

    val isSingleAction: Boolean get() = single

    val isMultiAction: Boolean get() = multi

    val isDeferredAction: Boolean get() = deferred
}
