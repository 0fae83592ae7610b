/*
 * Carries an article id, which stays null until it is set.
 */
package com.ixdatia.datasdk.model

data class AnswerReplyModel(
        /**文章id */
    var aid: String? = null
)
