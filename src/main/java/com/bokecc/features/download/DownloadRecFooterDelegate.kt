/*
 * Footer row for the download list adapter. Its view holder hides the spinner in com_rv_loading
 * and shows tvLoadingMore with a fixed end-of-list text whenever it is bound.
 */
package com.bokecc.features.download

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.bokecc.dance.R
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.com_rv_loading.*
import kotlinx.android.synthetic.main.com_rv_loading.view.*

class DownloadRecFooterDelegate(itemRes: Int) : AdapterItem<Int>(itemRes) {
    override fun getLayoutRes2(): Int {
        return R.layout.com_rv_loading
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Int> {
        // viewType is passed in VH's resId position.
        return VH(parent, viewType)
    }

    inner class VH(parent: ViewGroup, @LayoutRes resId: Int) : UnbindableVH<Int>(parent, resId), LayoutContainer {
        override fun onBind(next: Int) {
            showEndOfList(next)
        }

        protected fun showEndOfList(totalItemCount: Int) {
            // The explicit itemView lookups and the bare tvLoadingMore access below resolve views
            // from the same itemView.
            itemView.progressBar1.visibility = View.GONE
            itemView.tvLoadingMore.visibility = View.VISIBLE
            tvLoadingMore.text = "已经到底啦"
        }

        /**
         * Returning itemView here is what lets the bare synthetic view access in showEndOfList
         * resolve inside this holder.
         */
        override val containerView: View
            get() = itemView
    }
}
