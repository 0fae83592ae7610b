/*
 * Wires the ten views of one member row onto its holder when the holder is built and releases them
 * in unbind. All lookups go through ButterKnife's required helpers: nine also check the view
 * class, while layout_small_level is taken as a plain View. unbind nulls the holder reference
 * before the fields and throws on a second call, so each binding can be released once.
 */
package com.bokecc.dance.activity.team.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TeamMembersFragment$TeamMembersAdapter$MembersHolder_ViewBinding implements Unbinder {
    private TeamMembersFragment.TeamMembersAdapter.MembersHolder holder;

    @UiThread
    public TeamMembersFragment$TeamMembersAdapter$MembersHolder_ViewBinding(
        TeamMembersFragment.TeamMembersAdapter.MembersHolder holder, View view) {
        this.holder = holder;
        // Plain R here is com.bokecc.dance.R. layout_small_level and avatar use
        // com.ixdatia.fitness.R, matching the holder's annotations.
        holder.mRlItemContainer = Utils.findRequiredViewAsType(view,
            R.id.layout_fans, "field 'mRlItemContainer'", RelativeLayout.class);
        holder.tvName = Utils.findRequiredViewAsType(view,
            R.id.tvName, "field 'tvName'", TextView.class);
        // iv_team_admin is looked up as a TextView, so the layout must hold a TextView under that
        // id or the typed lookup fails.
        holder.iv_team_admin = Utils.findRequiredViewAsType(view,
            R.id.iv_team_admin, "field 'iv_team_admin'", TextView.class);
        // This is the only lookup here without a class check, which matches the holder field's
        // plain View type.
        holder.layout_small_level = Utils.findRequiredView(view,
            com.ixdatia.fitness.R.id.layout_small_level, "field 'layout_small_level'");
        holder.ivTeamDelete = Utils.findRequiredViewAsType(view,
            R.id.ivTeamDelete, "field 'ivTeamDelete'", ImageView.class);
        holder.mSigned = Utils.findRequiredViewAsType(view,
            R.id.tv_team_sign, "field 'mSigned'", TextView.class);
        holder.mAvatar = Utils.findRequiredViewAsType(view,
            com.ixdatia.fitness.R.id.avatar, "field 'mAvatar'", ImageView.class);
        holder.mDelMember = Utils.findRequiredViewAsType(view,
            R.id.tv_remove_member, "field 'mDelMember'", TextView.class);
        holder.mRlContributeContainer = Utils.findRequiredViewAsType(view,
            R.id.rl_contribute_container, "field 'mRlContributeContainer'", RelativeLayout.class);
        holder.mTvContribute = Utils.findRequiredViewAsType(view,
            R.id.tv_contribute, "field 'mTvContribute'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TeamMembersFragment.TeamMembersAdapter.MembersHolder holder = this.holder;
        // A repeated unbind finds the cleared reference and throws.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        // Every field is nulled so the holder no longer references the row's views after unbind.
        holder.mRlItemContainer = null;
        holder.tvName = null;
        holder.iv_team_admin = null;
        holder.layout_small_level = null;
        holder.ivTeamDelete = null;
        holder.mSigned = null;
        holder.mAvatar = null;
        holder.mDelMember = null;
        holder.mRlContributeContainer = null;
        holder.mTvContribute = null;
    }
}
