/*
 * Binds and clears DanceTeamActivity's seven view fields, in the form ButterKnife binding classes
 * use. The constructor looks up each id in the source view and casts it to the field's type, and a
 * view that is missing or of another type makes the lookup fail. unbind nulls every field and the
 * stored target, so a second unbind throws IllegalStateException.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class DanceTeamActivity_ViewBinding implements Unbinder {
    private DanceTeamActivity target;

    @UiThread
    public DanceTeamActivity_ViewBinding(DanceTeamActivity target, View source) {
        this.target = target;

        target.mBottomBtn = Utils.findRequiredViewAsType(source, R.id.rl_bottom_btn, "field 'mBottomBtn'", RelativeLayout
                .class);
        target.mBeDaren = Utils.findRequiredViewAsType(source, R.id.tv_be_daren, "field 'mBeDaren'", TextView.class);
        target.mBottomBtn1 = Utils.findRequiredViewAsType(source, R.id.rl_bottom_btn1, "field 'mBottomBtn1'", RelativeLayout
                .class);
        target.mUpdateDaren = Utils.findRequiredViewAsType(source, R.id.tv_update_daren, "field 'mUpdateDaren'",
                TextView.class);
        // tv_name and iv_avator come from the fitness R class, matching the R that
        // DanceTeamActivity imports for those two fields; the other ids use the dance R.
        target.mName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_name, "field 'mName'", TextView.class);
        target.mStarContainer = Utils.findRequiredViewAsType(source, R.id.ll_star_container, "field 'mStarContainer'",
                LinearLayout.class);
        target.mAvator = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_avator, "field 'mAvator'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DanceTeamActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so any later unbind call hits the check above.
        this.target = null;

        target.mBottomBtn = null;
        target.mBeDaren = null;
        target.mBottomBtn1 = null;
        target.mUpdateDaren = null;
        target.mName = null;
        target.mStarContainer = null;
        target.mAvator = null;
    }
}
