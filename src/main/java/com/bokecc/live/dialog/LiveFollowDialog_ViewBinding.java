/*
 * Attaches the views in a LiveFollowDialog's content to its annotated fields and detaches them
 * again. The constructor looks up each of the thirteen views in source by id and assigns it to the
 * matching field; the ids come from two different R classes. unbind then clears the same thirteen
 * fields and the stored target.
 */
package com.bokecc.live.dialog;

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
import com.bokecc.dance.views.CircleImageView;

public class LiveFollowDialog_ViewBinding implements
        Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value marks bindings as already
     * released.
     */
    private LiveFollowDialog target;

    @UiThread
    public LiveFollowDialog_ViewBinding(LiveFollowDialog target, View source) {
        this.target = target;

        target.mProfileAvatar = Utils.findRequiredViewAsType(source, R.id.rl_profile_avatar, "field 'mProfileAvatar'", RelativeLayout.class);
        target.mAvatar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.avatar,
                "field 'mAvatar'", CircleImageView.class);
        target.mProfileLevel = Utils.findRequiredViewAsType(source, R.id.iv_profile_level,
                "field 'mProfileLevel'", ImageView.class);
        // Looked up as a plain View with no type check, matching the field's declared type.
        target.mLayoutBigLevel = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.layout_big_level, "field 'mLayoutBigLevel'");
        target.mLlFollow = Utils.findRequiredViewAsType(source, R.id.ll_follow,
                "field 'mLlFollow'", LinearLayout.class);
        target.mFollowLayout = Utils.findRequiredViewAsType(source, R.id.follow_layout,
                "field 'mFollowLayout'", LinearLayout.class);
        target.mFollowing = Utils.findRequiredViewAsType(source, R.id.following,
                "field 'mFollowing'", TextView.class);
        target.mFollowers = Utils.findRequiredViewAsType(source, R.id.followers,
                "field 'mFollowers'", TextView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_name,
                "field 'mTvName'", TextView.class);
        target.mIvOp = Utils.findRequiredViewAsType(source, R.id.iv_op,
                "field 'mIvOp'", ImageView.class);
        target.mTvMarks = Utils.findRequiredViewAsType(source, R.id.tv_marks,
                "field 'mTvMarks'", TextView.class);
        target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address,
                "field 'mTvAddress'", TextView.class);
        target.mProfileFollow = Utils.findRequiredViewAsType(source, R.id.tv_profile_follow, "field 'mProfileFollow'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveFollowDialog target = this.target;
        // A second call to unbind throws instead of silently doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, so any later unbind hits the guard above.
        this.target = null;
        target.mProfileAvatar = null;
        target.mAvatar = null;
        target.mProfileLevel = null;
        target.mLayoutBigLevel = null;
        target.mLlFollow = null;
        target.mFollowLayout = null;
        target.mFollowing = null;
        target.mFollowers = null;
        target.mTvName = null;
        target.mIvOp = null;
        target.mTvMarks = null;
        target.mTvAddress = null;
        target.mProfileFollow = null;
    }
}
