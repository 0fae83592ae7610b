/*
 * Butter Knife binding for MenuController. The constructor finds twenty-four child views under the
 * source view and assigns them to MenuController's fields, and unbind nulls those same twenty-four
 * fields. Lookups are required, so a layout that lacks any id, or holds a view of a different
 * class, fails at construction with the quoted field text in the exception. Unbind empties the
 * stored target first, so it can run only once.
 */
package com.bokecc.dance.activity.localPlayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.sdk.VerticalSeekBar;
import com.ixdatia.fitness.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Binds MenuController's child views to its fields. Unqualified R here is the imported
 * com.ixdatia.fitness.R, and ids prefixed com.bokecc.dance.R come from the other package. Moving
 * an id between the two resource sets means changing its prefix here.
 */
public class MenuController_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and cleared by unbind; null marks the binding as released.
   */
  private MenuController target;

  @UiThread
  public MenuController_ViewBinding(MenuController target, View source) {
    this.target = target;

    // tv_back, tvAB, player_overlay_info and both seek bars resolve through the imported
    // com.ixdatia.fitness.R; every other id here is qualified with com.bokecc.dance.R.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mBackButton'", TextView.class);
    target.mPlayPause = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_play, "field 'mPlayPause'", ImageButton.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_title, "field 'mTvTitle'", TextView.class);
    target.mSysTime = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_systime, "field 'mSysTime'", TextView.class);
    target.mBattery = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_battery, "field 'mBattery'", TextView.class);
    target.mBackward = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_backward, "field 'mBackward'", ImageButton.class);
    target.mForward = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_forward, "field 'mForward'", ImageButton.class);
    target.mLlPreviousVideo = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_local_previous, "field 'mLlPreviousVideo'", LinearLayout.class);
    target.mLlNextVideo = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_local_next, "field 'mLlNextVideo'", LinearLayout.class);
    target.mTvMirror = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvMirror, "field 'mTvMirror'", TextView.class);
    target.mTvSlower = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvslower, "field 'mTvSlower'", TextView.class);
    target.mTvAB = Utils.findRequiredViewAsType(source, R.id.tvAB, "field 'mTvAB'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_time, "field 'mTime'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.player_overlay_info, "field 'mInfo'", TextView.class);
    target.mLength = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_length, "field 'mLength'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.player_overlay_seekbar, "field 'mSeekbar'", SeekBar.class);
    // The A-B bar is a RangeSeekBar from the florescu library, distinct from the plain SeekBar
    // above, so the layout must declare that class for this id.
    target.mSeekbarAB = Utils.findRequiredViewAsType(source, R.id.player_overlay_seekbarAB, "field 'mSeekbarAB'", RangeSeekBar.class);
    // The cast target is the project's VerticalSeekBar, so the view at this id must be that class
    // or a subclass.
    target.audio_overlay_seekbar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.audio_overlay_seekbar, "field 'audio_overlay_seekbar'", VerticalSeekBar.class);
    target.audio_value_text = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.audio_value_text, "field 'audio_value_text'", TextView.class);
    // These three overlay containers use the untyped lookup, which returns a plain View with no
    // class check, so any view class in the layout is accepted for them.
    target.mOverlayHeader = Utils.findRequiredView(source, com.bokecc.dance.R.id.player_overlay_header, "field 'mOverlayHeader'");
    target.mOverlayOption = Utils.findRequiredView(source, com.bokecc.dance.R.id.option_overlay, "field 'mOverlayOption'");
    target.mOverlayProgress = Utils.findRequiredView(source, com.bokecc.dance.R.id.progress_overlay, "field 'mOverlayProgress'");
    // tv_projection is also looked up by the activity's binding. findViewById returns the first
    // match under each binding's own source view, so the two fields point at the same view only if
    // both searches reach the same one.
    target.mIvProjection = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_projection, "field 'mIvProjection'", TextView.class);
    target.mIvMenuCover = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_menu_cover, "field 'mIvMenuCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and clearing the field before nulling the views means a second call
    // hits the IllegalStateException rather than clearing an already released target.
    MenuController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mPlayPause = null;
    target.mTvTitle = null;
    target.mSysTime = null;
    target.mBattery = null;
    target.mBackward = null;
    target.mForward = null;
    target.mLlPreviousVideo = null;
    target.mLlNextVideo = null;
    target.mTvMirror = null;
    target.mTvSlower = null;
    target.mTvAB = null;
    target.mTime = null;
    target.mInfo = null;
    target.mLength = null;
    target.mSeekbar = null;
    target.mSeekbarAB = null;
    target.audio_overlay_seekbar = null;
    target.audio_value_text = null;
    target.mOverlayHeader = null;
    target.mOverlayOption = null;
    target.mOverlayProgress = null;
    target.mIvProjection = null;
    target.mIvMenuCover = null;
  }
}
