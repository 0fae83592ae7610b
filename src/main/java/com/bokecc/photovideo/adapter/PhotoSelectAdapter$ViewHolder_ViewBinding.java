/*
 * Binds the four views of one photo grid cell into PhotoSelectAdapter.ViewHolder fields: the
 * square thumbnail, the selection icon, the order number text and the tap area around them.
 * Lookups are required, so a cell layout missing any id fails at once. unbind nulls the fields and
 * throws if it is called a second time.
 */
package com.bokecc.photovideo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.SquareImageView;
import com.ixdatia.fitness.R;

public class PhotoSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PhotoSelectAdapter.ViewHolder target;

    @UiThread
    public PhotoSelectAdapter$ViewHolder_ViewBinding(PhotoSelectAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", SquareImageView.class);
        target.ivSelectIcon = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'ivSelectIcon'", ImageView.class);
        target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
        target.mRlSelect = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_select, "field 'mRlSelect'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PhotoSelectAdapter.ViewHolder target = this.target;
        // Because the target is set to null on the first call, this guard catches a repeated
        // unbind.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivImage = null;
        target.ivSelectIcon = null;
        target.mTvCount = null;
        target.mRlSelect = null;
    }
}
