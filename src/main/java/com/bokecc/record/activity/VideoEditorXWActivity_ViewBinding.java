/*
 * Binds VideoEditorXWActivity's view fields to the views of its inflated layout and sends eight
 * clickable views to the activity's single onViewClicked handler. The constructor finds each view
 * in source, casts it and assigns it to the activity field. For each clickable view it also keeps
 * the view in a private field and attaches a debounced listener. unbind reverses this: it nulls
 * every assigned activity field, detaches each stored listener and drops the stored views.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.bokecc.record.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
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

import com.bokecc.dance.R;

/**
 * Implements Butterknife's Unbinder; the binding is live from construction until unbind, and a
 * null target marks it as cleared.
 */
public class VideoEditorXWActivity_ViewBinding implements Unbinder {
  private VideoEditorXWActivity target;

  /**
   * Kept only so unbind can detach the click listener from this view; the seven view fields below
   * follow the same pattern.
   */
  private View ivPlayerView;

  private View changeAudioView;

  private View ivPlayerBackView;

  private View tvPlayerDraftsView;

  private View tvPlayerSendView;

  private View btnLessView;

  private View btnAddView;

  private View tvVideoTitleView;

  /**
   * Every lookup uses the required variants from Butterknife's Utils. A missing id or a view of
   * the wrong class therefore throws during construction, leaving the activity bound only up to
   * that point.
   */
  @UiThread
  public VideoEditorXWActivity_ViewBinding(final VideoEditorXWActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast for the activity field, stored
    // for unbind, then given its listener.
    View view;
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mLlChangeTextInfo = Utils.findRequiredViewAsType(source, R.id.ll_change_text_info, "field 'mLlChangeTextInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_player, "field 'ivPlayer' and method 'onViewClicked'");
    target.ivPlayer = Utils.castView(view, R.id.iv_player, "field 'ivPlayer'", ImageView.class);
    ivPlayerView = view;
    // DebouncingOnClickListener drops a click that arrives before its debounce resets, so a fast
    // double tap reaches onViewClicked once. All eight clickable views share this one handler,
    // which must tell them apart by v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSbTime = Utils.findRequiredViewAsType(source, R.id.sb_time, "field 'mSbTime'", SeekBar.class);
    target.mTvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'mTvPlayTime'", TextView.class);
    target.mTvTotleTime = Utils.findRequiredViewAsType(source, R.id.tv_totle_time, "field 'mTvTotleTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_change_audio, "field 'mChangeAudio' and method 'onViewClicked'");
    target.mChangeAudio = Utils.castView(view, R.id.tv_change_audio, "field 'mChangeAudio'", TextView.class);
    changeAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This id comes from com.ixdatia.fitness.R, not com.bokecc.dance.R; it must still resolve to a
    // view inside the same source layout.
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.iv_player_back, "field 'ivPlayerBack' and method 'onViewClicked'");
    target.ivPlayerBack = Utils.castView(view, com.ixdatia.fitness.R.id.iv_player_back, "field 'ivPlayerBack'", ImageView.class);
    ivPlayerBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_player_drafts, "field 'tvPlayerDrafts' and method 'onViewClicked'");
    target.tvPlayerDrafts = Utils.castView(view, R.id.tv_player_drafts, "field 'tvPlayerDrafts'", TextView.class);
    tvPlayerDraftsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_player_send, "field 'tvPlayerSend' and method 'onViewClicked'");
    target.tvPlayerSend = Utils.castView(view, R.id.tv_player_send, "field 'tvPlayerSend'", TextView.class);
    tvPlayerSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_less, "field 'btnLess' and method 'onViewClicked'");
    target.btnLess = Utils.castView(view, R.id.btn_less, "field 'btnLess'", TextView.class);
    btnLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", TextView.class);
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Plain bindings like this one get no listener and no stored view, so unbind only has to null
    // the activity field.
    target.mRlChangeAudio = Utils.findRequiredViewAsType(source, R.id.rl_change_audio, "field 'mRlChangeAudio'", RelativeLayout.class);
    target.mTvInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_info_title, "field 'mTvInfoTitle'", TextView.class);
    target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
    target.rlBottomOp = Utils.findRequiredViewAsType(source, R.id.ll_bottom_op, "field 'rlBottomOp'", LinearLayout.class);
    target.rlUpOp = Utils.findRequiredViewAsType(source, R.id.rl_up_op, "field 'rlUpOp'", RelativeLayout.class);
    target.mPreview = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.preview, "field 'mPreview'", FrameLayout.class);
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_video_title, "field 'mTvVideoTitle' and method 'onViewClicked'");
    target.mTvVideoTitle = Utils.castView(view, com.ixdatia.fitness.R.id.tv_video_title, "field 'mTvVideoTitle'", TextView.class);
    tvVideoTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Works in two passes. First it nulls the activity's view fields so the activity no longer holds
   * the views. Then it clears the listeners, whose anonymous classes capture target. A second call
   * throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoEditorXWActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the binding counts as cleared even if a later step
    // throws.
    this.target = null;

    target.mGlSurfaceView = null;
    target.mLlChangeTextInfo = null;
    target.ivPlayer = null;
    target.mSbTime = null;
    target.mTvPlayTime = null;
    target.mTvTotleTime = null;
    target.mChangeAudio = null;
    target.ivPlayerBack = null;
    target.tvPlayerDrafts = null;
    target.tvPlayerSend = null;
    target.btnLess = null;
    target.btnAdd = null;
    target.mRlChangeAudio = null;
    target.mTvInfoTitle = null;
    target.mTvInfo = null;
    target.rlBottomOp = null;
    target.rlUpOp = null;
    target.mPreview = null;
    target.mTvVideoTitle = null;

    // Setting the listener to null releases the DebouncingOnClickListener that captures target;
    // nulling only the field would leave the view still calling onViewClicked.
    ivPlayerView.setOnClickListener(null);
    ivPlayerView = null;
    changeAudioView.setOnClickListener(null);
    changeAudioView = null;
    ivPlayerBackView.setOnClickListener(null);
    ivPlayerBackView = null;
    tvPlayerDraftsView.setOnClickListener(null);
    tvPlayerDraftsView = null;
    tvPlayerSendView.setOnClickListener(null);
    tvPlayerSendView = null;
    btnLessView.setOnClickListener(null);
    btnLessView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    tvVideoTitleView.setOnClickListener(null);
    tvVideoTitleView = null;
  }
}
