/*
 * Declares a read-only List that also publishes its changes as an RxJava Observable of ListChange
 * events, each giving a change type, an index and the affected elements.
 */
package com.ixdatia.android.arch.data

import io.reactivex.Observable

/**
 * 支持可观察的List
 */
interface ObservableList<T> : List<T> {
    /**
     * [ObservableList]的操作类型
     */
    enum class ChangeType {
        ADD,
        REMOVE,
        CLEAR,
        UPDATE,
        RESET,
    }

    /**
     * [ObservableList]的操作事件
     */
    data class ListChange<T>(
        val type: ChangeType,
        val index: Int,
        val elements: Collection<T>) {

    }

    /**
     * @return 数据改变的被观察者
     */
    fun observe(): Observable<ListChange<T>>
}
