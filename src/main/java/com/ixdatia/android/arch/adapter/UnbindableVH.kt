/*
 * Base view holder that ties Rx subscriptions to one binding: every bind clears those gathered
 * last time and calls onUnbind before onBind, which registers new ones through autoDispose or
 * addDeposit.
 */
package com.ixdatia.android.arch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class UnbindableVH<T> protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // not include header
    val currentPosition: Int
        get() = adapterPosition - (adapter?.getHeaderCount() ?: 0)

    /**
     * Not assigned in this class; while null, currentPosition equals adapterPosition and itemCount
     * is 0.
     */
    internal var adapter: ReactiveAdapter<T>? = null

    protected val context: Context = itemView.context

    private val disposables = CompositeDisposable()

    val itemCount: Int
        get() = adapter?.getItemCount() ?: 0

    protected constructor(parent: ViewGroup, @LayoutRes layoutId: Int) : this(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    fun bind(o: T) {
        // Clearing first stops subscriptions made for the previous item from touching the reused
        // view.
        unbind()
        onBind(o)
    }

    protected abstract fun onBind(item: T)

    fun unbind() {
        // clear() rather than dispose(), so the same container still accepts disposables on the
        // next bind.
        disposables.clear()
        onUnbind()
    }

    protected open fun onUnbind() {

    }

    protected fun autoDispose(disposable: Disposable) {
        addDeposit(disposable)
    }

    @JvmName("autoDisposeThis")
    protected fun Disposable.autoDispose() {
        addDeposit(this)
    }

    protected fun addDeposit(disposable: Disposable) {
        disposables.add(disposable)
    }

}
