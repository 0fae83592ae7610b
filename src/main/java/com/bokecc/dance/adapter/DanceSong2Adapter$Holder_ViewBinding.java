/*
 * Connects a DanceSong2Adapter.Holder to the views of one inflated row and later disconnects them.
 * The constructor looks up each child view of the row by id, checks its type and stores it in the
 * matching Holder field. unbind() sets every one of those fields back to null. The binding keeps
 * the Holder until unbind() runs, and a second unbind() call throws.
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

import com.bokecc.dance.R;
import com.bokecc.dance.views.AspectRatioImageView;
import com.bokecc.dance.views.CircleImageView;

public class DanceSong2Adapter$Holder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; it is null after unbind(), which is how a repeated
   * unbind() is detected.
   */
  private DanceSong2Adapter.Holder target;

  /**
   * Every lookup below is required, so a view that is absent from the row, or that has another
   * type, makes binding fail at once instead of leaving a null field behind.
   */
  @UiThread
  public DanceSong2Adapter$Holder_ViewBinding(DanceSong2Adapter.Holder target, View source) {
    this.target = target;

    // The quoted text names the field in the error that is raised when the lookup fails.
    target.mIndex = Utils.findRequiredViewAsType(source, R.id.index, "field 'mIndex'", TextView.class);
    // This id comes from com.ixdatia.fitness.R rather than com.bokecc.dance.R, so the row layout
    // must define it under that R class.
    target.mTvname = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tvname, "field 'mTvname'", TextView.class);
    target.mLayoutItemSong = Utils.findRequiredViewAsType(source, R.id.layout_item_song, "field 'mLayoutItemSong'", LinearLayout.class);
    target.mLayoutVideo = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.layout_video, "field 'mLayoutVideo'", LinearLayout.class);
    target.mRlItem1 = Utils.findRequiredViewAsType(source, R.id.rl_item_1, "field 'mRlItem1'", RelativeLayout.class);
    target.ivImageview1 = Utils.findRequiredViewAsType(source, R.id.ivImageView1, "field 'ivImageview1'", AspectRatioImageView.class);
    target.tvContent1 = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tvContent1, "field 'tvContent1'", TextView.class);
    target.tv_tutorial_love1 = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_love1, "field 'tv_tutorial_love1'", TextView.class);
    target.tv_tutorial_flower1 = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_flower1, "field 'tv_tutorial_flower1'", TextView.class);
    target.iv_tag1 = Utils.findRequiredViewAsType(source, R.id.iv_tag1, "field 'iv_tag1'", CircleImageView.class);
    target.mRlItem2 = Utils.findRequiredViewAsType(source, R.id.rl_item_2, "field 'mRlItem2'", RelativeLayout.class);
    target.ivImageview2 = Utils.findRequiredViewAsType(source, R.id.ivImageView2, "field 'ivImageview2'", AspectRatioImageView.class);
    target.tvContent2 = Utils.findRequiredViewAsType(source, R.id.tvContent2, "field 'tvContent2'", TextView.class);
    target.tv_tutorial_love2 = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_love2, "field 'tv_tutorial_love2'", TextView.class);
    target.tv_tutorial_flower2 = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_flower2, "field 'tv_tutorial_flower2'", TextView.class);
    target.iv_tag2 = Utils.findRequiredViewAsType(source, R.id.iv_tag2, "field 'iv_tag2'", CircleImageView.class);
  }

  /**
   * Subclasses that override unbind() must call this implementation.
   */
  @CallSuper
  @Override
  public void unbind() {
    DanceSong2Adapter.Holder target = this.target;
    // A second unbind() on the same binding lands here, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the reference before nulling the fields, so the binding no longer holds the Holder.
    this.target = null;

    // Nulls every field the constructor set, so the Holder keeps no views from the unbound row.
    target.mIndex = null;
    target.mTvname = null;
    target.mLayoutItemSong = null;
    target.mLayoutVideo = null;
    target.mRlItem1 = null;
    target.ivImageview1 = null;
    target.tvContent1 = null;
    target.tv_tutorial_love1 = null;
    target.tv_tutorial_flower1 = null;
    target.iv_tag1 = null;
    target.mRlItem2 = null;
    target.ivImageview2 = null;
    target.tvContent2 = null;
    target.tv_tutorial_love2 = null;
    target.tv_tutorial_flower2 = null;
    target.iv_tag2 = null;
  }
}
