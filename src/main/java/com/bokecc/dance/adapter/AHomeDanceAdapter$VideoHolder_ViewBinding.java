/*
 * Binds and releases the views of the main video card holder in the same way as the topic card
 * binding. The constructor fills the holder's fields from the item view. Required lookups throw
 * when an id is missing or has the wrong type, while optional lookups leave the field null. One
 * field uses a plain findViewById, so it can also be null. unbind nulls the target first and then
 * each field, so the holder keeps no view references, and a second call throws.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.player.views.HomeMediaWrapperView;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.live.view.AvatarLiveViewNew;
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout;
import com.ixdatia.fitness.R;

public class AHomeDanceAdapter$VideoHolder_ViewBinding implements Unbinder {
    private AHomeDanceAdapter.VideoHolder target;

    @UiThread
    public AHomeDanceAdapter$VideoHolder_ViewBinding(AHomeDanceAdapter.VideoHolder videoHolder, View view) {
        this.target = videoHolder;
        videoHolder.mediaWrapperView = Utils.findRequiredViewAsType(view, R.id.media_wrapper_view, "field 'mediaWrapperView'", HomeMediaWrapperView.class);
        videoHolder.llVideoBottom = Utils.findRequiredViewAsType(view, R.id.ll_video_bottom, "field 'llVideoBottom'", LinearLayout.class);
        videoHolder.rlVideoRoot = Utils.findRequiredViewAsType(view, R.id.rl_video_root, "field 'rlVideoRoot'", RCRatioRelativeLayout.class);
        // vTop is looked up without a type check, so any view with that id is accepted and the
        // field is typed as a plain View.
        videoHolder.vTop = Utils.findRequiredView(view, R.id.v_top, "field 'vTop'");
        videoHolder.ivHomeHeader = Utils.findRequiredViewAsType(view, R.id.iv_home_header, "field 'ivHomeHeader'", CircleImageView.class);
        videoHolder.avatarLiveView = Utils.findRequiredViewAsType(view, R.id.view_avatar_live, "field 'avatarLiveView'", AvatarLiveViewNew.class);
        videoHolder.tvHomeName = Utils.findRequiredViewAsType(view, R.id.tv_home_name, "field 'tvHomeName'", TextView.class);
        videoHolder.rlItemName = Utils.findRequiredViewAsType(view, R.id.rl_item_name, "field 'rlItemName'", RelativeLayout.class);
        videoHolder.tv_item_title = Utils.findOptionalViewAsType(view, R.id.tv_item_title, "field 'tv_item_title'", TextView.class);
        videoHolder.ll_item_title = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.ll_item_title, "field 'll_item_title'", LinearLayout.class);
        // Plain findViewById rather than a Utils lookup: no error is raised when the id is absent,
        // so the field stays null, and the adapter checks v_item_bottom before using it.
        videoHolder.v_item_bottom = view.findViewById(com.bokecc.dance.R.id.v_item_bottom);
        videoHolder.rl_media_wrapper_view = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.rl_media_wrapper_view, "field 'rl_media_wrapper_view'", RCRatioRelativeLayout.class);
        videoHolder.rl_item_header = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.rl_item_header, "field 'rl_item_header'", RelativeLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AHomeDanceAdapter.VideoHolder videoHolder = this.target;
        // A null target means unbind already ran, so a second unbind throws instead of doing
        // nothing.
        if (videoHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that any later unbind sees null and throws.
        this.target = null;
        videoHolder.mediaWrapperView = null;
        videoHolder.llVideoBottom = null;
        videoHolder.rlVideoRoot = null;
        videoHolder.vTop = null;
        videoHolder.ivHomeHeader = null;
        videoHolder.avatarLiveView = null;
        videoHolder.tvHomeName = null;
        videoHolder.rlItemName = null;
        videoHolder.tv_item_title = null;
        videoHolder.ll_item_title = null;
        videoHolder.v_item_bottom = null;
        videoHolder.rl_media_wrapper_view = null;
        videoHolder.rl_item_header = null;
    }
}
