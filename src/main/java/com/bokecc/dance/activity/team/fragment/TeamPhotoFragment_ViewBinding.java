/*
 * Binds TeamPhotoFragment's recyclerView field to the required view with id recycler_view in the
 * source layout, and unbind sets that field back to null so the fragment stops holding the view.
 */
package com.bokecc.dance.activity.team.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TeamPhotoFragment_ViewBinding implements Unbinder {
    private TeamPhotoFragment target;

    @UiThread
    public TeamPhotoFragment_ViewBinding(TeamPhotoFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamPhotoFragment target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
