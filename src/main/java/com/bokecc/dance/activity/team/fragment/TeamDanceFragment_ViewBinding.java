/*
 * Assigns the fragment's recyclerView field from the recycler_view view in the given root,
 * throwing if it is missing or not a RecyclerView. unbind nulls that field and the stored target.
 */
package com.bokecc.dance.activity.team.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TeamDanceFragment_ViewBinding implements Unbinder {
    private TeamDanceFragment target;

    @UiThread
    public TeamDanceFragment_ViewBinding(TeamDanceFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TeamDanceFragment target = this.target;
        // The first unbind clears target, so any further call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
