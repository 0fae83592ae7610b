/*
 * Contract for holders that bind an item at a position and later recycle it.
 */
package com.bokecc.dance.media.tinyvideo

import android.view.View

abstract class BaseViewHolder<T>(val itemView: View) {
    abstract fun bind(item: T, position: Int)
    abstract fun recycle()
}
