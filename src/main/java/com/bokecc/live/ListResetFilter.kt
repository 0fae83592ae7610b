/*
 * Predicate that passes only ObservableList changes whose type is RESET and drops every other
 * change type. An item that is not a ListChange throws ClassCastException.
 */
package com.bokecc.live

import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveAnchorCourse
import io.reactivex.functions.Predicate

object ListResetFilter : Predicate<Any> {

    fun isResetChange(change: ObservableList.ListChange<LiveAnchorCourse>): Boolean {
        return change.type == ObservableList.ChangeType.RESET
    }

    override fun test(change: Any): Boolean {
        return isResetChange(change as ObservableList.ListChange<LiveAnchorCourse>)
    }

}
