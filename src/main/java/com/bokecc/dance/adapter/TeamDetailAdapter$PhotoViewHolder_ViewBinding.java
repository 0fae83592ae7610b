/*
 * Binds the views of one photo-post row to its view holder's fields and releases them again. The
 * constructor looks up each view by id in the inflated row and assigns it straight into the
 * holder's fields. unbind nulls the same fields. Construction must come first, and unbind may run
 * only once per instance.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TeamDetailAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. unbind sets it to null, and that is how a second unbind call is
     * detected.
     */
    private TeamDetailAdapter.PhotoViewHolder target;

    @UiThread
    public TeamDetailAdapter$PhotoViewHolder_ViewBinding(TeamDetailAdapter.PhotoViewHolder target, View source) {
        this.target = target;

        // Each findRequired call throws if source lacks the id, so the row layout must contain
        // every id listed here. The quoted string names the field in that error. vTopLine is kept
        // as a plain View, so no type check is made for it.
        target.vTopLine = Utils.findRequiredView(source, R.id.v_top_line, "field 'vTopLine'");
        // The AsType variants also check the found view against the given class, so a type change
        // in the layout fails here at bind time rather than later in the adapter.
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
        // tv_name and tv_time come from com.ixdatia.fitness.R, so the row layout must use those
        // ids.
        target.tvName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvDeletePhoto = Utils.findRequiredViewAsType(source, R.id.tv_delete_photo, "field 'tvDeletePhoto'", TextView.class);
        target.tvUploadPhoto = Utils.findRequiredViewAsType(source, R.id.tv_upload_photo, "field 'tvUploadPhoto'", TextView.class);
        target.ivPhoto1 = Utils.findRequiredViewAsType(source, R.id.iv_photo1, "field 'ivPhoto1'", ImageView.class);
        target.ivPhoto2 = Utils.findRequiredViewAsType(source, R.id.iv_photo2, "field 'ivPhoto2'", ImageView.class);
        target.ivPhoto3 = Utils.findRequiredViewAsType(source, R.id.iv_photo3, "field 'ivPhoto3'", ImageView.class);
        // The adapter walks llPhotos1 to llPhotos3 by child index and casts each child to
        // ImageView, so their children must be ImageViews.
        target.llPhotos1 = Utils.findRequiredViewAsType(source, R.id.ll_photos1, "field 'llPhotos1'", LinearLayout.class);
        target.ivPhoto4 = Utils.findRequiredViewAsType(source, R.id.iv_photo4, "field 'ivPhoto4'", ImageView.class);
        target.ivPhoto5 = Utils.findRequiredViewAsType(source, R.id.iv_photo5, "field 'ivPhoto5'", ImageView.class);
        target.ivPhoto6 = Utils.findRequiredViewAsType(source, R.id.iv_photo6, "field 'ivPhoto6'", ImageView.class);
        target.llPhotos2 = Utils.findRequiredViewAsType(source, R.id.ll_photos2, "field 'llPhotos2'", LinearLayout.class);
        target.ivPhoto7 = Utils.findRequiredViewAsType(source, R.id.iv_photo7, "field 'ivPhoto7'", ImageView.class);
        target.ivPhoto8 = Utils.findRequiredViewAsType(source, R.id.iv_photo8, "field 'ivPhoto8'", ImageView.class);
        target.ivPhoto9 = Utils.findRequiredViewAsType(source, R.id.iv_photo9, "field 'ivPhoto9'", ImageView.class);
        target.llPhotos3 = Utils.findRequiredViewAsType(source, R.id.ll_photos3, "field 'llPhotos3'", LinearLayout.class);
        target.ivReport = Utils.findRequiredViewAsType(source, R.id.iv_report, "field 'ivReport'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so the nulling below still reaches
        // the holder.
        TeamDetailAdapter.PhotoViewHolder target = this.target;
        if (target == null) {
            // A second unbind on the same instance ends here, because the first call set target to
            // null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Dropping these references lets the row views be collected even if the holder object
        // itself stays reachable.
        target.vTopLine = null;
        target.ivHeader = null;
        target.tvName = null;
        target.tvTime = null;
        target.tvDeletePhoto = null;
        target.tvUploadPhoto = null;
        target.ivPhoto1 = null;
        target.ivPhoto2 = null;
        target.ivPhoto3 = null;
        target.llPhotos1 = null;
        target.ivPhoto4 = null;
        target.ivPhoto5 = null;
        target.ivPhoto6 = null;
        target.llPhotos2 = null;
        target.ivPhoto7 = null;
        target.ivPhoto8 = null;
        target.ivPhoto9 = null;
        target.llPhotos3 = null;
        target.ivReport = null;
    }
}
