/*
 * Binds the views of a team space screen to fields of a TeamSpaceFragment and later clears them,
 * following ButterKnife's Unbinder contract. The constructor looks up each view by id inside the
 * given root view and assigns it to the matching fragment field. unbind() then sets every one of
 * those fields back to null. The fragment reference held here is the only state: the constructor
 * sets it and the first unbind clears it, so a second unbind throws. A field added for binding
 * needs a line in both places, or it stays unbound or keeps its view after unbind.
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

import com.bokecc.dance.R;
import com.bokecc.dance.views.scrollLayout.ScrollLayout;

public class TeamSpaceFragment_ViewBinding implements Unbinder {
    /**
     * Target whose fields are filled and cleared; it becomes null on unbind, and that null is how
     * a repeated unbind is detected.
     */
    private TeamSpaceFragment fragment;

    /**
     * Must run on the UI thread. Each findRequired call throws if the id is not found under the
     * given view, and the message names the field from its description string. The AsType variants
     * also throw when the found view is not of the given class. A layout that drops or retypes one
     * of these ids therefore fails at binding time instead of leaving a null field.
     */
    @UiThread
    public TeamSpaceFragment_ViewBinding(TeamSpaceFragment teamSpaceFragment, View view) {
        this.fragment = teamSpaceFragment;
        teamSpaceFragment.scrollLayout = (ScrollLayout) Utils.findRequiredViewAsType(view, R.id.scrollLayout, "field 'scrollLayout'", ScrollLayout.class);
        teamSpaceFragment.mTvTeamDance = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_dance, "field 'mTvTeamDance'", TextView.class);
        teamSpaceFragment.mLlTeamPhoto = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.ll_team_photo, "field 'mLlTeamPhoto'", LinearLayout.class);
        teamSpaceFragment.mLlTeamDance = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.ll_team_dance, "field 'mLlTeamDance'", LinearLayout.class);
        // Fields bound with plain findRequiredView are typed as View, so no cast is applied.
        teamSpaceFragment.mVDanceLine = Utils.findRequiredView(view, R.id.v_dance_line, "field 'mVDanceLine'");
        teamSpaceFragment.mTvWeekActive = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_liveness, "field 'mTvWeekActive'", TextView.class);
        teamSpaceFragment.mTvTeamRank = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_ranking, "field 'mTvTeamRank'", TextView.class);
        teamSpaceFragment.tvReach5 = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_reach5, "field 'tvReach5'", TextView.class);
        teamSpaceFragment.tvHeaderUploadPhoto = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_header_upload_photo, "field 'tvHeaderUploadPhoto'", TextView.class);
        teamSpaceFragment.mTvTeamPhoto = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_photo, "field 'mTvTeamPhoto'", TextView.class);
        teamSpaceFragment.mVPhotoLine = Utils.findRequiredView(view, R.id.v_photo_line, "field 'mVPhotoLine'");
        teamSpaceFragment.header = Utils.findRequiredView(view, R.id.ll_header_view, "field 'header'");
        teamSpaceFragment.emptyTeamSpace = Utils.findRequiredView(view, R.id.empty_team_space, "field 'emptyTeamSpace'");
        teamSpaceFragment.ivTeamRankingMore = (ImageView) Utils.findRequiredViewAsType(view, R.id.iv_team_ranking_more, "field 'ivTeamRankingMore'", ImageView.class);
        teamSpaceFragment.mSpaceTab = Utils.findRequiredView(view, R.id.ll_space_tab, "field 'mSpaceTab'");
        // This id and the avatar id below come from com.ixdatia.fitness.R rather than the imported
        // com.bokecc.dance.R; both must still be present in the inflated layout.
        teamSpaceFragment.mSpaceContainer = Utils.findRequiredView(view, com.ixdatia.fitness.R.id.fl_container, "field 'mSpaceContainer'");
        teamSpaceFragment.mTvActiveCondition = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_active_text, "field 'mTvActiveCondition'", TextView.class);
        teamSpaceFragment.mLlCityRank = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.layout_city_rank, "field 'mLlCityRank'", LinearLayout.class);
        teamSpaceFragment.mIvTeamAvatar = (ImageView) Utils.findRequiredViewAsType(view, com.ixdatia.fitness.R.id.iv_team_avatar, "field 'mIvTeamAvatar'", ImageView.class);
        teamSpaceFragment.tvTeamTitle = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_title, "field 'tvTeamTitle'", TextView.class);
        teamSpaceFragment.tvTeamLocation = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_location, "field 'tvTeamLocation'", TextView.class);
        teamSpaceFragment.mTeamIdentify = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_team_identifi, "field 'mTeamIdentify'", TextView.class);
        teamSpaceFragment.mRlActiveConditaion = Utils.findRequiredView(view, R.id.rl_active_condition, "field 'mRlActiveConditaion'");
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamSpaceFragment teamSpaceFragment = this.fragment;
        if (teamSpaceFragment != null) {
            this.fragment = null;
            teamSpaceFragment.scrollLayout = null;
            teamSpaceFragment.mTvTeamDance = null;
            teamSpaceFragment.mLlTeamPhoto = null;
            teamSpaceFragment.mLlTeamDance = null;
            teamSpaceFragment.mVDanceLine = null;
            teamSpaceFragment.mTvWeekActive = null;
            teamSpaceFragment.mTvTeamRank = null;
            teamSpaceFragment.tvReach5 = null;
            teamSpaceFragment.tvHeaderUploadPhoto = null;
            teamSpaceFragment.mTvTeamPhoto = null;
            teamSpaceFragment.mVPhotoLine = null;
            teamSpaceFragment.header = null;
            teamSpaceFragment.emptyTeamSpace = null;
            teamSpaceFragment.ivTeamRankingMore = null;
            teamSpaceFragment.mSpaceTab = null;
            teamSpaceFragment.mSpaceContainer = null;
            teamSpaceFragment.mTvActiveCondition = null;
            teamSpaceFragment.mLlCityRank = null;
            teamSpaceFragment.mIvTeamAvatar = null;
            teamSpaceFragment.tvTeamTitle = null;
            teamSpaceFragment.tvTeamLocation = null;
            teamSpaceFragment.mTeamIdentify = null;
            teamSpaceFragment.mRlActiveConditaion = null;
            return;
        }
        // Reached only when the fragment reference is already null, that is on a second call.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
