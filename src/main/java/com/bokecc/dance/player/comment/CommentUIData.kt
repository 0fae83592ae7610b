/*
 * Holds one comment list row: an optional comment and an optional video.
 */
package com.bokecc.dance.player.comment

import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.datasdk.model.CommentModel

data class CommentUIData(val comment: CommentModel? = null, val video: TDVideoModel? = null)
