/*
 * Connects a MediaContainerHolder to the views of one inflated layout. The constructor looks up
 * each view by resource id under the source root, casts it to the type of the holder's field and
 * writes it into that field. For 24 of those views it also installs a debounced click listener
 * that forwards to the holder's single onViewClickListener method. The binding keeps its own
 * reference to the holder and to each clickable view. unbind reverses the work once: it nulls the
 * holder's view fields, then detaches every listener through the kept references. Construction
 * must finish before unbind is called, and unbind may succeed only once.
 */
package com.bokecc.dance.media.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.fitness.R;

/**
 * Implements Butterknife's Unbinder, so the owner can hold this object as an Unbinder and release
 * the bindings without knowing the holder type.
 */
public class MediaContainerHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. It stays non-null from construction until the first unbind, which then
   * uses null as its already-cleared marker.
   */
  private MediaContainerHolder target;

  /**
   * Each view* field keeps one clickable view, so unbind can still reach that view to remove its
   * listener after the holder's own field for it has been nulled. Every one of these fields is
   * assigned in the constructor, which is why unbind dereferences them without null checks.
   */
  private View viewRlGoodsInfo;

  private View viewIvMediaBack;

  private View viewIvMediaPlay;

  private View viewIvCenterPlay;

  private View viewIvMediaDefine1;

  private View viewIvMediaDefine2;

  private View viewRlMediaDefine;

  private View viewIvMediaSlow;

  private View viewIvMediaMirror;

  private View viewIvMediaProjection;

  private View viewIvMediaScreen;

  private View viewTvProjectionExit;

  private View viewRlMediaRepeat;

  private View viewTvMediaFinishShareWx;

  private View viewTvMediaFinishShareFriends;

  private View viewRlMediaRepeatNew;

  private View viewIvMediaWx;

  private View viewTvMediaFinishShareWxNew;

  private View viewIvProjection;

  private View viewRlDefine;

  private View viewIvDefine1;

  private View viewIvDefine2;

  private View viewIvSlow;

  private View viewIvMirror;

  @UiThread
  public MediaContainerHolder_ViewBinding(final MediaContainerHolder target, View source) {
    // Stored before any lookup, and read only by unbind. The listeners below use the final
    // constructor parameter directly, so nulling this field later does not stop them from calling
    // the holder.
    this.target = target;

    // Scratch variable reused by every clickable entry. One lookup yields the instance that is
    // cast into the holder field, remembered in a view* field and given the listener, so all three
    // refer to the same view.
    View view;
    // Ids come from two R classes: the imported com.ixdatia.fitness.R and the fully qualified
    // com.bokecc.dance.R. Each id must resolve to a view inside the same source hierarchy. A view
    // moved to a layout addressed by the other R class will fail lookup at runtime.
    target.tvGoodsIcon = Utils.findRequiredViewAsType(source, R.id.tv_goods_icon, "field 'tvGoodsIcon'", ImageView.class);
    target.tvGoodsTitle = Utils.findRequiredViewAsType(source, R.id.tv_goods_title, "field 'tvGoodsTitle'", TextView.class);
    target.mGoodsSource = Utils.findRequiredViewAsType(source, R.id.iv_good_from, "field 'mGoodsSource'", ImageView.class);
    target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
    target.tvGoodsOriginPrice = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_goods_origin_price, "field 'tvGoodsOriginPrice'", TextView.class);
    target.tvGoodsBuy = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_goods_buy, "field 'tvGoodsBuy'", TextView.class);
    // Clickable entries take three steps: an untyped required lookup, a castView to the field's
    // type, then listener setup. The untyped lookup lets the same View be kept in viewRlGoodsInfo
    // for unbind, even though the holder's field is typed RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rl_goods_info, "field 'rlGoodsInfo' and method 'onViewClickListener'");
    target.rlGoodsInfo = Utils.castView(view, R.id.rl_goods_info, "field 'rlGoodsInfo'", RelativeLayout.class);
    viewRlGoodsInfo = view;
    // Butterknife's DebouncingOnClickListener passes a click to doClick only when it does not
    // arrive right after one it already passed on, so a rapid double tap reaches the holder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view in this binding calls this same method with itself as the argument.
        // The holder therefore has to tell the sources apart from v alone, and any new click
        // target added here must also be recognised by that handler.
        target.onViewClickListener(v);
      }
    });
    // The view under this id must be a material AppBarLayout or a subclass; otherwise the typed
    // lookup fails at bind time.
    target.appBarLayout = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    // Bound untyped, so a view of any class under this id satisfies the field. vDivider below is
    // bound the same way.
    target.vAppbarChild = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_appbar_child, "field 'vAppbarChild'");
    // The cast is to the app's own VideoTextureView class, so the layout must use that class or a
    // subclass under this id.
    target.mediaVideoView = Utils.findRequiredViewAsType(source, R.id.video_texture_view, "field 'mediaVideoView'", VideoTextureView.class);
    target.mediaLoveLottie = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.media_love_lottie, "field 'mediaLoveLottie'", LottieAnimationView.class);
    target.pbMediaLoad = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.pb_media_load, "field 'pbMediaLoad'", ProgressBar.class);
    target.pbMediaPlay = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.pb_media_play, "field 'pbMediaPlay'", ProgressBar.class);
    // The back view follows the same three-step clickable pattern as the goods row, and its clicks
    // reach the same handler.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_media_back, "field 'ivMediaBack' and method 'onViewClickListener'");
    target.ivMediaBack = Utils.castView(view, com.bokecc.dance.R.id.iv_media_back, "field 'ivMediaBack'", ImageView.class);
    viewIvMediaBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    target.ivMediaActive = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_media_active, "field 'ivMediaActive'", ImageView.class);
    // adMediaPlayend and mPlayFrontAdView share the AdVideoPlayEndView class but use separate ids,
    // so they are distinct view instances.
    target.adMediaPlayend = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ad_media_playend, "field 'adMediaPlayend'", AdVideoPlayEndView.class);
    target.mPlayFrontAdView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ad_play_front, "field 'mPlayFrontAdView'", AdVideoPlayEndView.class);
    target.mediaHeaderWrapper = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.media_header_wrapper, "field 'mediaHeaderWrapper'", FrameLayout.class);
    target.tvVideoDuration = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_videoDuration, "field 'tvVideoDuration'", TextView.class);
    // ivMediaPlay and ivCenterPlay are registered as separate click sources. Both forward to the
    // handler, which receives whichever view was tapped.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_media_play, "field 'ivMediaPlay' and method 'onViewClickListener'");
    target.ivMediaPlay = Utils.castView(view, com.bokecc.dance.R.id.iv_media_play, "field 'ivMediaPlay'", ImageView.class);
    viewIvMediaPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // skbMediaProgress gets no seek listener in this class. Any progress handling has to be
    // attached by the holder itself.
    target.skbMediaProgress = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.skb_media_progress, "field 'skbMediaProgress'", SeekBar.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_center_play, "field 'ivCenterPlay' and method 'onViewClickListener'");
    target.ivCenterPlay = Utils.castView(view, com.bokecc.dance.R.id.iv_center_play, "field 'ivCenterPlay'", ImageView.class);
    viewIvCenterPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // The two define icons and the rlMediaDefine container are each registered on their own.
    // Because a view with a click listener consumes its own taps, a tap on an icon arrives with
    // the icon as v rather than the container.
    view = Utils.findRequiredView(source, R.id.iv_media_define_1, "field 'ivMediaDefine1' and method 'onViewClickListener'");
    target.ivMediaDefine1 = Utils.castView(view, R.id.iv_media_define_1, "field 'ivMediaDefine1'", ImageView.class);
    viewIvMediaDefine1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_define_2, "field 'ivMediaDefine2' and method 'onViewClickListener'");
    target.ivMediaDefine2 = Utils.castView(view, R.id.iv_media_define_2, "field 'ivMediaDefine2'", ImageView.class);
    viewIvMediaDefine2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_media_define, "field 'rlMediaDefine' and method 'onViewClickListener'");
    target.rlMediaDefine = Utils.castView(view, R.id.rl_media_define, "field 'rlMediaDefine'", RelativeLayout.class);
    viewRlMediaDefine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // The slow and mirror icons each keep their own view* field, so unbind can detach them
    // independently of the other controls.
    view = Utils.findRequiredView(source, R.id.iv_media_slow, "field 'ivMediaSlow' and method 'onViewClickListener'");
    target.ivMediaSlow = Utils.castView(view, R.id.iv_media_slow, "field 'ivMediaSlow'", ImageView.class);
    viewIvMediaSlow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_mirror, "field 'ivMediaMirror' and method 'onViewClickListener'");
    target.ivMediaMirror = Utils.castView(view, R.id.iv_media_mirror, "field 'ivMediaMirror'", ImageView.class);
    viewIvMediaMirror = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_projection, "field 'ivMediaProjection' and method 'onViewClickListener'");
    target.ivMediaProjection = Utils.castView(view, R.id.iv_media_projection, "field 'ivMediaProjection'", ImageView.class);
    viewIvMediaProjection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // The current and total duration text views get no listener, so unbind only needs to null
    // their holder fields.
    target.tvMediaCurrentDuration = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_media_current_duration, "field 'tvMediaCurrentDuration'", TextView.class);
    target.tvVideoTotalDuration = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_video_total_duration, "field 'tvVideoTotalDuration'", TextView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_media_screen, "field 'ivMediaScreen' and method 'onViewClickListener'");
    target.ivMediaScreen = Utils.castView(view, com.bokecc.dance.R.id.iv_media_screen, "field 'ivMediaScreen'", ImageView.class);
    viewIvMediaScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    target.rlMediaBottom = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_media_bottom, "field 'rlMediaBottom'", RelativeLayout.class);
    target.tvPlayerOverlayInfo = Utils.findRequiredViewAsType(source, R.id.player_overlay_info, "field 'tvPlayerOverlayInfo'", TextView.class);
    target.tvProjectionDevice = Utils.findRequiredViewAsType(source, R.id.tv_projection_device, "field 'tvProjectionDevice'", TextView.class);
    target.tvProjectionDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_projection_device_name, "field 'tvProjectionDeviceName'", TextView.class);
    // Of the fields bound from tvProjectionDevice through rlProjectionControlPanel, only this one
    // receives a click listener.
    view = Utils.findRequiredView(source, R.id.tv_projection_exit, "field 'tvProjectionExit' and method 'onViewClickListener'");
    target.tvProjectionExit = Utils.castView(view, R.id.tv_projection_exit, "field 'tvProjectionExit'", TextView.class);
    viewTvProjectionExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    target.ivProjectionPlay = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_projection_play, "field 'ivProjectionPlay'", ImageView.class);
    target.tvCurrentPosition = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_currentPosition, "field 'tvCurrentPosition'", TextView.class);
    // sbSkbProgress is a second SeekBar under its own id, separate from skbMediaProgress. Neither
    // SeekBar gets a change listener from this binding.
    target.sbSkbProgress = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.sb_skbProgress, "field 'sbSkbProgress'", SeekBar.class);
    target.ivPlayScreenSizeBtn = Utils.findRequiredViewAsType(source, R.id.iv_playScreenSizeBtn, "field 'ivPlayScreenSizeBtn'", ImageView.class);
    target.rlProjectionControlPanel = Utils.findRequiredViewAsType(source, R.id.rl_projection_control_panel, "field 'rlProjectionControlPanel'", RelativeLayout.class);
    // The cast follows the layout's actual class, not the field's prefix. Here llMediaControl is
    // typed RelativeLayout, so the view under ll_media_control must be a RelativeLayout or a
    // subclass.
    target.llMediaControl = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_media_control, "field 'llMediaControl'", RelativeLayout.class);
    // ivMediaRepeat is bound without a listener, unlike rlMediaRepeat just after it.
    target.ivMediaRepeat = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_media_repeat, "field 'ivMediaRepeat'", ImageView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.rl_media_repeat, "field 'rlMediaRepeat' and method 'onViewClickListener'");
    target.rlMediaRepeat = Utils.castView(view, com.bokecc.dance.R.id.rl_media_repeat, "field 'rlMediaRepeat'", RelativeLayout.class);
    viewRlMediaRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    target.tvMediaShareTxt = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_media_share_txt, "field 'tvMediaShareTxt'", TextView.class);
    target.vDivider = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_divider, "field 'vDivider'");
    // The two share text views are separate click targets, and each gets its own view* field for
    // cleanup.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_media_finish_share_wx, "field 'tvMediaFinishShareWx' and method 'onViewClickListener'");
    target.tvMediaFinishShareWx = Utils.castView(view, com.bokecc.dance.R.id.tv_media_finish_share_wx, "field 'tvMediaFinishShareWx'", TextView.class);
    viewTvMediaFinishShareWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_media_finish_share_friends, "field 'tvMediaFinishShareFriends' and method 'onViewClickListener'");
    target.tvMediaFinishShareFriends = Utils.castView(view, com.bokecc.dance.R.id.tv_media_finish_share_friends, "field 'tvMediaFinishShareFriends'", TextView.class);
    viewTvMediaFinishShareFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // rlMediaMore, rlMediaFinish and flMediaFinishNew are bound as plain containers, with no
    // listener from this binding.
    target.rlMediaMore = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_media_more, "field 'rlMediaMore'", RelativeLayout.class);
    target.rlMediaFinish = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_media_finish, "field 'rlMediaFinish'", RelativeLayout.class);
    target.flMediaFinishNew = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.fl_media_finish_new, "field 'flMediaFinishNew'", FrameLayout.class);
    // rlMediaRepeatNew and tvMediaFinishShareWxNew are click targets separate from rlMediaRepeat
    // and tvMediaFinishShareWx. Each one has its own view* field and is detached separately in
    // unbind.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.rl_media_repeat_new, "field 'rlMediaRepeatNew' and method 'onViewClickListener'");
    target.rlMediaRepeatNew = Utils.castView(view, com.bokecc.dance.R.id.rl_media_repeat_new, "field 'rlMediaRepeatNew'", RelativeLayout.class);
    viewRlMediaRepeatNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    target.rlMediaShare = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_media_share, "field 'rlMediaShare'", RelativeLayout.class);
    target.ivMediaFinish = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_media_finish, "field 'ivMediaFinish'", ImageView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_media_wx, "field 'ivMediaWx' and method 'onViewClickListener'");
    target.ivMediaWx = Utils.castView(view, com.bokecc.dance.R.id.iv_media_wx, "field 'ivMediaWx'", ImageView.class);
    viewIvMediaWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // The field is typed TextView and bound to tv_media_title, so the cast is decided by the
    // field's declared type and not by its prefix.
    target.ivMediaTitle = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_media_title, "field 'ivMediaTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_media_finish_share_wx_new, "field 'tvMediaFinishShareWxNew' and method 'onViewClickListener'");
    target.tvMediaFinishShareWxNew = Utils.castView(view, com.bokecc.dance.R.id.tv_media_finish_share_wx_new, "field 'tvMediaFinishShareWxNew'", TextView.class);
    viewTvMediaFinishShareWxNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    target.llMediaFinish = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_media_finish, "field 'llMediaFinish'", LinearLayout.class);
    // The ad image, its close icon and their container are bound without listeners in this class.
    target.tvBackOPPO = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvBackOPPO, "field 'tvBackOPPO'", TextView.class);
    target.ivMediaAd = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_media_ad, "field 'ivMediaAd'", ImageView.class);
    target.ivMediaAdclose = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_media_adclose, "field 'ivMediaAdclose'", ImageView.class);
    target.rlMediaAdContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_media_ad_container, "field 'rlMediaAdContainer'", RelativeLayout.class);
    // The snake_case fields from here on are bound to ids in com.ixdatia.fitness.R. Several
    // earlier camelCase fields with similar roles use com.bokecc.dance.R.
    target.rl_min_opts = Utils.findRequiredViewAsType(source, R.id.rl_min_opts, "field 'rl_min_opts'", RelativeLayout.class);
    // Each of these six controls (iv_projection, rl_define, iv_define_1, iv_define_2, iv_slow,
    // iv_mirror) is bound to its own id and forwards to the same handler as ivMediaProjection,
    // rlMediaDefine and the other camelCase controls.
    view = Utils.findRequiredView(source, R.id.iv_projection, "field 'iv_projection' and method 'onViewClickListener'");
    target.iv_projection = Utils.castView(view, R.id.iv_projection, "field 'iv_projection'", ImageView.class);
    viewIvProjection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_define, "field 'rl_define' and method 'onViewClickListener'");
    target.rl_define = Utils.castView(view, R.id.rl_define, "field 'rl_define'", RelativeLayout.class);
    viewRlDefine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_define_1, "field 'iv_define_1' and method 'onViewClickListener'");
    target.iv_define_1 = Utils.castView(view, R.id.iv_define_1, "field 'iv_define_1'", ImageView.class);
    viewIvDefine1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_define_2, "field 'iv_define_2' and method 'onViewClickListener'");
    target.iv_define_2 = Utils.castView(view, R.id.iv_define_2, "field 'iv_define_2'", ImageView.class);
    viewIvDefine2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    // These are the last two click targets, and their view* fields are the last ones detached in
    // unbind.
    view = Utils.findRequiredView(source, R.id.iv_slow, "field 'iv_slow' and method 'onViewClickListener'");
    target.iv_slow = Utils.castView(view, R.id.iv_slow, "field 'iv_slow'", ImageView.class);
    viewIvSlow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mirror, "field 'iv_mirror' and method 'onViewClickListener'");
    target.iv_mirror = Utils.castView(view, R.id.iv_mirror, "field 'iv_mirror'", ImageView.class);
    viewIvMirror = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickListener(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because this.target is nulled right after the check, before the
    // holder's fields are cleared.
    MediaContainerHolder target = this.target;
    // A second call throws instead of silently doing nothing, so a double unbind in the owner's
    // lifecycle code surfaces at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this before the field work means that if clearing fails partway, a later retry is
    // still rejected by the check above.
    this.target = null;

    // From here on, the holder's view fields are null. Holder code that touches them after unbind,
    // such as a late callback, would throw a NullPointerException.
    target.tvGoodsIcon = null;
    target.tvGoodsTitle = null;
    target.mGoodsSource = null;
    target.tvGoodsPrice = null;
    target.tvGoodsOriginPrice = null;
    target.tvGoodsBuy = null;
    target.rlGoodsInfo = null;
    target.appBarLayout = null;
    target.vAppbarChild = null;
    target.mediaVideoView = null;
    target.mediaLoveLottie = null;
    target.pbMediaLoad = null;
    target.pbMediaPlay = null;
    target.ivMediaBack = null;
    target.ivMediaActive = null;
    target.adMediaPlayend = null;
    target.mPlayFrontAdView = null;
    target.mediaHeaderWrapper = null;
    target.tvVideoDuration = null;
    target.ivMediaPlay = null;
    target.skbMediaProgress = null;
    target.ivCenterPlay = null;
    target.ivMediaDefine1 = null;
    target.ivMediaDefine2 = null;
    target.rlMediaDefine = null;
    target.ivMediaSlow = null;
    target.ivMediaMirror = null;
    target.ivMediaProjection = null;
    target.tvMediaCurrentDuration = null;
    target.tvVideoTotalDuration = null;
    target.ivMediaScreen = null;
    target.rlMediaBottom = null;
    target.tvPlayerOverlayInfo = null;
    target.tvProjectionDevice = null;
    target.tvProjectionDeviceName = null;
    target.tvProjectionExit = null;
    target.ivProjectionPlay = null;
    target.tvCurrentPosition = null;
    target.sbSkbProgress = null;
    target.ivPlayScreenSizeBtn = null;
    target.rlProjectionControlPanel = null;
    target.llMediaControl = null;
    target.ivMediaRepeat = null;
    target.rlMediaRepeat = null;
    target.tvMediaShareTxt = null;
    target.vDivider = null;
    target.tvMediaFinishShareWx = null;
    target.tvMediaFinishShareFriends = null;
    target.rlMediaMore = null;
    target.rlMediaFinish = null;
    target.flMediaFinishNew = null;
    target.rlMediaRepeatNew = null;
    target.rlMediaShare = null;
    target.ivMediaFinish = null;
    target.ivMediaWx = null;
    target.ivMediaTitle = null;
    target.tvMediaFinishShareWxNew = null;
    target.llMediaFinish = null;
    target.tvBackOPPO = null;
    target.ivMediaAd = null;
    target.ivMediaAdclose = null;
    target.rlMediaAdContainer = null;
    target.rl_min_opts = null;
    target.iv_projection = null;
    target.rl_define = null;
    target.iv_define_1 = null;
    target.iv_define_2 = null;
    target.iv_slow = null;
    target.iv_mirror = null;

    // Each listener captured the holder through the final constructor parameter, so while a
    // listener stays attached its view keeps the holder reachable. Clearing the listener breaks
    // that link, and nulling the view* field drops this binding's own reference to the view.
    viewRlGoodsInfo.setOnClickListener(null);
    viewRlGoodsInfo = null;
    viewIvMediaBack.setOnClickListener(null);
    viewIvMediaBack = null;
    viewIvMediaPlay.setOnClickListener(null);
    viewIvMediaPlay = null;
    viewIvCenterPlay.setOnClickListener(null);
    viewIvCenterPlay = null;
    viewIvMediaDefine1.setOnClickListener(null);
    viewIvMediaDefine1 = null;
    viewIvMediaDefine2.setOnClickListener(null);
    viewIvMediaDefine2 = null;
    viewRlMediaDefine.setOnClickListener(null);
    viewRlMediaDefine = null;
    viewIvMediaSlow.setOnClickListener(null);
    viewIvMediaSlow = null;
    viewIvMediaMirror.setOnClickListener(null);
    viewIvMediaMirror = null;
    viewIvMediaProjection.setOnClickListener(null);
    viewIvMediaProjection = null;
    viewIvMediaScreen.setOnClickListener(null);
    viewIvMediaScreen = null;
    viewTvProjectionExit.setOnClickListener(null);
    viewTvProjectionExit = null;
    viewRlMediaRepeat.setOnClickListener(null);
    viewRlMediaRepeat = null;
    viewTvMediaFinishShareWx.setOnClickListener(null);
    viewTvMediaFinishShareWx = null;
    viewTvMediaFinishShareFriends.setOnClickListener(null);
    viewTvMediaFinishShareFriends = null;
    viewRlMediaRepeatNew.setOnClickListener(null);
    viewRlMediaRepeatNew = null;
    viewIvMediaWx.setOnClickListener(null);
    viewIvMediaWx = null;
    viewTvMediaFinishShareWxNew.setOnClickListener(null);
    viewTvMediaFinishShareWxNew = null;
    viewIvProjection.setOnClickListener(null);
    viewIvProjection = null;
    viewRlDefine.setOnClickListener(null);
    viewRlDefine = null;
    viewIvDefine1.setOnClickListener(null);
    viewIvDefine1 = null;
    viewIvDefine2.setOnClickListener(null);
    viewIvDefine2 = null;
    viewIvSlow.setOnClickListener(null);
    viewIvSlow = null;
    viewIvMirror.setOnClickListener(null);
    viewIvMirror = null;
  }
}
