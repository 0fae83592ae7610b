/*
 * Binds the four views of a member-list footer row to its holder's fields and clears them again on
 * unbind. The constructor looks up each id under the given root view through ButterKnife's
 * required-view helpers, which fail if a view is absent or, for the typed lookups, of another
 * class. unbind can succeed only once, because it drops the holder reference first.
 */
package com.bokecc.dance.activity.team.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TeamMembersFragment$TeamMembersAdapter$MembersDelHolder_ViewBinding implements Unbinder {
    private TeamMembersFragment.TeamMembersAdapter.MembersDelHolder holder;

    @UiThread
    public TeamMembersFragment$TeamMembersAdapter$MembersDelHolder_ViewBinding(TeamMembersFragment.TeamMembersAdapter.MembersDelHolder holder, View view) {
        this.holder = holder;
        holder.mRlItemView = Utils.findRequiredViewAsType(view,
            R.id.layout_fans, "field 'mRlItemView'", LinearLayout.class);
        holder.mDelMembers = Utils.findRequiredViewAsType(view,
            R.id.ll_del_members, "field 'mDelMembers'", LinearLayout.class);
        // These ids come from com.ixdatia.fitness.R while the rest come from com.bokecc.dance.R.
        // Each must match the holder's annotation.
        holder.mLineBottom = Utils.findRequiredView(view,
            com.ixdatia.fitness.R.id.line_bottom, "field 'mLineBottom'");
        holder.mLineBottomTop = Utils.findRequiredView(view,
            R.id.line_bottom_1, "field 'mLineBottomTop'");
    }

    @CallSuper
    @Override
    public void unbind() {
        TeamMembersFragment.TeamMembersAdapter.MembersDelHolder holder = this.holder;
        // A null reference means unbind already ran, so a repeated call throws instead of doing
        // nothing.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are nulled, so every later unbind reaches the
        // check above.
        this.holder = null;

        holder.mRlItemView = null;
        holder.mDelMembers = null;
        holder.mLineBottom = null;
        holder.mLineBottomTop = null;
    }
}
