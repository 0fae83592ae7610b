package com.ixdatia.android.arch.adapter

import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Pairs one data item with the layout and view holder used to show it.
 */
abstract class AdapterItem<T> protected constructor(private val item: T) {

    fun getItem(): T = item

    /**
     * get this item from [UnbindableVH]'s layout id
     */
    @LayoutRes
    abstract fun getLayoutRes2(): Int

    /**
     * get this item from [UnbindableVH]
     */
    abstract fun createViewHolder(parent: ViewGroup, @LayoutRes itemTypeLayoutId: Int): UnbindableVH<T>
}
