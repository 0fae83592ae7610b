/*
 * Declares what a comment area offers the player screen. The host feeds in a video and log data,
 * pulls further pages with loadNextPage, and pushes in user actions such as reply, praise and
 * @-mention results. Results come back through three listener types: loaded pages, per-row count
 * changes and newly posted comments. release ends its use.
 */
package com.bokecc.dance.player.callbacks;

import android.content.Intent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.liblog.video.ExposureData;

import java.util.List;

public interface CommentView {

    public interface CommentsLoadedListener {
        /**
         * hasMore tells the host whether another loadNextPage call can return more comments.
         */
        void onCommentsLoaded(List<Comment> comments, boolean hasMore);
    };

    public interface CommentCountListener {
        /**
         * index is the row position whose count changed, so the host can refresh only that row.
         */
        void onCountChanged(int index);
    };

    public interface CommentAddedListener {
        /**
         * In CommentPresenter, asMine is true for a new top-level comment and false for a reply.
         */
        void onCommentAdded(Comment comment, boolean asMine);
    }

    public void setVideo(TDVideoModel video);

    public void setLogInfo(ExposureData logInfo);

    public void setCommentType(int type);

    public void loadNextPage();

    public void setLoadedListener(CommentView.CommentsLoadedListener listener);

    public void setCommentNumClickListener(View.OnClickListener listener);

    public void setCommentAddedListener(CommentView.CommentAddedListener listener);

    public void setCommentCountListener(CommentView.CommentCountListener listener);

    public void setCommentCount(String extraMsg);

    public void replyTo(Comment comment);

    public void praiseComment(Comment comment, int index, LottieAnimationView animationView);

    public void setReplyClickListener(View.OnClickListener listener);

    /**
     * Takes the result Intent of the @-fans picker; CommentPresenter reopens the input dialog even
     * when it is null.
     */
    public void setAtUsers(Intent data);

    public void release();
}
