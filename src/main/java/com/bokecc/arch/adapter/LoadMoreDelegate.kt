/*
 * A RecyclerView footer item that shows a stream of LoadResult states as a spinner and status
 * text, and decides when the next page may be requested. The scroll listener added in init calls
 * onLoadMore at the bottom of the list only while canLoadMore is true. The view holder's
 * subscription sets that flag as each state arrives. So scrolling does nothing until a loading or
 * success state turns the flag on, and nothing after a no-more or empty state turns it off.
 */
package com.bokecc.arch.adapter

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.dance.R
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.com_loadmore.view.*

class LoadMoreDelegate(states: Observable<LoadResult>,
                       view: RecyclerView? = null,
                       onLoadMore: (() -> Unit)? = null) : AdapterItem<Observable<LoadResult>>(states) {

    // Shared by the scroll listener and every bound holder. It starts false, so bottom scrolls are
    // ignored until a loading or success state arrives.
    private var canLoadMore = false

    init {
        // If no RecyclerView is passed, no listener is added and onLoadMore is never invoked from
        // here.
        view?.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                if (canLoadMore) {
                    onLoadMore?.invoke()
                }
            }
        })
    }

    override fun createViewHolder(group: ViewGroup, viewType: Int): UnbindableVH<Observable<LoadResult>> {
        return VH(group, viewType)
    }

    override fun getLayoutRes2(): Int = R.layout.com_loadmore

    inner class VH(group: ViewGroup, @LayoutRes layoutRes: Int) : UnbindableVH<Observable<LoadResult>>(group, layoutRes), LayoutContainer {

        override fun onBind(item: Observable<LoadResult>) {
            // Each bind subscribes to the item's stream again, and the subscription is handed to
            // autoDispose.
            subscribeState(item)
        }

        protected fun subscribeState(states: Observable<LoadResult>) {
            autoDispose(states.subscribe(object : Consumer<LoadResult> {
                override fun accept(t: LoadResult) {
                    render(t)
                }

                fun render(state: LoadResult) {
                    // Both views are hidden first. States that set nothing leave the footer blank:
                    // empty, uninitialized, and error on the first page.
                    itemView.progressBar1.visibility = View.GONE
                    itemView.tvLoadingMore.visibility = View.GONE
                    if (state.isNoMore) {
                        canLoadMore = false
                        itemView.progressBar1.visibility = View.GONE
                        itemView.tvLoadingMore.visibility = View.VISIBLE
                        itemView.tvLoadingMore.text = "没有更多了哦~"
                    } else if (state.isEmpty) {
                        canLoadMore = false
                    } else if (state.isLoading) {
                        // Loading sets the flag to true, so another bottom scroll while a page is
                        // still loading can call onLoadMore again.
                        canLoadMore = true
                        itemView.tvLoadingMore.text = context.getText(R.string.loading_text)
                        if (!state.isFirstPage) {
                            itemView.progressBar1.visibility = View.VISIBLE
                            itemView.tvLoadingMore.visibility = View.VISIBLE
                        } else {
                            // 第一页加载，不需要显示加载更多
                            itemView.progressBar1.visibility = View.GONE
                            itemView.tvLoadingMore.visibility = View.GONE
                        }
                    } else if (state.isSuccess) {
                        itemView.progressBar1.visibility = View.GONE
                        itemView.tvLoadingMore.visibility = View.VISIBLE
                        itemView.tvLoadingMore.text = "加载成功"
                        canLoadMore = true
                    } else if (state.isError) {
                        // Error leaves canLoadMore unchanged, so it keeps whatever the previous
                        // state set.
                        if (!state.isFirstPage) {
                            itemView.progressBar1.visibility = View.GONE
                            itemView.tvLoadingMore.visibility = View.VISIBLE
                            itemView.tvLoadingMore.text = "加载失败"
                        }
                    }
                }
            }))
        }

        override val containerView: View?
            get() = itemView
    }
}
