/*
 * Connects the activity's annotated view fields to the inflated layout and releases them again.
 * The constructor looks up each id under the source view and assigns the result to the matching
 * field on the target; unbind clears the same fields and the stored target. ButterKnife.bind in
 * the activity creates this class, so its field list must match the activity's @BindView fields.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.TitleToolBar;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class FlowerRankVideoListActivity_ViewBinding implements Unbinder {
    private FlowerRankVideoListActivity target;

    @UiThread
    public FlowerRankVideoListActivity_ViewBinding(FlowerRankVideoListActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type throws, and the quoted
        // field name appears in that error.
        target.titleToolBar = Utils.findRequiredViewAsType(source, R.id.titleToolBar, "field 'titleToolBar'", TitleToolBar.class);
        target.llVideo = Utils.findRequiredViewAsType(source, R.id.llVideo, "field 'llVideo'", LinearLayout.class);
        target.tvVideoName = Utils.findRequiredViewAsType(source, R.id.tvVideoName, "field 'tvVideoName'", TextView.class);
        target.tvPraiseButton = Utils.findRequiredViewAsType(source, R.id.tvPraiseButton, "field 'tvPraiseButton'", TextView.class);
        target.tvTeachName = Utils.findRequiredViewAsType(source, R.id.tvTeachName, "field 'tvTeachName'", TextView.class);
        target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", CircleImageView.class);
        target.tvPraiseDesc = Utils.findRequiredViewAsType(source, R.id.tvPraiseDesc, "field 'tvPraiseDesc'", TextView.class);
        target.rlPraiseTa = Utils.findRequiredViewAsType(source, R.id.rlPraiseTa, "field 'rlPraiseTa'", RelativeLayout.class);

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        // This id comes from the other module's R class, matching the activity's annotation.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
    }


    @CallSuper
    @Override
    public void unbind() {
        FlowerRankVideoListActivity target = this.target;
        // A second unbind throws because target was already cleared; nulling the fields keeps the
        // activity from holding views after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleToolBar = null;
        target.llVideo = null;
        target.tvVideoName = null;
        target.tvPraiseButton = null;
        target.tvTeachName = null;
        target.ivUserAvatar = null;
        target.tvPraiseDesc = null;
        target.rlPraiseTa = null;

        target.mEmptyView = null;
        target.mSwipeRefreshLayout = null;
    }
}
