/*
 * Wraps an ObservableList so list views can subscribe to its changes and read its size and items
 * by index, while subclasses supply each layout and view holder.
 */
package com.ixdatia.android.arch.adapter

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ixdatia.android.arch.data.ObservableList
import io.reactivex.Observable

abstract class ReactiveAdapter2<T>(internal val dataList: ObservableList<T>) {

    fun observe(): Observable<ObservableList.ListChange<T>> = dataList.observe()

    fun size(): Int = dataList.size

    fun getData(i: Int): T = dataList.get(i)

    @LayoutRes
    abstract fun getLayoutRes(itemType: Int): Int

    abstract fun onCreateVH(parent: ViewGroup, @LayoutRes layoutId: Int): UnbindableVH<T>

}
