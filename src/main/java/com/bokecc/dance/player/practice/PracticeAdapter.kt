/*
 * Supplies rows for an observable list of CommentUIData, each row inflated from item_comment2 and
 * wrapped in a CommentVH that shares one CommentExtra.
 */
package com.bokecc.dance.player.practice

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bokecc.dance.R
import com.bokecc.dance.player.comment.CommentExtra
import com.bokecc.dance.player.comment.CommentUIData
import com.bokecc.dance.player.comment.CommentVH
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList

class PracticeAdapter(private val itemList: ObservableList<CommentUIData>, private val commentExtra: CommentExtra) :
    ReactiveAdapter2<CommentUIData>(itemList) {

    /**
     * Every view type maps to the same layout.
     */
    override fun getLayoutRes(viewType: Int): Int = R.layout.item_comment2

    override fun onCreateVH(root: ViewGroup, viewType: Int): UnbindableVH<CommentUIData> {
        // The viewType value itself is passed to inflate as the layout resource id.
        val view = LayoutInflater.from(root.context)
                .inflate(viewType, root, false)
        return CommentVH(view, commentExtra)
    }
}
