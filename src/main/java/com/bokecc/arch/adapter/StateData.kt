package com.bokecc.arch.adapter

import com.ixdatia.android.arch.action.ActionAsync
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.android.arch.action.Loading
import com.ixdatia.android.arch.action.Success

data class StateData<out M, out R>(val data: R,
                                   val action: ActionAsync<M>,
                                   val endId: String = "",
                                   val msg: String = "加载成功",
                                   val ext: Any? = null,
                                   private val pageSize: Int = 0) {

    /**
     * These flags are fixed when the object is built. Only one can be true: single for Loading,
     * multi for Success, and deferred for Fail.
     */
    private val single = action is Loading

    private val multi: Boolean = action is Success

    private val deferred = action is Fail

    /**
     * This is read from actionAsync on each access.
     */
    val result: M?
        get() = action.invoke()

    // The same param, under the name some callers read it by.
    val args: M?
        get() = action.invoke()

    val isSingleAction: Boolean @JvmName("singleAction") get() = single

    val isMultiAction: Boolean @JvmName("multiAction") get() = multi

    val isDeferredAction: Boolean @JvmName("deferredAction") get() = deferred

    // The call forms callers also use: loading is the single action, success the multi, error the
    // deferred one.
    fun isSingleAction(): Boolean = single

    fun isMultiAction(): Boolean = multi

    fun isDeferredAction(): Boolean = deferred

    fun isLoading(): Boolean = single

    fun isSuccess(): Boolean = multi

    fun isError(): Boolean = deferred
}
