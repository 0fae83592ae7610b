/*
 * Carries, in one mutable object, what a comment list needs: the observable rows it shows, the
 * listener that row actions go to, and display options such as reply text color and praise
 * animation.
 */
package com.bokecc.dance.player.comment

import com.bokecc.dance.R
import com.ixdatia.android.arch.data.MutableObservableList

data class CommentExtra(
    var list: MutableObservableList<CommentUIData>? = MutableObservableList(),
    var authorID: Int = 0,
    var action: CommentActionListener? = null,
    var isScheme: Boolean = false,
    var f_module: String? = "",
    var replyTextColor: Int = R.color.c_999999,
    var praiseAnimation: Boolean = true
)
