/*
 * Looks up AdFeedRowView's child views by resource id inside a source view and stores them in the
 * target's fields, then clears those fields on unbind. Every lookup except the bottom label is
 * optional and leaves its field null when the layout lacks that id. Because the bottom label is
 * required, a layout without it makes construction throw. unbind may run only once per binding.
 */
package com.bokecc.dance.ads.view;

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
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;

public class AdFeedRowView_ViewBinding implements Unbinder {
    private AdFeedRowView target;

    @UiThread
    public AdFeedRowView_ViewBinding(AdFeedRowView target, View source) {
        this.target = target;

        // Ids are read from two different generated R classes, so each id must exist in the class
        // it is taken from.
        target.ivmaskbg = Utils.findOptionalViewAsType(source, R.id.ivmaskbg, "field 'ivmaskbg'", ImageView.class);
        target.ivItemCover = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.ivItemCover, "field 'ivItemCover'", DynamicHeightImageView.class);
        target.tvItemDes = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.tvItemDes, "field 'tvItemDes'", TextView.class);
        // This is the only required view. Butter Knife throws an IllegalStateException here if
        // iv_bottom_label is absent from the source.
        target.ivLabel = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_bottom_label, "field 'ivLabel'", ImageView.class);
        target.tvItemTitle = Utils.findOptionalViewAsType(source, R.id.tvItemTitle, "field 'tvItemTitle'", TextView.class);
        target.rlItemContainer = Utils.findOptionalViewAsType(source, R.id.rlItemContainer, "field 'rlItemContainer'", RelativeLayout.class);
        target.llItemName = Utils.findOptionalViewAsType(source, R.id.llItemName, "field 'llItemName'", LinearLayout.class);
        target.mTvNoAd = Utils.findOptionalViewAsType(source, R.id.tv_ad_no, "field 'mTvNoAd'", TextView.class);
        target.tv_action = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.tv_action, "field 'tv_action'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdFeedRowView target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields so any later unbind call hits the check above.
        this.target = null;

        target.ivmaskbg = null;
        target.ivItemCover = null;
        target.tvItemDes = null;
        target.ivLabel = null;
        target.tvItemTitle = null;
        target.rlItemContainer = null;
        target.llItemName = null;
        target.mTvNoAd = null;
        target.tv_action = null;
    }
}
