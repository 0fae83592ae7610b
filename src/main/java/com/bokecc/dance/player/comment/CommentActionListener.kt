/*
 * Callback contract reporting that a video's comment list and comment count changed.
 */
package com.bokecc.dance.player.comment

/**
 * 评论操作的监听器
 */
interface CommentActionListener {

    /**
     * 评论列表变更
     */
    fun onCommentChanged(
            vid: Int,
            listActionListener: CommentUIData,
            commentNum: Int)

    companion object
}
