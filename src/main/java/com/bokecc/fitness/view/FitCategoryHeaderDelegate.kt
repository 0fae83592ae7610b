/*
 * Supplies the header row of the category list. The delegate carries an Observable of FdVideoModel
 * as its item data and inflates the header layout. When the row is bound, it passes that stream to
 * a private view holder.
 */
package com.bokecc.fitness.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.R
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.FdVideoModel
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer

class FitCategoryHeaderDelegate(data: Observable<FdVideoModel>) : AdapterItem<Observable<FdVideoModel>>(data) {

    override fun getLayoutRes2(): Int {
        return R.layout.fragment_fit_category_list_header
    }

    override fun createViewHolder(parent: ViewGroup, layoutRes: Int): UnbindableVH<Observable<FdVideoModel>> {
        // attachToRoot is false: the RecyclerView attaches the row itself, and the parent is used
        // only for layout params.
        return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
    }

    private class HeaderViewHolder(private val headerView: View) : UnbindableVH<Observable<FdVideoModel>>(headerView), LayoutContainer {

        /**
         * Returning the inflated header lets LayoutContainer-based synthetic view lookups resolve
         * inside this row.
         */
        override val containerView: View?
            get() = headerView

        override fun onBind(t: Observable<FdVideoModel>) {
            bindData(t)
        }

        @SuppressLint("CheckResult", "SetTextI18n")
        protected fun bindData(data: Observable<FdVideoModel>) {

        }
    }
}
