/*
 * Binds the views of a topic, album or activity card holder from an inflated item view, and
 * releases them later. The constructor looks up each view by id and stores it in a field of the
 * holder. A required lookup throws when the id is missing or the view has the wrong type. An
 * optional lookup leaves the field null, so the adapter null-checks those fields before use.
 * unbind drops the holder reference and then nulls every field.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.tdwidget.TDTextView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout;
import com.ixdatia.fitness.R;

public class AHomeDanceAdapter$TopicActiveHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields this binding fills; null after unbind, which is how a repeated unbind is
     * detected.
     */
    private AHomeDanceAdapter.TopicActiveHolder target;

    @UiThread
    public AHomeDanceAdapter$TopicActiveHolder_ViewBinding(AHomeDanceAdapter.TopicActiveHolder topicActiveHolder, View view) {
        this.target = topicActiveHolder;
        topicActiveHolder.ivPic = Utils.findRequiredViewAsType(view, R.id.iv_pic, "field 'ivPic'", DynamicHeightImageView.class);
        // Ids come from two R classes, the imported one and com.bokecc.dance.R, so each lookup
        // must name the class that declares that id.
        topicActiveHolder.tvTag = Utils.findRequiredViewAsType(view, com.bokecc.dance.R.id.tv_item_tag, "field 'tvTag'", TextView.class);
        topicActiveHolder.tvName = Utils.findOptionalViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
        topicActiveHolder.tvDes = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.tv_des, "field 'tvDes'", TextView.class);
        topicActiveHolder.tvItemName = Utils.findRequiredViewAsType(view, com.bokecc.dance.R.id.tv_item_name, "field 'tvItemName'", TextView.class);
        topicActiveHolder.tvAction = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.tv_item_look, "field 'tvAction'", TDTextView.class);
        topicActiveHolder.root = Utils.findRequiredViewAsType(view, R.id.ll_root, "field 'root'", RelativeLayout.class);
        topicActiveHolder.rcf_pic = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.rcf_pic, "field 'rcf_pic'", RCRatioRelativeLayout.class);
        topicActiveHolder.iv_avatar = Utils.findOptionalViewAsType(view, R.id.iv_avatar, "field 'iv_avatar'", CircleImageView.class);
        topicActiveHolder.tv_active_tag = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.tv_active_tag, "field 'tv_active_tag'", TDTextView.class);
        topicActiveHolder.fl_cover_play = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.fl_cover_play, "field 'fl_cover_play'", FrameLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AHomeDanceAdapter.TopicActiveHolder topicActiveHolder = this.target;
        // A null target means unbind already ran, so a second call fails loudly instead of
        // silently doing nothing.
        if (topicActiveHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are nulled, so the holder is treated as unbound even while the
        // field clearing is still in progress.
        this.target = null;
        topicActiveHolder.ivPic = null;
        topicActiveHolder.tvTag = null;
        topicActiveHolder.tvName = null;
        topicActiveHolder.tvDes = null;
        topicActiveHolder.tvItemName = null;
        topicActiveHolder.tvAction = null;
        topicActiveHolder.root = null;
        topicActiveHolder.rcf_pic = null;
        topicActiveHolder.iv_avatar = null;
        topicActiveHolder.tv_active_tag = null;
        topicActiveHolder.fl_cover_play = null;
    }
}
