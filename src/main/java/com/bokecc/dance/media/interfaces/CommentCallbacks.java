/*
 * Callbacks for reporting a praised row's adapter position and a newly added comment, with a flag
 * for automatic adds.
 */
package com.bokecc.dance.media.interfaces;

import com.bokecc.dance.models.Comment;

public interface CommentCallbacks {
    interface OnPositionListener {
        void onPosition(int adapterPosition);
    }

    interface OnCommentAddListener {
        void onCommentAdded(Comment comment, boolean auto);
    }
}
