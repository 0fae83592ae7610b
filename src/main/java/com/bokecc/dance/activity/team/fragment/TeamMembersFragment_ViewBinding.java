/*
 * Assigns six views from TeamMembersFragment's layout to its fields by id, and nulls them again on
 * unbind. Three are bound as plain View. The other three are cast to RecyclerView, TextView and
 * LinearLayout. A missing view, or one of the wrong type, makes the constructor throw.
 */
package com.bokecc.dance.activity.team.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TeamMembersFragment_ViewBinding implements Unbinder {
    private TeamMembersFragment target;

    @UiThread
    public TeamMembersFragment_ViewBinding(TeamMembersFragment target, View source) {
        this.target = target;

        // The recycler view id comes from one R class and the other ids from another, but all six
        // must resolve to views inside the same root passed here.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mMemberContainer = Utils.findRequiredView(source, com.bokecc.dance.R.id.rl_member_container, "field 'mMemberContainer'");
        target.mActiveCondition = Utils.findRequiredView(source, com.bokecc.dance.R.id.rl_active_condition, "field 'mActiveCondition'");
        target.mActiveStatus = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_team_active_status, "field 'mActiveStatus'", TextView.class);
        target.mLlDelMemberContainer = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_multi_del_member, "field 'mLlDelMemberContainer'");
        target.mLlDelMember = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_del_members, "field 'mLlDelMember'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TeamMembersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before nulling the fields means only the first unbind succeeds, and any
        // later call throws.
        this.target = null;

        target.mRecyclerView = null;
        target.mMemberContainer = null;
        target.mActiveCondition = null;
        target.mActiveStatus = null;
        target.mLlDelMemberContainer = null;
        target.mLlDelMember = null;
    }
}
