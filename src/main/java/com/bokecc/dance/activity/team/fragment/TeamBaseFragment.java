/*
 * Base for team page fragments. It holds shared team state: team info, membership, share info, the
 * tab strip and a header view. onCreate reads the team id from the arguments and fetches the
 * user's medal certification text, then stores the reply for subclasses. Callers push team data in
 * through bindTeam, which then calls the onTeamBound hook. They set scrollY before calling
 * updateHeaderAlpha, which recolors the tabs and sets the header's opacity from that offset.
 */
package com.bokecc.dance.activity.team.fragment;

import android.os.Bundle;
import android.view.View;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TeamShareInfo;
import com.ixdatia.datasdk.model.UserMedalCertification;

public class TeamBaseFragment extends BaseFragment {
    protected boolean enabled = true;
    protected TeamInfo teamInfo;
    protected PagerSlidingTabStrip tabStrip;
    /**
     * Stays empty when there are no arguments. If the arguments lack PARAM_TEAM_ID,
     * Bundle.getString replaces it with null.
     */
    protected String teamId = "";
    protected TeamShareInfo shareInfo;
    protected boolean isMember = false;
    protected View contentView;
    /**
     * Scroll offset read by updateHeaderAlpha, and it must be set before that call.
     */
    protected int scrollY;
    /**
     * Filled in asynchronously by loadMedalCertification. It is null until the reply arrives and
     * stays null if the request fails.
     */
    protected UserMedalCertification medalCertification;

    /**
     * All three fields are set before onTeamBound runs, so an override can read them.
     */
    public void bindTeam(TeamInfo team, boolean enabled, boolean isMember) {
        this.teamInfo = team;
        this.enabled = enabled;
        this.isMember = isMember;
        onTeamBound();
    }

    public void setShareInfo(TeamShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    protected void onTeamBound() {
        if (enabled) {
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            teamId = args.getString("PARAM_TEAM_ID");
        }
        loadMedalCertification();
    }

    /**
     * The header starts fully transparent and shows only as updateHeaderAlpha raises its alpha.
     */
    public void setHeaderView(View contentView) {
        this.contentView = contentView;
        if (this.contentView != null) {
            this.contentView.setAlpha(0);
        }
    }


    /**
     * The tab text starts white, the same color updateHeaderAlpha uses near the top of the scroll.
     * The passed strip must not be null.
     */
    public void setTabStrip(PagerSlidingTabStrip tab) {
        this.tabStrip = tab;
        this.tabStrip.setTextColor(tabStrip.getContext().getResources().getColor(R.color.white));
    }

    private void loadMedalCertification() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getUserMedalCertificationText(), new SimpleResponseCallback<UserMedalCertification>() {
            @Override
            public void onSuccess(UserMedalCertification result, ResponseCallback.ResponseInfo info) throws Exception {
                handleMedalCertification(result, info);
            }

            public void handleMedalCertification(UserMedalCertification medalCertification, ResponseCallback.ResponseInfo info) throws Exception {
                TeamBaseFragment.this.medalCertification = medalCertification;
            }

            @Override
            public void onFailure(String reason, int errorCode) throws Exception {
                // A failure only shows the reason as a toast, and medalCertification keeps its
                // previous value.
                ToastUtil.getInstance().showToastSafe(getHostActivity(), reason);
            }
        });
    }


    /**
     * Alpha grows linearly as scrollY / 400, so scrollY 100 gives 0.25 and 400 gives 1. Tab text
     * is white up to scrollY 50 and black from 51 on. getActivity() must return the attached
     * activity whenever a tab strip is set.
     */
    public void updateHeaderAlpha() {
        float expectAlpha = scrollY / 400.0f;

        if (tabStrip != null) {
            if (scrollY <= 50) {
                tabStrip.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                tabStrip.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
        }

        AppLogger.info("TeamBaseFragment", " expectAlpha: " + expectAlpha);
        if (contentView != null) {
            contentView.setAlpha(expectAlpha);
        }
    }
}
