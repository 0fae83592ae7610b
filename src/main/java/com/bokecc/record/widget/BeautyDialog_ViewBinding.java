/*
 * Looks up each view field of BeautyDialog by id inside a source view and assigns it, and clears
 * those fields again on unbind. ButterKnife runs the constructor when BeautyDialog calls
 * ButterKnife.bind in onCreate. The dialog's listeners and onClick use the fields it fills.
 */
package com.bokecc.record.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class BeautyDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null to detect that the bindings were
   * already cleared.
   */
  private BeautyDialog target;

  /**
   * Each lookup goes through findRequiredViewAsType, which throws if the id is missing from source
   * or the view has another type. The quoted string names the field in that error. So the dialog's
   * layout must contain all nineteen ids with these view types.
   */
  @UiThread
  public BeautyDialog_ViewBinding(BeautyDialog target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_beauty_options, "field 'mLayout'", RelativeLayout.class);
    // These four ids come from com.ixdatia.fitness.R rather than com.bokecc.dance.R. They must
    // still exist in the layout set on the dialog.
    target.mTvNum = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_num, "field 'mTvNum'", TextView.class);
    target.mTvReset = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_reset, "field 'mTvReset'", TextView.class);
    target.mLlSeekbar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.ll_seekbar, "field 'mLlSeekbar'", LinearLayout.class);
    target.mIvThinBodySelect = Utils.findRequiredViewAsType(source, R.id.iv_thin_body_select, "field 'mIvThinBodySelect'", ImageView.class);
    target.mRlThinBody = Utils.findRequiredViewAsType(source, R.id.rl_thin_body, "field 'mRlThinBody'", RelativeLayout.class);
    target.mIvWhiteSkinSelect = Utils.findRequiredViewAsType(source, R.id.iv_white_skin_select, "field 'mIvWhiteSkinSelect'", ImageView.class);
    target.mRlWhiteSkin = Utils.findRequiredViewAsType(source, R.id.rl_white_skin, "field 'mRlWhiteSkin'", RelativeLayout.class);
    target.mIvLargeEyeSelect = Utils.findRequiredViewAsType(source, R.id.iv_large_eye_select, "field 'mIvLargeEyeSelect'", ImageView.class);
    target.mRlLargeEye = Utils.findRequiredViewAsType(source, R.id.rl_large_eye, "field 'mRlLargeEye'", RelativeLayout.class);
    target.mIvThinFaceSelect = Utils.findRequiredViewAsType(source, R.id.iv_thin_face_select, "field 'mIvThinFaceSelect'", ImageView.class);
    target.mRlThinFace = Utils.findRequiredViewAsType(source, R.id.rl_thin_face, "field 'mRlThinFace'", RelativeLayout.class);
    target.mIvSmallFaceSelect = Utils.findRequiredViewAsType(source, R.id.iv_small_face_select, "field 'mIvSmallFaceSelect'", ImageView.class);
    target.mRlSmallFace = Utils.findRequiredViewAsType(source, R.id.rl_small_face, "field 'mRlSmallFace'", RelativeLayout.class);
    target.mSbThinBody = Utils.findRequiredViewAsType(source, R.id.sb_thin_body, "field 'mSbThinBody'", SeekBar.class);
    // sb_beauty also comes from com.ixdatia.fitness.R. It binds mSbBeauty, the whitening slider.
    target.mSbBeauty = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.sb_beauty, "field 'mSbBeauty'", SeekBar.class);
    target.mSbLargeEye = Utils.findRequiredViewAsType(source, R.id.sb_large_eye, "field 'mSbLargeEye'", SeekBar.class);
    target.mSbThinFace = Utils.findRequiredViewAsType(source, R.id.sb_thin_face, "field 'mSbThinFace'", SeekBar.class);
    target.mSbSmallFace = Utils.findRequiredViewAsType(source, R.id.sb_small_face, "field 'mSbSmallFace'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeautyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field bound in the constructor, so the dialog holds no bound view references
    // afterwards.
    target.mLayout = null;
    target.mTvNum = null;
    target.mTvReset = null;
    target.mLlSeekbar = null;
    target.mIvThinBodySelect = null;
    target.mRlThinBody = null;
    target.mIvWhiteSkinSelect = null;
    target.mRlWhiteSkin = null;
    target.mIvLargeEyeSelect = null;
    target.mRlLargeEye = null;
    target.mIvThinFaceSelect = null;
    target.mRlThinFace = null;
    target.mIvSmallFaceSelect = null;
    target.mRlSmallFace = null;
    target.mSbThinBody = null;
    target.mSbBeauty = null;
    target.mSbLargeEye = null;
    target.mSbThinFace = null;
    target.mSbSmallFace = null;
  }
}
