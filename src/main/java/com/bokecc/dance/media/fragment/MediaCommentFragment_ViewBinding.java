/*
 * Assigns MediaCommentFragment's three view fields from views found by id under the given root,
 * failing with the quoted field name if a view is missing or has the wrong type. Unbinding later
 * nulls those fields again.
 */
package com.bokecc.dance.media.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;

/**
 * @ClassName MediaCommentFragment_ViewBinding
 */
public class MediaCommentFragment_ViewBinding implements Unbinder {
    private MediaCommentFragment target;

    @UiThread
    public MediaCommentFragment_ViewBinding(MediaCommentFragment target, View source) {
        this.target = target;

        target.recyclerMediaComment = Utils.findRequiredViewAsType(source, R.id.recycler_media_comment, "field 'recyclerMediaComment'", TDRecyclerView.class);
        target.llNoComment = Utils.findRequiredViewAsType(source, R.id.ll_nocomment, "field 'llNoComment'", LinearLayout.class);
        target.srlContainer = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.srl_container, "field 'srlContainer'", SmartPullableLayout.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        MediaCommentFragment target = this.target;
        // A second unbind throws here, which is why the fragment wraps the call in a try-catch.
        // target is nulled first so the binder keeps no reference to the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerMediaComment = null;
        target.llNoComment = null;
        target.srlContainer = null;

    }
}
