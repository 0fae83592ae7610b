/*
 * Drives the footer row of a paged list. Each LoadResult from the loader stream sets the footer's
 * spinner and text and updates hasMore. The scroll listener added at construction reads hasMore to
 * decide whether reaching the bottom calls onLoadMore. Because hasMore starts true, a scroll to
 * the bottom before any result arrives already requests a load. No-more or empty results stop
 * further requests, and a later loading or success result enables them again.
 */
package com.bokecc.fitness.view

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.dance.R
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.com_fit_loadmore.view.*

class FitnessLoadMoreDelegate(loader: Observable<LoadResult>,
                              view: RecyclerView? = null,
                              onLoadMore: (() -> Unit)? = null) :
    AdapterItem<Observable<LoadResult>>(loader) {

    // Shared by the scroll listener and the holder's subscriber, which is the only code that
    // changes it.
    private var hasMore = true

    init {
        // The listener is attached only when a RecyclerView is passed in; without one, onLoadMore
        // is never called from here.
        view?.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                if (hasMore) onLoadMore?.invoke()
            }
        })
    }

    override fun getLayoutRes2() = R.layout.com_fit_loadmore

    override fun createViewHolder(itemView: ViewGroup, viewType: Int): UnbindableVH<Observable<LoadResult>> {
        // The view type passed in is handed to VH as its layout resource.
        return VH(itemView, viewType)
    }

    inner class VH(itemView: ViewGroup, @LayoutRes layoutRes: Int)  : UnbindableVH<Observable<LoadResult>>(itemView,
        layoutRes), LayoutContainer {
        override val containerView: View?
            get() = itemView

        override fun onBind(t: Observable<LoadResult>) {
            bindData(t)
        }

        @SuppressLint("SetTextI18n")
        protected fun bindData(loader: Observable<LoadResult>) {
            // autoDispose ties the subscription to the holder. Each result first hides both views,
            // and then the first flag that matches, checked in this order, decides what is shown.
            autoDispose(loader.subscribe { loadResult ->
                itemView.progressBar1.visibility = View.GONE
                itemView.tvLoadingMore.visibility = View.GONE
                // "No more" and "empty" give the same footer and both stop scroll-triggered loads.
                if (loadResult.isNoMore) {
                    hasMore = false
                    itemView.progressBar1.visibility = View.GONE
                    itemView.tvLoadingMore.visibility = View.VISIBLE
                    itemView.tvLoadingMore.text = "没有更多了哦~"
                } else if (loadResult.isEmpty) {
                    hasMore = false
                    itemView.progressBar1.visibility = View.GONE
                    itemView.tvLoadingMore.visibility = View.VISIBLE
                    itemView.tvLoadingMore.text = "没有更多了哦~"
                } else if (loadResult.isLoading) {
                    hasMore = true
                    itemView.tvLoadingMore.text = context.getText(R.string.loading_text)
                    // Loading the first page keeps the footer hidden; later pages show the spinner
                    // with the loading text.
                    if (!loadResult.isFirstPage) {
                        itemView.progressBar1.visibility = View.VISIBLE
                        itemView.tvLoadingMore.visibility = View.VISIBLE
                    } else {
                        itemView.progressBar1.visibility = View.GONE
                        itemView.tvLoadingMore.visibility = View.GONE
                    }
                } else if (loadResult.isSuccess) {
                    itemView.progressBar1.visibility = View.GONE
                    itemView.tvLoadingMore.visibility = View.GONE
                    itemView.tvLoadingMore.text = "加载成功"
                    hasMore = true
                } else if (loadResult.isError) {
                    // A first-page error leaves both views hidden from the reset above, and an
                    // error never changes hasMore.
                    if (!loadResult.isFirstPage) {
                        itemView.progressBar1.visibility = View.GONE
                        itemView.tvLoadingMore.visibility = View.VISIBLE
                        itemView.tvLoadingMore.text = "加载失败"
                    }
                }
            })
        }
    }
}
