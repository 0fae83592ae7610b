package com.bokecc.dance.media.tinyvideo

import android.view.View

abstract class BaseViewHolder<T>(private val itemView: View) {
    public fun getItemView(): View = itemView
    abstract fun bind(item: T, position: Int)
    /**
     * Called on every bind, before the new item is stored.
     */
    abstract fun recycle()
}
