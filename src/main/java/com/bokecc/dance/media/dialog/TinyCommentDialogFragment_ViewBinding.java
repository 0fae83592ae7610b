/*
 * Binds the four annotated view fields of a TinyCommentDialogFragment to views looked up by id in
 * the inflated layout, and clears them again on unbind. The fragment gets it through
 * ButterKnife.bind and calls unbind in onDestroy.
 */
package com.bokecc.dance.media.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.BoldTextView;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;

public class TinyCommentDialogFragment_ViewBinding implements Unbinder {
    private TinyCommentDialogFragment target;

    @UiThread
    public TinyCommentDialogFragment_ViewBinding(TinyCommentDialogFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or wrong view type fails here with the field
        // named in the message.
        target.recyclerMediaComment = Utils.findRequiredViewAsType(source, R.id.recycler_tiny_comment, "field 'recyclerMediaComment'", TDRecyclerView.class);
        target.vCommentTopline = Utils.findRequiredView(source, R.id.v_comment_topline, "field 'vCommentTopline'");
        target.tvTinyCommentNum = Utils.findRequiredViewAsType(source, R.id.tv_tiny_comment_num, "field 'tvTinyCommentNum'", BoldTextView.class);
        target.ivTinyCommentClose = Utils.findRequiredViewAsType(source, R.id.iv_tiny_comment_close, "field 'ivTinyCommentClose'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TinyCommentDialogFragment target = this.target;
        // A second unbind finds target already null and throws, so unbind must run once per
        // binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerMediaComment = null;
        target.vCommentTopline = null;
        target.tvTinyCommentNum = null;
        target.ivTinyCommentClose = null;
    }
}
