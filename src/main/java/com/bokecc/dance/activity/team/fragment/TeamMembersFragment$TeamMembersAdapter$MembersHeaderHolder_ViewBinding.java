/*
 * Looks up the eight views of the team header row under the given root, stores them on the holder,
 * and nulls them all again in unbind. Every lookup is required and typed, so a layout that lacks
 * an id, or holds a different view class under it, fails while the binding is built rather than
 * later when the adapter binds data. The binding keeps one holder reference, which unbind clears
 * first, so unbind succeeds only once.
 */
package com.bokecc.dance.activity.team.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TeamMembersFragment$TeamMembersAdapter$MembersHeaderHolder_ViewBinding implements Unbinder {
    private TeamMembersFragment.TeamMembersAdapter.MembersHeaderHolder holder;

    @UiThread
    public TeamMembersFragment$TeamMembersAdapter$MembersHeaderHolder_ViewBinding(
        TeamMembersFragment.TeamMembersAdapter.MembersHeaderHolder holder, View view) {
        this.holder = holder;
        // Plain R here is com.ixdatia.fitness.R. Ids written as com.bokecc.dance.R come from the
        // other module, matching the holder's annotations.
        holder.mIvTeamAvatar = Utils.findRequiredViewAsType(view,
            R.id.iv_team_avatar, "field 'mIvTeamAvatar'", ImageView.class);
        holder.tvTeamTitle = Utils.findRequiredViewAsType(view,
            com.bokecc.dance.R.id.tv_team_title, "field 'tvTeamTitle'", TextView.class);
        holder.tvTeamLocation = Utils.findRequiredViewAsType(view,
            com.bokecc.dance.R.id.tv_team_location, "field 'tvTeamLocation'", TextView.class);
        holder.mMembersCont = Utils.findRequiredViewAsType(view,
            com.bokecc.dance.R.id.tv_member_count, "field 'mMembersCont'", TextView.class);
        holder.mTeamIdentify = Utils.findRequiredViewAsType(view,
            com.bokecc.dance.R.id.tv_team_identifi, "field 'mTeamIdentify'", TextView.class);
        holder.mLlTeamRank = Utils.findRequiredViewAsType(view,
            R.id.layout_data, "field 'mLlTeamRank'", LinearLayout.class);
        holder.mLlContainer = Utils.findRequiredViewAsType(view,
            R.id.ll_header_container, "field 'mLlContainer'", LinearLayout.class);
        holder.mLlHeaderTop = Utils.findRequiredViewAsType(view,
            com.bokecc.dance.R.id.ll_header_top, "field 'mLlHeaderTop'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TeamMembersFragment.TeamMembersAdapter.MembersHeaderHolder holder = this.holder;
        // Null here means unbind already ran; the exception reports the repeated call.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        // Fields are cleared in the same order as the lookups in the constructor, so a new view
        // must be added in both places.
        holder.mIvTeamAvatar = null;
        holder.tvTeamTitle = null;
        holder.tvTeamLocation = null;
        holder.mMembersCont = null;
        holder.mTeamIdentify = null;
        holder.mLlTeamRank = null;
        holder.mLlContainer = null;
        holder.mLlHeaderTop = null;
    }
}
