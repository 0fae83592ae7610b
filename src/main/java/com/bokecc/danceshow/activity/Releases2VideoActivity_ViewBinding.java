/*
 * Binds the views of a Releases2VideoActivity layout into the activity's fields and sends clicks
 * on six of them to the activity's single onClick, and unbind undoes both. The constructor looks
 * up each view by resource id in source and casts it to the field's type. For each clickable view
 * it also keeps a private reference, so that unbind can later remove the listener. Every lookup is
 * required: with Butter Knife's Utils, a missing id or a view of the wrong type throws during
 * construction. unbind works once per instance, and a second call throws.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class Releases2VideoActivity_ViewBinding implements Unbinder {
  private Releases2VideoActivity target;

  /**
   * These view references are kept only so unbind can detach their click listeners. The activity's
   * own fields are cleared separately.
   */
  private View viewTvBack;

  private View viewTvActive;

  private View viewTvStartActive;

  private View viewTvSelectedActive;

  private View viewTvPublish;

  private View viewTvUploadProtocal;

  @UiThread
  public Releases2VideoActivity_ViewBinding(final Releases2VideoActivity target, View source) {
    // The stored target also shows whether the bindings are live: unbind sets it to null, and a
    // null target makes any later unbind call fail.
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onClick'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    viewTvBack = view;
    // Butter Knife's debouncing listener lets one click through and ignores further clicks until
    // it is re-enabled on the main thread. A fast double tap on Back therefore reaches onClick
    // once. All six listeners forward to the same onClick, which must tell them apart by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_active, "field 'mTvActive' and method 'onClick'");
    target.mTvActive = Utils.castView(view, com.bokecc.dance.R.id.tv_active, "field 'mTvActive'", TextView.class);
    viewTvActive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_start_active, "field 'mTvStartActive' and method 'onClick'");
    target.mTvStartActive = Utils.castView(view, com.bokecc.dance.R.id.tv_start_active, "field 'mTvStartActive'", TextView.class);
    viewTvStartActive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_selected_active, "field 'mTvSelectedActive' and method 'onClick'");
    target.mTvSelectedActive = Utils.castView(view, com.bokecc.dance.R.id.tv_selected_active, "field 'mTvSelectedActive'", TextView.class);
    viewTvSelectedActive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_publish, "field 'mTvPublish' and method 'onClick'");
    target.mTvPublish = Utils.castView(view, com.bokecc.dance.R.id.tv_publish, "field 'mTvPublish'", TextView.class);
    viewTvPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that have no click handler are found and cast in one step. No private reference is
    // kept for them, because unbind only has to null the activity's fields.
    target.mBgView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.bg_view, "field 'mBgView'", LinearLayout.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mRlSeekbar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_seekbar, "field 'mRlSeekbar'", RelativeLayout.class);
    target.mChkProtocal = Utils.findRequiredViewAsType(source, R.id.chk_protocal, "field 'mChkProtocal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_upload_protocal, "field 'mTvUploadProtocal' and method 'onClick'");
    target.mTvUploadProtocal = Utils.castView(view, R.id.tv_upload_protocal, "field 'mTvUploadProtocal'", TextView.class);
    viewTvUploadProtocal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_protocal_star = Utils.findRequiredViewAsType(source, R.id.tv_protocal_star, "field 'tv_protocal_star'", TextView.class);
    target.mLlProtocal = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_protocal, "field 'mLlProtocal'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before any other work. A repeated
    // unbind then fails at the null check instead of touching views that were already released.
    Releases2VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvActive = null;
    target.mTvStartActive = null;
    target.mTvSelectedActive = null;
    target.mTvPublish = null;
    target.mBgView = null;
    target.mSeekbar = null;
    target.mIvCover = null;
    target.mRlSeekbar = null;
    target.mChkProtocal = null;
    target.mTvUploadProtocal = null;
    target.tv_protocal_star = null;
    target.mLlProtocal = null;

    // The listeners are removed because each anonymous listener captures target. Otherwise these
    // views would keep the activity reachable after unbinding.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewTvActive.setOnClickListener(null);
    viewTvActive = null;
    viewTvStartActive.setOnClickListener(null);
    viewTvStartActive = null;
    viewTvSelectedActive.setOnClickListener(null);
    viewTvSelectedActive = null;
    viewTvPublish.setOnClickListener(null);
    viewTvPublish = null;
    viewTvUploadProtocal.setOnClickListener(null);
    viewTvUploadProtocal = null;
  }
}
