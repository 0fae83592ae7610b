/*
 * Binds a filter grid row's view holder to the child views of its inflated row, and later clears
 * those references. The constructor looks up six views by id, casts each to its field's type and
 * stores it in the holder. unbind can run only once and nulls the same six fields.
 */
package com.bokecc.record.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.TDDonutProgress;
import com.ixdatia.fitness.R;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

/**
 * Provides unbinding from instances of {@link ViewHolder}
 */
public class VideoFilterPagerFragment$TemplateAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null target means the bindings are already cleared.
   */
  private VideoFilterPagerFragment.TemplateAdapter.ViewHolder target;

  @UiThread
  public VideoFilterPagerFragment$TemplateAdapter$ViewHolder_ViewBinding(VideoFilterPagerFragment.TemplateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view has another
    // type, and the quoted field name appears in that error.
    target.mIvPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mIvPic'", ImageView.class);
    // This id comes from a different R class than the other five, matching the annotation on the
    // holder's field.
    target.mIvDownload = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_download, "field 'mIvDownload'", ImageView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", TDDonutProgress.class);
    target.mIvCurrent = Utils.findRequiredViewAsType(source, R.id.iv_current, "field 'mIvCurrent'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mRlItem = Utils.findRequiredViewAsType(source, R.id.rl_item, "field 'mRlItem'", RatioRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFilterPagerFragment.TemplateAdapter.ViewHolder target = this.target;
    // A second call fails here, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPic = null;
    target.mIvDownload = null;
    target.progressbar = null;
    target.mIvCurrent = null;
    target.mTvName = null;
    target.mRlItem = null;
  }
}
