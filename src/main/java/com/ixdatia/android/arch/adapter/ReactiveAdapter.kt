package com.ixdatia.android.arch.adapter

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.ixdatia.android.arch.data.ObservableList
import io.reactivex.disposables.Disposable

/**
 * RecyclerView adapter over a [ReactiveAdapter2]: header items, the delegate's list, then footer
 * items. List changes are applied as they are emitted, until the owner is destroyed.
 */
class ReactiveAdapter<T>(private val delegate: ReactiveAdapter2<T>, owner: LifecycleOwner) :
    RecyclerView.Adapter<UnbindableVH<Any?>>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int)
    }

    private val headers = ArrayList<AdapterItem<*>>()
    private val footers = ArrayList<AdapterItem<*>>()
    private val creators = HashMap<Int, (ViewGroup) -> UnbindableVH<*>>()
    private var listener: OnItemClickListener? = null
    private var subscription: Disposable? = null

    init {
        subscription = delegate.observe().subscribe { onChange(it) }
        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                subscription?.dispose()
            }
        })
    }

    private fun onChange(change: ObservableList.ListChange<T>) {
        val start = getHeaderCount() + change.index
        when (change.type) {
            ObservableList.ChangeType.ADD -> notifyItemRangeInserted(start, change.elements.size)
            ObservableList.ChangeType.REMOVE -> notifyItemRangeRemoved(start, change.elements.size)
            ObservableList.ChangeType.UPDATE -> notifyItemRangeChanged(start, change.elements.size)
            else -> notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun addHeader(index: Int, item: AdapterItem<*>) {
        headers.add(index, item)
        notifyDataSetChanged()
    }

    fun addFooter(index: Int, item: AdapterItem<*>) {
        footers.add(index, item)
        notifyDataSetChanged()
    }

    /** Takes the item out of the headers or footers it was added to. */
    fun remove(item: AdapterItem<*>) {
        if (headers.remove(item) || footers.remove(item)) {
            notifyDataSetChanged()
        }
    }

    fun getHeaderCount(): Int = headers.size

    fun getFooterCount(): Int = footers.size

    /** The number of list rows, headers and footers left out. */
    fun getDataCount(): Int = delegate.size()

    override fun getItemCount(): Int = headers.size + delegate.size() + footers.size

    override fun getItemViewType(position: Int): Int {
        val listSize = delegate.size()
        return when {
            position < headers.size -> headers[position].let { item ->
                item.getLayoutRes2().also { layout ->
                    creators[layout] = { parent -> item.createViewHolder(parent, layout) }
                }
            }
            position < headers.size + listSize -> {
                val layout = delegate.getLayoutRes(position - headers.size)
                creators[layout] = { parent -> delegate.onCreateVH(parent, layout) }
                layout
            }
            else -> footers[position - headers.size - listSize].let { item ->
                item.getLayoutRes2().also { layout ->
                    creators[layout] = { parent -> item.createViewHolder(parent, layout) }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Any?> {
        val holder = creators.getValue(viewType)(parent) as UnbindableVH<Any?>
        holder.adapter = this as ReactiveAdapter<Any?>
        return holder
    }

    override fun onBindViewHolder(holder: UnbindableVH<Any?>, position: Int) {
        val listSize = delegate.size()
        val item: Any? = when {
            position < headers.size -> headers[position].getItem()
            position < headers.size + listSize -> delegate.getData(position - headers.size)
            else -> footers[position - headers.size - listSize].getItem()
        }
        holder.bind(item)
        val clickListener = listener
        if (clickListener != null && position >= headers.size && position < headers.size + listSize) {
            holder.itemView.setOnClickListener {
                clickListener.onItemClick(it, holder, holder.adapterPosition - headers.size)
            }
        }
    }

    override fun onViewRecycled(holder: UnbindableVH<Any?>) {
        holder.unbind()
    }
}
