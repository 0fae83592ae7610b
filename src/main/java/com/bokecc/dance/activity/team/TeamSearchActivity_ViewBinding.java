/*
 * Connects the views in TeamSearchActivity's layout to its annotated fields, and clears those
 * fields again on unbind. The constructor looks up each view by id in the given root and assigns
 * it to the matching field, so the activity can use them right after binding. unbind nulls the
 * same eight fields and drops the activity reference.
 */
package com.bokecc.dance.activity.team;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.fitness.R;

public class TeamSearchActivity_ViewBinding implements Unbinder {
    private TeamSearchActivity target;

    @UiThread
    public TeamSearchActivity_ViewBinding(TeamSearchActivity target, View source) {
        this.target = target;

        // Each lookup fails with an IllegalStateException if the view is absent or of another
        // type. The quoted field description goes into that error message.
        target.mIvback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvback'", ImageView.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
        target.mIvfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvfinish'", ImageView.class);
        target.mEtTeamSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.et_team_search, "field 'mEtTeamSearch'", ClearableEditText.class);
        target.mTvTeamSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_team_search, "field 'mTvTeamSearch'", TextView.class);
        target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.listView_follow, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TeamSearchActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvback = null;
        target.mTvBack = null;
        target.mTitle = null;
        target.mIvfinish = null;
        target.mEtTeamSearch = null;
        target.mTvTeamSearch = null;
        target.mPullToRefreshListView = null;
        target.mEmptyView = null;
    }
}
