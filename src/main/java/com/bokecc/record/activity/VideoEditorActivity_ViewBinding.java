package com.bokecc.record.activity;

import android.view.View;
import android.opengl.GLSurfaceView;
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
 * Binds the @BindView fields and the @OnClick method of VideoEditorActivity to the views of its layout, as ButterKnife's
 * generated bindings do. Each lookup throws if the view is missing or has another type.
 */
public class VideoEditorActivity_ViewBinding implements Unbinder {
  private VideoEditorActivity target;

  private View viewiv_back;
  private View viewtv_next;
  private View viewll_cover;
  private View viewll_music;
  private View viewtv_change_audio;
  private View viewtv_player_drafts;
  private View viewiv_max;
  private View viewbtn_less;
  private View viewbtn_add;

  @UiThread
  public VideoEditorActivity_ViewBinding(VideoEditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoEditorActivity_ViewBinding(final VideoEditorActivity target, View source) {
    this.target = target;

    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mLlSeekbar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.ll_seekbar, "field 'mLlSeekbar'", LinearLayout.class);
    target.mPreview = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.preview, "field 'mPreview'", FrameLayout.class);
    target.mRlBottom = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_bottom, "field 'mRlBottom'", RelativeLayout.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvNext = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_next, "field 'mTvNext'", TextView.class);
    target.mTvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'mTvPlayTime'", TextView.class);
    target.mSbTime = Utils.findRequiredViewAsType(source, R.id.sb_time, "field 'mSbTime'", SeekBar.class);
    target.mTvTotleTime = Utils.findRequiredViewAsType(source, R.id.tv_totle_time, "field 'mTvTotleTime'", TextView.class);
    target.mIvMax = Utils.findRequiredViewAsType(source, R.id.iv_max, "field 'mIvMax'", ImageView.class);
    target.mLlCover = Utils.findRequiredViewAsType(source, R.id.ll_cover, "field 'mLlCover'", LinearLayout.class);
    target.mChangeAudio = Utils.findRequiredViewAsType(source, R.id.tv_change_audio, "field 'mChangeAudio'", TextView.class);
    target.mLlMusic = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'mLlMusic'", LinearLayout.class);
    target.mTvPlayerDrafts = Utils.findRequiredViewAsType(source, R.id.tv_player_drafts, "field 'mTvPlayerDrafts'", TextView.class);
    target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
    target.mTvInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_info_title, "field 'mTvInfoTitle'", TextView.class);
    target.mLlChangeTextInfo = Utils.findRequiredViewAsType(source, R.id.ll_change_text_info, "field 'mLlChangeTextInfo'", LinearLayout.class);
    target.mBtnLess = Utils.findRequiredViewAsType(source, R.id.btn_less, "field 'mBtnLess'", TextView.class);
    target.mBtnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'mBtnAdd'", TextView.class);
    target.mRlChangeAudio = Utils.findRequiredViewAsType(source, R.id.rl_change_audio, "field 'mRlChangeAudio'", RelativeLayout.class);
    target.mIvMusic = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'mIvMusic'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.iv_back, "method 'onViewClicked'");
    viewiv_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_next, "method 'onViewClicked'");
    viewtv_next = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_cover, "method 'onViewClicked'");
    viewll_cover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_music, "method 'onViewClicked'");
    viewll_music = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_audio, "method 'onViewClicked'");
    viewtv_change_audio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_player_drafts, "method 'onViewClicked'");
    viewtv_player_drafts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_max, "method 'onViewClicked'");
    viewiv_max = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_less, "method 'onViewClicked'");
    viewbtn_less = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onViewClicked'");
    viewbtn_add = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGlSurfaceView = null;
    target.mIvCover = null;
    target.mLlSeekbar = null;
    target.mPreview = null;
    target.mRlBottom = null;
    target.mIvBack = null;
    target.mTvNext = null;
    target.mTvPlayTime = null;
    target.mSbTime = null;
    target.mTvTotleTime = null;
    target.mIvMax = null;
    target.mLlCover = null;
    target.mChangeAudio = null;
    target.mLlMusic = null;
    target.mTvPlayerDrafts = null;
    target.mTvInfo = null;
    target.mTvInfoTitle = null;
    target.mLlChangeTextInfo = null;
    target.mBtnLess = null;
    target.mBtnAdd = null;
    target.mRlChangeAudio = null;
    target.mIvMusic = null;

    viewiv_back.setOnClickListener(null);
    viewiv_back = null;

    viewtv_next.setOnClickListener(null);
    viewtv_next = null;

    viewll_cover.setOnClickListener(null);
    viewll_cover = null;

    viewll_music.setOnClickListener(null);
    viewll_music = null;

    viewtv_change_audio.setOnClickListener(null);
    viewtv_change_audio = null;

    viewtv_player_drafts.setOnClickListener(null);
    viewtv_player_drafts = null;

    viewiv_max.setOnClickListener(null);
    viewiv_max = null;

    viewbtn_less.setOnClickListener(null);
    viewbtn_less = null;

    viewbtn_add.setOnClickListener(null);
    viewbtn_add = null;
  }
}
