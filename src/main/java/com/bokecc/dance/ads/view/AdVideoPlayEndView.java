/*
 * Shows a pre-roll or end-of-video ad inside the player: a self-served image or video, or a
 * third-party native ad chosen by current_third_id, counted down once per second. Callers set an
 * AdDataInfo or an AdFrontPatchGroup, then call setAdShown(true). That call arms a load timeout
 * and runs showAdInfo, which binds an SDK object already on adModel or loads one through
 * FeedAdLoader. showAd makes the view visible and starts the handler tick, and closeAd ends the ad
 * by notifying the listener and calling releaseAd. In mode 2, a per-item timer loads the next
 * group item into sourceModel and copies it into adModel.
 */
package com.bokecc.dance.ads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.manager2.AdMediaConfig;
import com.bokecc.dance.ads.manager.AdButtonStyleFactory;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.models.AdLocalModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.tinyvideo.util.TinyVideoUrlHelper;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.AdFrontPatchGroup;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.libijk.core.IjkVideoView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放广告视图（前贴片 / 播放结束），支持自营广告（图片、视频）与第三方广告。
 */
public class AdVideoPlayEndView extends RatioFrameLayout {

    /**
     * Handles two message codes on the same queue: msgProgress (1) is the one-second countdown
     * tick and the literal 2 is the load timeout, so the two codes must stay distinct. It is
     * assigned in init, so it is non-null once any constructor returns.
     */
    @SuppressLint("HandlerLeak")
    Handler handler;
    /**
     * What-code of the per-second tick. closeAd, releaseAd and pauseAd remove it to stop the
     * countdown, and postDelayedTick removes it before re-sending so that at most one tick is
     * pending.
     */
    private final int msgProgress = 1;

    private LinearLayout actionLayout;
    private TextView    actionText, countdownText, closeAdText;
    private ImageView adImageView, backView, changeView, bottomLabelView;
    private View separatorView;
    private ImageView interceptorView;
    /**
     * Shown only when showAdView gets id 116; bindHuaweiAd registers it as the media view for
     * video creatives.
     */
    private NativeVideoView ppsVideoView;
    private Context     context;
    /**
     * Host container that adRootLayout is re-parented into, either directly (detachAdFromParent)
     * or wrapped in an SDK container view (attachAdGroup).
     */
    private TDNativeAdContainer rootContainer;
    private RatioRelativeLayout adRootLayout;
    /**
     * Player for self-served video ads (type 1). ensureVideoView creates it lazily, and releaseAd
     * removes it from the layout and sets it back to null.
     */
    private IjkVideoView videoView;
    private MediaView   gdtMediaView;
    private FrameLayout ttVideoContainer;
    private com.heytap.msp.mobad.api.params.MediaView oppoVideoView;
    private PPSNativeView ppsNativeView;
    /**
     * Created once by showHuaweiAd and reused on later binds. The other show methods hide it so it
     * does not linger over their action layout.
     */
    private AppDownloadButton downloadButton;

    // 广告相关
    private AdDataInfo adInfo;
    /**
     * The currently displayed ad together with its SDK objects. reset replaces it with a fresh
     * model, and releaseAd clears its SDK references but keeps the AdDataInfo set by showAdInfo.
     */
    private TDVideoModel adModel;
    /**
     * Overall ad length in seconds. setAdTotalTime and a group's positive show-all time replace
     * the default of 15, and releaseAd writes it back into countdownText.
     */
    private int adTotalTime = 15;
    /**
     * Remaining seconds shown in countdownText. The field initializer copies the default 15, and
     * updateCountdown recomputes it each time setAdInfo runs.
     */
    private int countdown   = adTotalTime;
    /**
     * Seconds left for the current group item in mode 2. A positive value is decremented each
     * tick, 0 advances to the next item, and -1 means the next item is loading, so the tick
     * neither decrements nor advances.
     */
    private int adShowTime  = 10;
    /**
     * Passed unchanged to onMuteChanged when the switch view is tapped; the listener decides what
     * muting means.
     */
    private boolean muted        = false;
    /**
     * Set by pauseAd while shown; resumeAd uses it to know the player and tick must be restarted.
     */
    private boolean paused       = false;
    private boolean shown        = false; // 广告是否已展示
    private boolean destroyed    = false; // 本实例是否已销毁
    private ViewListener viewListener;
    /**
     * Decremented on each tick alongside countdown; updateCloseText enables the close control once
     * it is at or below zero.
     */
    private int          closeCountdown = 0; // 广告可以关闭倒计时
    /**
     * Empty means getLogReportType falls back to a value derived from frontPatch.
     */
    private String       logReportType  = "";
    private boolean      frontPatch     = false; // 是否前贴片广告
    private boolean      videoCompleted = false; // 视频播放完成
    /**
     * Tracks the state of the bound GDT media player through its callbacks, separately from
     * paused, which only pauseAd sets. resumeAd reads it so that it does not restart the tick
     * while that video is still paused.
     */
    private boolean      videoPaused    = false;

    // adModel & adInfo 表示当前展示的广告，sourceModel 为轮播组中正在加载的广告
    private boolean isLastInGroup = true;
    private List<VideoModel> videoModels; // 轮播广告列表
    /**
     * Index into videoModels of the item being loaded or shown. It may reach videoModels.size(),
     * which hasNoMoreAds treats as the end of the group.
     */
    private int currentGroupIndex = 0;
    /**
     * Staging model that loadNextAd hands to FeedAdLoader for the next group item; copyAdData
     * later moves its SDK object into adModel.
     */
    private TDVideoModel sourceModel = new TDVideoModel();

    // 公共广告参数配置
    private AdConfig2 adConfig = new AdConfig2();

    // 是否应该展示广告，即：获取之后是否还“应该”显示
    private boolean shouldShow = false;

    // 是否因加载广告超时而跳过此广告
    private boolean timedOut = false;

    // 最大加载超时时间
    private int timeout = 5000;

    /**
     * Zero means no override. Only setAdTotalTime sets it, and in mode 1 it takes precedence over
     * the GDT video duration.
     */
    private int totalTimeOverride = 0;
    /**
     * Draws ids 106 and 117 through bindAd. Its placeholder is refreshed with the current report
     * type every time setAdShown runs.
     */
    private AdImageWrapper renderer = null;

    /**
     * Every constructor ends in init, so the views, listeners and handler exist before any public
     * method is called.
     */
    public AdVideoPlayEndView(Context context) {
        super(context);
        init(context);
    }

    public AdVideoPlayEndView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdVideoPlayEndView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** 重置所有信息 */
    public void reset() {
        // adModel is replaced before destroy2 runs, so destroy2 works against a fresh model with
        // no SDK data and only clears the handler and the player.
        adModel = new TDVideoModel();
        destroy2();
        // destroy2 sets destroyed, which makes skipAd a no-op; clearing it here lets a reused view
        // skip ads again. Clearing timedOut lets loader callbacks take effect again.
        destroyed = false;
        timedOut = false;
    }

    /**
     * At construction logReportType is still empty and frontPatch is false, so the placeholder
     * starts as "6"; setAdShown later overwrites it with the real report type.
     */
    private void initRenderer() {
        AdImageWrapper.AdViewConfig config = new AdImageWrapper.AdViewConfig();
        config.setPlaceholder(getLogReportType());
        renderer = new AdImageWrapper(context, config);
    }

    /**
     * The renderer is built before the views, and bindViews must inflate the layout before
     * bindClickListeners attaches listeners to the views it found.
     */
    @SuppressLint("HandlerLeak")
    private void init(Context context) {
        this.context = context;
        initRenderer();
        adModel = new TDVideoModel();
        bindViews();
        bindClickListeners();

        // The no-argument Handler binds to the looper of the thread that constructs the view, so
        // construction must happen on a looper thread such as the main thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgProgress: {
                        // Makes the separator visible next to the close text once that text is
                        // showing.
                        if (separatorView.getVisibility() != View.VISIBLE
                                && closeAdText.getVisibility() == View.VISIBLE) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        // Example with countdown 3: successive ticks show 2, 1 and then 0, and the
                        // tick after 0 finds countdown not positive and closes the ad, so the
                        // close comes one second after 0 appears.
                        if (countdown > 0) {
                            countdown--;
                            countdownText.setText(countdown + "");
                            if (closeCountdown > 0) {
                                closeCountdown--;
                            }
                            updateCloseText();
                            scheduleNextTick();
                        } else {
                            // closeAd removes pending messages and schedules no new tick, so the
                            // countdown stops here.
                            closeAd();
                        }
                        // Group rotation runs in the same tick, after the overall countdown step;
                        // only mode 2 rotates items.
                        if (adConfig.mode == 2) {
                            if (adShowTime > 0) {
                                adShowTime--;
                            } else if (adShowTime == 0) { // -1: the next ad is loading
                                // Example for a group of two: while item 1 is on screen its timer
                                // reaches 0, the index is still inside the list, so it becomes 2
                                // and loadNextAd finds no more ads. closeIfNoAdUrl then closes
                                // only when the current ad has no ad_url; otherwise the ad stays
                                // until countdown ends.
                                if (hasNoMoreAds()) {
                                    closeIfNoAdUrl();
                                } else {
                                    AppLogger.debug("AdVideoPlayEndView", "current_index= " + currentGroupIndex + " group_size= " + videoModels.size());
                                    // Setting -1 stops this branch from firing again while the
                                    // loader runs. onLoaded sets it to 0 and showNextInGroup then
                                    // replaces it with the item's advert_show_time.
                                    adShowTime = -1;
                                    currentGroupIndex++;
                                    loadNextAd();
                                }
                            }
                        }
                        break;
                    }
                    // Load timeout armed by setAdShown(true). If the ad already became visible it
                    // is ignored. Otherwise timedOut makes any later loader callback return early,
                    // and the ad is skipped.
                    case 2:
                        if (getVisibility() == View.VISIBLE) break;
                        timedOut = true;
                        if (AdVideoPlayEndView.this.context != null) {
                            StatUtils.countEvent(AdVideoPlayEndView.this.context, "EVENT_DANCEPLAY_PATCH_TIMEOUT");
                            AppLogger.debug("AdVideoPlayEndView", "前贴广告加载超时 currentGroupIndex" + currentGroupIndex);
                        }
                        skipAd();
                        break;
                }
            }
        };
    }

    /**
     * Ticks are spaced one second apart, matching the whole-second countdown values.
     */
    private void scheduleNextTick() {
        postDelayedTick(1000);
    }

    /**
     * Removing the pending tick first keeps several callers (showAd, onPrepared, onVideoReady,
     * resumeAd) from stacking ticks that would count down faster than once per second.
     */
    private void postDelayedTick(int delayMs) {
        if (handler != null) {
            handler.removeMessages(msgProgress);
            handler.sendEmptyMessageDelayed(msgProgress, delayMs);
        }
    }

    /**
     * When closeCountdown is at or below zero the close control becomes enabled and white.
     * Otherwise it shows the remaining seconds as a spannable label.
     */
    private void updateCloseText() {
        if (closeCountdown <= 0) {
            closeAdText.setEnabled(true);
            closeAdText.setTextColor(getResources().getColor(com.bokecc.dance.R.color.white));
            closeAdText.setText("");
        } else {
            SpannableString string = new SpannableString(closeCountdown + "");
            string.setSpan(
                    new ForegroundColorSpan(Color.parseColor("")),
                    0,
                    String.format("%s", closeCountdown).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            closeAdText.setText(string);
        }
    }

    /**
     * The player is inserted at index 0 so it sits beneath the other children of adRootLayout.
     * Completion closes the ad, and preparation restarts the tick, so the one-second window begins
     * once the video is ready.
     */
    private void ensureVideoView() {
        if (videoView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            videoView = new IjkVideoView(getContext());
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    closeAd();
                }
            });
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    scheduleNextTick();
                }
            });
            adRootLayout.addView(videoView, 0, params);
        }
    }

    /**
     * Nulling the field makes the next ensureVideoView build a new player instead of reusing a
     * released one.
     */
    private void removeVideoView() {
        if (videoView != null) {
            adRootLayout.removeView(videoView);
            videoView = null;
        }
    }

    /**
     * Inflates the controller layout into this view and looks up its children; the ids come from
     * two different R classes.
     */
    private void bindViews() {
        inflate(context, com.bokecc.dance.R.layout.view_video_playend_ad_controller, this);

        actionText = findViewById(com.ixdatia.fitness.R.id.tv_action);
        actionLayout = findViewById(com.bokecc.dance.R.id.ll_action);
        bottomLabelView = findViewById(com.ixdatia.fitness.R.id.iv_bottom_label);
        backView = findViewById(com.ixdatia.fitness.R.id.iv_back);
        closeAdText = findViewById(com.bokecc.dance.R.id.tv_close_ad);
        changeView = findViewById(com.ixdatia.fitness.R.id.iv_change);
        countdownText = findViewById(com.bokecc.dance.R.id.tv_countdown_time);
        separatorView = findViewById(com.bokecc.dance.R.id.v_sepertor);
        rootContainer = findViewById(com.bokecc.dance.R.id.rl_root_view);
        adRootLayout = findViewById(com.ixdatia.fitness.R.id.id_ad_root);
        gdtMediaView = findViewById(com.bokecc.dance.R.id.gdt_media_view);
        ppsVideoView = findViewById(com.bokecc.dance.R.id.pps_video);
        interceptorView = findViewById(com.bokecc.dance.R.id.iv_interceptor);
        adImageView = findViewById(com.ixdatia.fitness.R.id.iv_ad);
        ttVideoContainer = findViewById(com.bokecc.dance.R.id.fl_tt_video_container);
        oppoVideoView = findViewById(com.bokecc.dance.R.id.oppo_video);
    }

    /**
     * Runs from init and again on every showAdInfo; setOnClickListener replaces the previous
     * listeners rather than adding more. Taps report click code "2" from the action text, and "4"
     * or "1" from the ad area depending on whether adInfo.type is 1.
     */
    private void bindClickListeners() {
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick(v, "2");
            }
        });

        AdReporter.bindTouchTracker(adRootLayout);

        adRootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adInfo.type == 1) {
                    handleAdClick(v, "4");
                } else {
                    handleAdClick(v, "1");
                }
            }
        });

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the hosting activity's onBackPressed.
                CommonUtils.getActivity(context).onBackPressed();
            }
        });
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewListener != null) {
                    // Reports the current muted value; this view never toggles it, so the listener
                    // owns the mute state.
                    viewListener.onMuteChanged(muted);
                }
            }
        });
        // reportCloseEvent runs after closeAd and still finds adInfo and adModel's ad, because
        // releaseAd clears only the SDK references.
        closeAdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtils.countEvent(context, "EVENT_DANCEPLAY_AD_CLOSE");
                closeAd();
                reportCloseEvent();
            }
        });
    }

    /**
     * Cancels the tick and the timeout, tells the listener the ad finished, and sends a click
     * report with an empty code for self-served ads (ad_source 1) before tearing everything down
     * in releaseAd. This path is shared by countdown end, video completion, the close control,
     * skipAd and an exhausted group.
     */
    private void closeAd() {
        if (handler != null) {
            handler.removeMessages(msgProgress);
            handler.removeMessages(2);
        }

        if (viewListener != null) {
            viewListener.onAdFinished();
        }
        if (adModel != null && adInfo != null) {
            if (adInfo.ad_source == 1) {
                AdReporter.reportClick(adInfo, "");
            }
        }
        releaseAd();
    }

    /** 释放广告 */
    public void releaseAd() {
        // Player teardown is wrapped so a failure there does not stop the remaining cleanup of the
        // countdown text, handler, visibility and SDK references.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.release(true);
                videoView.stopBackgroundPlay();
                removeVideoView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        countdownText.setText(adTotalTime + "");
        separatorView.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeMessages(msgProgress);
            handler.removeMessages(2);
        }
        // Hides the view and clears shown. When adInfo is null, setAdShown reports onAdError
        // instead, so a release with no ad also reaches the listener as an error.
        setAdShown(false);
        // The GDT data is destroyed before clearAdRefs drops the reference, since nothing could
        // reach it afterwards.
        if (adModel.getAdGDTVideoData() != null) {
            adModel.getAdGDTVideoData().destroy();
        }
        clearAdRefs();
        clearGroupRefs();
        // With no staged ad, copyAdData does nothing until loadNextAd stages another group item.
        sourceModel.setAd(null);
        separatorView.setVisibility(View.GONE);
    }

    /**
     * 统计广告关闭事件
     */
    private void reportCloseEvent() {
        // Self-served ads are reported through reportAdDisplay with "1". Third-party ads go
        // through reportAdEvent with current_third_id and the ad_url and ad_title that the show
        // methods wrote onto adModel's ad.
        if (adModel == null || adInfo == null) return;
        if (adInfo.ad_source == 1) {
            AdStatLog.reportAdDisplay(getLogReportType(), "1", adInfo, null);
        } else {
            AdStatLog.reportAdEvent(
                    getLogReportType(),
                    adInfo.current_third_id + "",
                    adInfo,
                    null,
                    adModel.getAd().ad_url,
                    adModel.getAd().ad_title
            );
        }
    }

    /** 设置日志记录类型 */
    public void setLogReportType(String logReportType) {
        // An explicit type takes precedence over the frontPatch-based default; hideControls sets
        // "39" this way.
        this.logReportType = logReportType;
    }

    /**
     * Example: with nothing set, a front patch reports "18" and any other placement reports "6".
     */
    private String getLogReportType() {
        if (!TextUtils.isEmpty(logReportType)) return logReportType;
        return isFrontPatch() ? "18" : "6";
    }

    /**
     * Sets the action label per adInfo.action. Values other than 0 to 3 leave the label unchanged.
     * For action 2 with a package name, the name is stored as the view's tag and the install check
     * runs on an io thread with its result delivered on the main thread.
     */
    private void bindActionText() {
        if (adInfo.action == 2) {
            actionText.setText("");
            String package_name = "";
            if (adInfo.appinfo != null && adInfo.appinfo.android != null) {
                package_name = adInfo.appinfo.android.package_name;
            }
            if (!TextUtils.isEmpty(package_name)) {
                actionText.setTag(package_name);
                final String pkgName = package_name;
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        emitter.onNext(CommonUtils.isAppInstalled(context, pkgName));
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                            }
                        });
            }
        } else if (adInfo.action == 0) {
            actionText.setText("");
        } else if (adInfo.action == 1) {
            actionText.setText("");
        } else if (adInfo.action == 3) {
            actionText.setText("");
        }
    }

    /**
     * 处理广告的点击事件
     *
     * @param view 被点击的控件
     */
    private void handleAdClick(View view, String clickCode) {
        // The click event is counted even when no ad is set. Third-party id 103 with a native
        // response hands the click to that SDK and reports it, while id 105 with a feed ad returns
        // because bindTtAd's interaction listener handles those clicks. Every other ad,
        // third-party ones included, falls through to the generic report-and-act path below.
        StatUtils.countEvent(context, "EVENT_DANCEPLAY_AD_CLICK");
        if (adModel == null) return;
        if (adInfo == null) return;

        if (adInfo.ad_source != 1) {
            if (adInfo.third_id == 103 && adModel.getNativeResponse() != null) {
                adModel.getNativeResponse().handleClick(view);
                AdStatLog.resetAndReportAdWithUrl(getLogReportType(), "103", adInfo, null,
                        adModel.getAd().ad_url, adModel.getAd().ad_title);
                return;
            }
            if (adInfo.third_id == 105 && adModel.getTtFeedAd() != null) {
                return;
            }
        }
        AdReporter.reportClick(adInfo, clickCode);
        AdStatLog.resetAndReportAd(getLogReportType(), "1", adInfo, null);
        // The web page opens with a map that carries "1" or "2" from ixdatia_ua and turns off the
        // common parameters.
        if (adInfo.action == 0) { // 打开h5
            if (!TextUtils.isEmpty(adInfo.target_url)) {
                IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(context), adInfo.target_url, new HashMap<String,Object>() {{
                    put("", adInfo.ixdatia_ua ? "1" : "2");
                    put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                }});
            }
        } else if (adInfo.action == 1) { // 打开页面
            // 无需处理
        } else if (adInfo.action == 3) {// 打开第三方app
            // A deep link in open_url is tried first with FLAG_ACTIVITY_NEW_TASK. If starting it
            // throws, for example because no app handles the link, the code falls back to
            // target_url in the web view; without open_url it goes straight to target_url.
            if (!TextUtils.isEmpty(adInfo.open_url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.open_url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonUtils.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(adInfo.target_url)) {
                        IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(context), adInfo.target_url, new HashMap<String, Object>() {{
                            put("", adInfo.ixdatia_ua ? "1" : "2");
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        }});
                    }
                }
            } else if (!TextUtils.isEmpty(adInfo.target_url)) {
                IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(context), adInfo.target_url, new HashMap<String, Object>() {{
                    put("", adInfo.ixdatia_ua ? "1" : "2");
                    put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                }});
            }
        } else { // 下载安装app
            // Any other action is treated as an app download. An installed package is launched
            // instead, and download details come from appinfo.android when present.
            String url = "";
            String package_name = "";
            String app_name = "";
            boolean isAllow4G = false;
            if (adInfo.appinfo != null && adInfo.appinfo.android != null) {
                url = adInfo.appinfo.android.download_url;
                package_name = adInfo.appinfo.android.package_name;
                app_name = adInfo.appinfo.android.app_name;
                isAllow4G = adInfo.appinfo.android.isAllow4G;
            }
            if (!TextUtils.isEmpty(package_name) && CommonUtils.isAppInstalled(context, package_name)) {
                CommonUtils.launchApp(context, package_name);
                return;
            }

            // A fresh download with progress 0 resets the label before the network checks.
            if (adInfo.progress == 0) {
                actionText.setText("");
            }

            // Without a download URL nothing happens, not even the network checks.
            if (TextUtils.isEmpty(url)) return;
            final String capturedUrl = url;
            final String capturedPackage = package_name;
            final String capturedAppName = app_name;
            // Offline shows a toast and stops. On mobile data without isAllow4G a confirmation
            // dialog appears; confirming sets isAllow4G on the ad itself, so later clicks on the
            // same ad download without asking.
            if (!NetWorkHelper.isNetworkConnected(context)) {
                ToastUtil.getInstance().showToast5("");
                return;
            } else if (!NetWorkHelper.isWifi(context) && !isAllow4G) {
                DialogFactory.createGeneralDialogFromRes(
                        CommonUtils.getActivity(context),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                adInfo.appinfo.android.isAllow4G = true;
                                startDownload(capturedUrl, capturedPackage, capturedAppName);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        },
                        com.bokecc.dance.R.string.only_wifi_title,
                        com.bokecc.dance.R.string.only_wifi_download,
                        com.bokecc.dance.R.string.only_wifi_ok,
                        com.bokecc.dance.R.string.only_wifi_cancel
                );
            } else {
                startDownload(url, package_name, app_name);
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(String downloadUrl, String packgae, String appName) {
        // Packages the URL, package and app name with the ad's tracking URL lists for download
        // start and end, install start and end, and app open, then hands them to the ad
        // component's download service. The guard on the action label decides whether a download
        // is started at all.
        if (TextUtils.equals("", actionText.getText())
                || TextUtils.equals("", actionText.getText())) {
            DownloadApkData downloadApkData = new DownloadApkData(downloadUrl, packgae, appName);
            DownloadReport downloadReport = new DownloadReport();
            downloadReport.setDownloadBeginUrls(adInfo.begin_download_url); // 下载开始
            downloadReport.setDownloadEndUrls(adInfo.end_download_url); // 下载结束
            downloadReport.setInstallBeginUrls(adInfo.begin_install_url); // 安装开始
            downloadReport.setInstallEndUrls(adInfo.install_url); // 安装结束
            downloadReport.setOpenAppUrls(adInfo.open_app_url); // 激活
            downloadApkData.setDownloadReport(downloadReport);
            AppComponents.getAd().startDownloadService(downloadApkData);
        }
    }

    /** 提示“无广告可以显示” */
    private void showNoAdInfo() {
        // Sends the fixed error message to the listener when there is nothing to show.
        if (viewListener != null) viewListener.onAdError("\u65e0\u5e7f\u544a\u4fe1\u606f\uff01");
    }

    /** 跳过广告 */
    private void skipAd() {
        // Does nothing after destroy2 until reset clears destroyed. Otherwise it reports an error
        // event for the current ad and position and then closes the ad.
        if (destroyed) return;
        AdStatLog.reportAdErrorEvent(adInfo, adModel.position, getLogReportType());
        closeAd();
    }

    /** 设置是否需要显示广告 */
    public void setAdShown(boolean shown) {
        // With no adInfo, or in mode 2 with an empty group, it reports onAdError and changes
        // nothing else. Showing stores shouldShow, arms the timeout message and runs showAdInfo.
        // Hiding sets the view to GONE, clears shown and empties the TT video container.
        if (adInfo == null) {
            showNoAdInfo();
            return;
        }
        if (adConfig.mode == 2) {
            if (videoModels == null || videoModels.size() == 0) {
                showNoAdInfo();
                return;
            }
        }
        if (renderer != null && renderer.getConfig() != null) {
            renderer.getConfig().setPlaceholder(getLogReportType());
        }
        if (shown) {
            // Example: with the default timeout of 5000, a third-party ad whose load has not
            // reached showAd within five seconds is skipped by the handler's case 2, because the
            // view is still not visible.
            handler.sendEmptyMessageDelayed(2, timeout);
        }
        shouldShow = shown;
        if (shouldShow) {
            showAdInfo(adInfo);
        } else {
            setVisibility(View.GONE);
            this.shown = false;
            if (ttVideoContainer != null) ttVideoContainer.removeAllViews();
        }
    }

    /**
     * Marks the ad shown, notifies the listener, starts the tick and makes the view visible. The
     * timeout message is removed last so the pending case 2 can no longer skip this ad.
     */
    private void showAd() {
        shown = true;
        if (viewListener != null) viewListener.onAdShown();
        scheduleNextTick();
        setVisibility(View.VISIBLE);
        handler.removeMessages(2);
    }

    /**
     * Runs once for index 0 from setAdInfo(AdFrontPatchGroup) and then after each successful group
     * load. It copies the staged SDK object into adModel, takes the item's own show time, and
     * stores a 1-based wheel_loop_index. For index 0, setAdShown is left to the caller; any
     * exception is printed and swallowed.
     */
    private void showNextInGroup() {
        try {
            AppLogger.debug("AdVideoPlayEndView", "current " + currentGroupIndex + " " + videoModels.size());
            if (hasNoMoreAds()) {
                AppLogger.debug("AdVideoPlayEndView", "没有下一个了");
                closeIfNoAdUrl();
                return;
            }
            // Example: in a group of three, reaching index 2 marks the last item, so resumeAd may
            // close after a completed GDT video.
            if (currentGroupIndex == videoModels.size() - 1) {
                isLastInGroup = true;
            }
            videoCompleted = false;
            paused = false;
            videoPaused = false;
            copyAdData();
            adShowTime = videoModels.get(currentGroupIndex).advert_show_time;
            adInfo.wheel_loop_index = currentGroupIndex + 1;
            AppLogger.debug("AdVideoPlayEndView", "index " + currentGroupIndex + " " + shouldShow);
            // Later items are displayed by re-entering setAdShown(true), which also re-arms the
            // load timeout; this happens only if the caller had asked to show the ad.
            if (currentGroupIndex > 0 && shouldShow) {
                setAdShown(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every SDK object on adModel and clears the view tag. Because the show methods skip
     * binding when the tag already equals the ad's guuid, clearing it lets the same ad bind again.
     */
    private void clearAdRefs() {
        adModel.setTtFeedAd(null);
        adModel.setAdGDTVideoData(null);
        adModel.setNativeResponse(null);
        adModel.setIxdatiaAd(null);
        adModel.setOppoNativeAd(null);
        adModel.setmHWNativeAd(null);
        adModel.setXiaoMiNativeAd(null);
        adModel.setXiaoMiNativeAdData(null);
        setTag(null);
    }

    /**
     * Staging counterpart of clearAdRefs for sourceModel; the view tag is left alone here.
     */
    private void clearGroupRefs() {
        sourceModel.setTtFeedAd(null);
        sourceModel.setAdGDTVideoData(null);
        sourceModel.setNativeResponse(null);
        sourceModel.setIxdatiaAd(null);
        sourceModel.setOppoNativeAd(null);
        sourceModel.setmHWNativeAd(null);
        sourceModel.setXiaoMiNativeAd(null);
        sourceModel.setXiaoMiNativeAdData(null);
    }

    /**
     * Shows only the media view that belongs to the given id and hides the others; ids such as 103
     * and 117 hide all of them. For 106 the view is made visible but fully transparent, so it
     * stays in the layout without being seen.
     */
    private void showAdView(int thirdId) {
        ttVideoContainer.setVisibility(thirdId == 105 ? VISIBLE : GONE);
        gdtMediaView.setVisibility(thirdId == 101 ? VISIBLE : GONE);
        interceptorView.setVisibility(thirdId == 101 ? VISIBLE : GONE);
        ppsVideoView.setVisibility(thirdId == 116 ? VISIBLE : GONE);
        if (thirdId == 106) {
            oppoVideoView.setVisibility(VISIBLE);
            oppoVideoView.setAlpha(0f);
        } else {
            oppoVideoView.setVisibility(GONE);
        }
    }

    /**
     * Moves the SDK object that matches the staged current_third_id into adModel. Id 117 needs
     * both of its objects. A missing object or an unlisted id leaves adInfo untouched. On success
     * it overwrites the ids, guuid and pid on the shared adInfo and copies third_params into a new
     * list; a null list returns early and keeps the old params.
     */
    private void copyAdData() {
        if (sourceModel != null && sourceModel.getAd() != null) {
            boolean next = true;
            switch (sourceModel.getAd().current_third_id) {
                case 101: {
                    if (sourceModel.getAdGDTVideoData() != null) {
                        adModel.setAdGDTVideoData(sourceModel.getAdGDTVideoData());
                    } else next = false;
                    break;
                }
                case 103: {
                    if (sourceModel.getNativeResponse() != null) {
                        adModel.setNativeResponse(sourceModel.getNativeResponse());
                    } else next = false;
                    break;
                }
                case 105: {
                    if (sourceModel.getTtFeedAd() != null) {
                        adModel.setTtFeedAd(sourceModel.getTtFeedAd());
                    } else next = false;
                    break;
                }
                case 106: {
                    if (sourceModel.getOppoNativeAd() != null) {
                        adModel.setOppoNativeAd(sourceModel.getOppoNativeAd());
                    } else next = false;
                    break;
                }
                case 116: {
                    if (sourceModel.getmHWNativeAd() != null) {
                        adModel.setmHWNativeAd(sourceModel.getmHWNativeAd());
                    } else next = false;
                    break;
                }
                case 117: {
                    if (sourceModel.getXiaoMiNativeAdData() != null && sourceModel.getXiaoMiNativeAd() != null) {
                        adModel.setXiaoMiNativeAdData(sourceModel.getXiaoMiNativeAdData());
                        adModel.setXiaoMiNativeAd(sourceModel.getXiaoMiNativeAd());
                    } else next = false;
                    break;
                }
                default:
                    next = false;
                    break;
            }
            if (next) {
                adInfo.current_third_id = sourceModel.getAd().current_third_id;
                adInfo.third_id = sourceModel.getAd().third_id;
                adInfo.guuid = sourceModel.getAd().guuid;
                adInfo.pid = sourceModel.getAd().pid;
                if (sourceModel.getAd().third_params == null) return;
                adInfo.third_params = new ArrayList<>();
                adInfo.third_params.addAll(sourceModel.getAd().third_params);
            }
        }
    }

    /**
     * Example: with two items, index 2 reports no more ads, as do a null or empty list.
     */
    private boolean hasNoMoreAds() {
        return videoModels == null || videoModels.size() == 0 || currentGroupIndex >= videoModels.size();
    }

    /**
     * Closes only when the current ad has no ad_url; an ad whose image URL was recorded stays on
     * screen. adModel must already hold an AdDataInfo, as showAdInfo sets it.
     */
    private void closeIfNoAdUrl() {
        if (TextUtils.isEmpty(adModel.getAd().ad_url)) {
            AppLogger.debug("AdVideoPlayEndView", "");
            closeAd();
        }
    }

    // 加载下一广告
    private void loadNextAd() {
        // Stages the item at currentGroupIndex on sourceModel and loads it. On success
        // showNextInGroup takes over. On failure the index advances and the method calls itself,
        // so failing items are skipped one by one until a load succeeds or the group runs out.
        // Callbacks that arrive after the timeout are ignored.
        if (hasNoMoreAds()) {
            closeIfNoAdUrl();
            return;
        }
        VideoModel model = videoModels.get(currentGroupIndex);
        sourceModel.setAd(model.getAd());
        new FeedAdLoader(context, sourceModel)
                .withPageSource(getLogReportType())
                .loadAd(new FeedAdLoader.AdLoadListener() {
                    @Override
                    public <T> void onLoaded(T data, AdDataInfo adData) {
                        if (timedOut) return; // 已超时
                        AppLogger.debug("AdVideoPlayEndView", "");
                        adShowTime = 0;
                        showNextInGroup();
                    }

                    @Override
                    public void onFailed(AdDataInfo adData, AdDataInfo.ADError error) {
                        if (timedOut) return; // 已超时
                        AppLogger.debug("AdVideoPlayEndView", "");
                        currentGroupIndex++;
                        loadNextAd();
                    }
                });
    }

    /**
     * 设置广告信息
     *
     * @param adInfo 广告信息
     */
    public void setAdInfo(AdDataInfo adInfo) {
        // adInfo must not be null, because it is dereferenced at once. A self-served video (type
        // 1) gets its player here, and the countdown is recomputed, so this must run before
        // setAdShown(true).
        this.adInfo = adInfo;
        this.adInfo.wheel_loop_index = (currentGroupIndex + 1);
        if (this.adInfo.type == 1) {
            ensureVideoView();
        }
        updateCountdown();
    }

    /**
     * 设置广告组信息
     */
    public void setAdInfo(AdFrontPatchGroup adFrontpatch) {
        // A null or empty group is ignored and the previous state kept. Otherwise the timeout flag
        // and index are reset, the group's show-all time replaces adTotalTime when positive, and
        // the first item becomes adInfo. Rotation beyond the first item happens only when
        // adConfig.mode is 2.
        if (adFrontpatch == null || adFrontpatch.getAds() == null || adFrontpatch.getAds().size() == 0) {
            return;
        }

        timedOut = false;
        isLastInGroup = false;
        currentGroupIndex = 0;
        videoModels = adFrontpatch.getAds();
        if (adFrontpatch.getAdvert_show_all_time() > 0) adTotalTime = adFrontpatch.getAdvert_show_all_time();
        setAdInfo(videoModels.get(currentGroupIndex).getAd());// 第一个广告
        showNextInGroup();
    }

    /** 设置广告最大加载超时时间 */
    public void setTimeout(int timeout) {
        // Values of zero or below are ignored and the previous timeout is kept; it applies from
        // the next setAdShown(true).
        if (timeout > 0) this.timeout = timeout;
    }

    /**
     * Values of zero or below are ignored. The new length reaches countdown only on the next
     * updateCountdown, so it must be set before setAdInfo.
     */
    public void setAdTotalTime(int adTotalTime) {
        if (adTotalTime > 0) {
            this.adTotalTime = adTotalTime;
            this.totalTimeOverride = adTotalTime;
        }
    }

    /**
     * Only non-video ads update the label, separator and close text here. A GDT video (pattern 2)
     * in mode 1 counts the video duration in whole seconds unless totalTimeOverride is set, e.g.
     * 15500 ms gives 15. Other non-video cases use adTotalTime. A self-served video (type 1) takes
     * video_duration cast to int.
     */
    private void updateCountdown() {
        if (adInfo.type != 1) {
            if (adModel != null
                    && adModel.getAdGDTVideoData() != null
                    && adModel.getAdGDTVideoData().getAdPatternType() == 2) { // gdt视频广告
                if (adConfig.mode == 1) { // 使用gdt视频时长
                    int videoDuration = adModel.getAdGDTVideoData().getVideoDuration();
                    if (totalTimeOverride != 0) { // 倒计时强制覆盖
                        countdown = totalTimeOverride;
                    } else {
                        countdown = (int) Math.floor(videoDuration / 1000d);
                    }
                } else {
                    countdown = adTotalTime;
                }
            } else {
                countdown = adTotalTime;
            }
            countdownText.setText(countdown + "");
            separatorView.setVisibility(View.VISIBLE);
            updateCloseText();
        } else {
            countdown = (int) adInfo.video_duration;
        }
    }

    /** 隐藏返回和切换按钮 */
    public void hideControls() {
        // Besides hiding the two controls, this fixes the report type to "39" for every later
        // statistic.
        backView.setVisibility(View.GONE);
        changeView.setVisibility(View.GONE);
        setLogReportType("39");
    }


    /**
     * A front patch shown off Wi-Fi while TinyVideoPlayHelper.playing is false waits on the
     * confirmation dialog. Self-served ads (ad_source 1) show at once. Third-party ads bind an SDK
     * object already on adModel when there is one, and otherwise load one. A failed load moves on
     * to the next group item in mode 2 and skips the ad in other modes.
     */
    private void showAdInfo(AdDataInfo info) {
        if (info == null) {
            if (viewListener != null) viewListener.onAdError("\u65e0\u5e7f\u544a\u4fe1\u606f\uff01");
            return;
        }
        if (!NetWorkHelper.isWifi(context) && !TinyVideoPlayHelper.playing && isFrontPatch()) {
            showWifiDialog();
            return;
        }
        bindClickListeners(); // 每次显示都重新绑定点击事件
        adModel.setAd(info);
        if (info.ad_source == 1) { // 自营广告
            showAd();
            showSelfAd();
        } else { // 第三方广告
            if (bindThirdAd(info)) { // 先尝试使用已加载的广告
                showAd();
                return;
            }
            new FeedAdLoader(context, adModel).withPageSource(getLogReportType()).loadAd(new FeedAdLoader.AdLoadListener() {
                @Override
                public <T> void onLoaded(T data, AdDataInfo adData) {
                    if (timedOut) return; // 已超时
                    AppLogger.debug("AdVideoPlayEndView", "");
                    // showAd runs before binding, so the view is visible and the timeout cancelled
                    // even if binding then returns early.
                    showAd();
                    bindThirdAd(adData);
                }

                @Override
                public void onFailed(AdDataInfo adData, AdDataInfo.ADError error) {
                    if (timedOut) return; // 已超时
                    AppLogger.debug("AdVideoPlayEndView", "");
                    if (adConfig.mode == 2) {
                        currentGroupIndex++;
                        loadNextAd();
                    } else {
                        skipAd();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when adModel holds the SDK object that matches current_third_id and the
     * matching show method ran. Otherwise it returns false so showAdInfo loads one. The action
     * label and image view are made visible first for every id.
     */
    private boolean bindThirdAd(AdDataInfo info) {
        // 先显示出按钮和图片控件
        actionText.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        if (info.current_third_id == 101
                && adModel.getAdGDTVideoData() != null) {
            showGdtAd();
            return true;
        } else if (info.current_third_id == 103
                && adModel.getNativeResponse() != null) {
            showBaiduAd();
            return true;
        } else if (info.current_third_id == 105
                && adModel.getTtFeedAd() != null) {
            showTouTiaoAd();
            return true;
        } else if (info.current_third_id == 116
                && adModel.getmHWNativeAd() != null) {
            showHuaweiAd();
            return true;
        } else if (info.current_third_id == 106
                && adModel.getOppoNativeAd() != null) {
            showOppoAd();
            return true;
        } else if (info.current_third_id == 117
                && adModel.getXiaoMiNativeAdData() != null) {
            showXiaoMiAd();
            return true;
        }
        return false;
    }

    /**
     * Reports exposure and the display statistic before drawing. Video ads play through the proxy
     * URL from TinyVideoUrlHelper, or the raw video_url when that returns null. Image ads pass 100
     * as the id, so no source label is shown.
     */
    private void showSelfAd() {
        AdReporter.reportExposure(adInfo);
        AdStatLog.reportAd(getLogReportType(), "", adInfo, null);
        bindActionText();
        actionLayout.setVisibility(View.VISIBLE);
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        if (adInfo.type == 1) {
            if (videoView == null) {
                ensureVideoView();
            }
            String cachedVideoPath = TinyVideoUrlHelper.getProxyUrl(adInfo.video_url, adInfo.video_url);
            if (cachedVideoPath == null) {
                cachedVideoPath = adInfo.video_url;
            }
            videoView.setVideoURI(Uri.parse(cachedVideoPath));
            videoView.start();
        } else {
            loadAdImage(adInfo.pic_url, adInfo.title, adInfo.describe, false, 100);
        }
    }

    /** 展示小米广告 */
    private void showXiaoMiAd() {
        // The tag holds the guuid of the last bound ad and is compared by reference, so a repeated
        // call for the same guuid object does not re-bind. The display statistic is sent only when
        // the renderer's group carries an AdLocalModel tag.
        if (getTag() == adInfo.guuid) return;
        setTag(adInfo.guuid);
        detachAdFromParent();
        showAdView(117);
        ViewGroup group = renderer.bindAd(adModel, rootContainer);
        if (group.getTag() instanceof AdLocalModel) {
            AdLocalModel localModel = (AdLocalModel) group.getTag();
            AdStatLog.reportAdWithUrl(getLogReportType(), "", adInfo, null, localModel.pic, localModel.title);
        }
    }

    /** 显示oppo广告 */
    private void showOppoAd() {
        // Same flow as showXiaoMiAd. Id 106 keeps the transparent media view in the layout while
        // the renderer binds the ad into rootContainer.
        if (getTag() == adInfo.guuid) return;
        setTag(adInfo.guuid);
        detachAdFromParent();
        showAdView(106);
        ViewGroup group = renderer.bindAd(adModel, rootContainer);
        if (group.getTag() instanceof AdLocalModel) {
            AdLocalModel localModel = (AdLocalModel) group.getTag();
            AdStatLog.reportAdWithUrl(getLogReportType(), "", adInfo, null, localModel.pic, localModel.title);
        }
    }

    /** 显示华为广告 */
    private void showHuaweiAd() {
        // Uses the first image of the native ad, which may be empty, and writes it with the title
        // onto adModel's ad for later statistics. The usual action layout is hidden in favour of a
        // download button added to the bottom right of adRootLayout, 65 by 25 dp with 12 dp text.
        if (getTag() == adInfo.guuid) return;
        setTag(adInfo.guuid);
        detachAdFromParent();
        showAdView(116);

        // 绑定物料
        List<ImageInfo> imageInfos = adModel.getmHWNativeAd().getImageInfos();
        String imageUrl = "";
        if (imageInfos != null && imageInfos.size() > 0) {
            imageUrl = imageInfos.get(0).getUrl();
        }
        adModel.getAd().ad_url = imageUrl;
        adModel.getAd().ad_title = adModel.getmHWNativeAd().getTitle();
        AppLogger.debug("AdVideoPlayEndView", "hw image " + imageUrl + "  " + adModel.getmHWNativeAd().isValid() + "  " + adModel.getmHWNativeAd().getCreativeType());
        loadAdImage(imageUrl, adModel.getmHWNativeAd().getTitle(), adModel.getmHWNativeAd().getDescription(), false, 116);
        actionLayout.setVisibility(View.GONE); // 隐藏原“行动按钮”
        // 动态添加下载按钮
        if (downloadButton == null) {
            downloadButton = new AppDownloadButton(context);
            downloadButton.setContentDescription(context.getString(com.bokecc.dance.R.string.ad_wrapper_action));
            int buttonWidth = ScreenUtils2.dpToPxRounded(context, 65);
            int buttonHeight = ScreenUtils2.dpToPxRounded(context, 25);
            int textSize = ScreenUtils2.dpToPxRounded(context, 12);
            downloadButton.setFixedWidth(true);
            downloadButton.setTextSize(textSize);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = ScreenUtils2.dpToPxRounded(50);
            params.bottomMargin = ScreenUtils2.dpToPxRounded(10);
            downloadButton.setAppDownloadButtonStyle(AdButtonStyleFactory.getSharedInstance().createOrangeButtonStyle(context));
            adRootLayout.addView(downloadButton, params);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
        AdStatLog.reportAdWithUrl(getLogReportType(), "", adInfo, null, adModel.getAd().ad_url, adModel.getAd().title);
        bindHuaweiAd(adModel.getmHWNativeAd(), downloadButton);
    }

    /** 绑定华为 */
    private void bindHuaweiAd(INativeAd nativeAd, AppDownloadButton downloadButton) {
        // A new PPSNativeView wraps adRootLayout on every bind. Creative types 106 and 6 are
        // treated as video: they are registered with ppsVideoView, and their first image becomes
        // the preview. If the download button cannot be registered it is hidden and the action
        // layout comes back. SDK click callbacks go to reportHuaweiClick.
        ppsNativeView = new PPSNativeView(context);
        attachAdGroup(ppsNativeView);

        boolean isVideo = adModel.getmHWNativeAd().getCreativeType() == 106 || adModel.getmHWNativeAd().getCreativeType() == 6;
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adRootLayout);
        clickViews.add(actionText);
        if (downloadButton != null) {
            clickViews.add(downloadButton);
        }

        if (isVideo) {
            ppsVideoView.setVisibility(View.VISIBLE);
            ppsVideoView.setAudioFocusType(4);
            ppsNativeView.register(nativeAd, clickViews, ppsVideoView);
            // 加载视频预览图
            ImageView preView = ppsVideoView.getPreviewImageView();
            List<ImageInfo> list = nativeAd.getImageInfos();
            if (list != null && list.size() > 0) {
                ImageInfo info = list.get(0);
                if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                    String url = info.getUrl();
                    ImageLoader.loadUrlFromContext(context, url).placeholder(com.bokecc.dance.R.drawable.defaut_pic).into(preView);
                }
            }
        } else {
            ppsVideoView.setVisibility(View.GONE);
            ppsNativeView.register(nativeAd, clickViews);
        }

        // 绑定下载按钮
        if (downloadButton != null) {
            boolean ok = ppsNativeView.register(downloadButton);
            if (!ok) {
                downloadButton.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.refreshStatus();
            }
        }

        ppsNativeView.setOnNativeAdClickListener(nativeView -> reportHuaweiClick(nativeView));
    }

    /** 单独处理华为类型统计，需要附带pid */
    private void reportHuaweiClick(View view) {
        // Sends the click statistic with code "116", adding the ad's pid as an extra field.
        AdStatLog.reportAdWithUrlExtras(getLogReportType(), "116", adModel.getAd(), adModel.position,
                adModel.getAd().ad_url, adModel.getAd().ad_title, new HashMap<String, String>() {
                    {
                        put("pid", adModel.getAd().pid);
                    }
                });
    }

    /** 显示广点通广告 */
    private void showGdtAd() {
        // Picks the image by pattern type: 3 uses the first entry of the image list, 1 and 4 use
        // the single image URL, and any other type leaves it empty; bindGdtAd also clears ad_url
        // for video pattern 2. The whole body is wrapped so an SDK failure is printed instead of
        // thrown.
        try {
            if (getTag() == adInfo.guuid) return;
            setTag(adInfo.guuid);
            detachAdFromParent();
            showAdView(101);
            interceptorView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            if (downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }

            // 绑定物料
            String imageUrl = "";
            if (adModel.getAdGDTVideoData().getAdPatternType() == 3) {
                if (adModel.getAdGDTVideoData().getImgList() != null) {
                    imageUrl = adModel.getAdGDTVideoData().getImgList().get(0);
                }
            } else if (adModel.getAdGDTVideoData().getAdPatternType() == 1) {
                imageUrl = adModel.getAdGDTVideoData().getImgUrl();
            } else if (adModel.getAdGDTVideoData().getAdPatternType() == 4) {
                imageUrl = adModel.getAdGDTVideoData().getImgUrl();
            }
            adModel.getAd().ad_url = imageUrl;
            adModel.getAd().ad_title = adModel.getAdGDTVideoData().getTitle();
            AppLogger.debug("AdVideoPlayEndView", "gdt title= " + adModel.getAd().ad_title + "" + imageUrl);

            if (adModel.getAdGDTVideoData().isAppAd()) { // 是否为应用广告
                if (adModel.getAdGDTVideoData().getAppStatus() == 8) {
                    actionText.setText("");
                } else if (adModel.getAdGDTVideoData().getAppStatus() == 1) {
                    actionText.setText("");
                } else {
                    actionText.setText("");
                }
            } else {
                actionText.setText("");
            }
            loadAdImage(imageUrl, adModel.getAdGDTVideoData().getTitle(), adModel.getAdGDTVideoData().getDesc(), false, 101);
            // A fresh NativeAdContainer wraps adRootLayout on each bind before the ad is attached
            // to it.
            NativeAdContainer gdtContainer = new NativeAdContainer(context);
            attachAdGroup(gdtContainer);
            bindGdtAd(gdtContainer, adModel.getAdGDTVideoData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 绑定广点通广告 */
    private void bindGdtAd(NativeAdContainer container, NativeUnifiedADData gdtAd) {
        // Registers the ad area, interceptor and action label as click views, then reports
        // exposure and clicks from the SDK listener, and skips the ad when the SDK signals an
        // error. For video pattern 2, the media view is bound and the tick starts on onVideoReady,
        // so the countdown does not run while the video loads.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adRootLayout);
        clickViews.add(interceptorView);
        clickViews.add(actionText);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        gdtAd.bindAdToView(context, container, params, clickViews);
        gdtAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AdStatLog.reportAdWithUrl(getLogReportType(), "", adInfo, null, adModel.getAd().ad_url, adModel.getAd().ad_title);
            }

            @Override
            public void onADClicked() {
                AdStatLog.resetAndReportAdWithUrl(getLogReportType(), "101", adModel.getAd(), adModel.position,
                        adModel.getAd().ad_url, adModel.getAd().ad_title);
            }

            @Override
            public void onADError(AdError adError) {
                skipAd();
            }

            @Override
            public void onADStatusChanged() {

            }
        });
        if (gdtAd.getAdPatternType() == 2) { // 视频广告
            adModel.getAd().ad_url = "";
            gdtMediaView.setVisibility(View.VISIBLE);
            gdtAd.bindMediaView(gdtMediaView, AdMediaConfig.getVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                    scheduleNextTick();
                }

                @Override
                public void onVideoLoaded(int total) {
                }

                @Override
                public void onVideoStart() {
                    // videoPaused follows the SDK player. resumeAd reads it, together with pattern
                    // type 2 and id 101, to leave the restart of the tick to onVideoResume.
                    videoPaused = false;
                }

                @Override
                public void onVideoPause() {
                    videoPaused = true;
                    paused = false;
                }

                @Override
                public void onVideoResume() {
                    // The tick restarts only while the countdown label is visible.
                    if (countdownText.getVisibility() == VISIBLE) {
                        scheduleNextTick();
                    }
                    videoPaused = false;
                    paused = false;
                }

                @Override
                public void onVideoClicked() {
                }

                @Override
                public void onVideoCompleted() {
                    // Marks completion so that resumeAd closes a finished single or last ad
                    // instead of resuming it.
                    videoCompleted = true;
                    videoPaused = true;
                }

                @Override
                public void onVideoError(AdError adError) {
                    videoPaused = true;
                }

                @Override
                public void onVideoStop() {
                    videoPaused = true;
                }
            });
        }
    }

    /**
     * Every show method runs detachAdFromParent first, which leaves adRootLayout directly under
     * rootContainer. Clearing rootContainer here frees adRootLayout so it can be added to the
     * wrapper, and the wrapper then becomes rootContainer's only child. A wrapper that already has
     * a parent makes that parent drop all its children.
     */
    private void attachAdGroup(ViewGroup view) {
        if (view == null) return;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        rootContainer.removeAllViews();
        view.addView(adRootLayout);
        rootContainer.addView(view);
    }

    /**
     * Undoes a wrapper left by an earlier SDK bind: the old parent drops all its children and
     * adRootLayout goes back directly under rootContainer. Nothing changes while adRootLayout has
     * no parent.
     */
    private void detachAdFromParent() {
        if (adRootLayout.getParent() != null) {
            ((ViewGroup) adRootLayout.getParent()).removeAllViews();
            rootContainer.removeAllViews();
            rootContainer.addView(adRootLayout);
        }
    }

    /** 显示百度广告 */
    private void showBaiduAd() {
        // Reports exposure to the SDK with this view and sends the display statistic. It stores
        // the image URL and title on adModel's ad for the click and close reports, and passes 103
        // so loadAdImage shows the matching source label.
        try {
            if (getTag() == adInfo.guuid) return;
            setTag(adInfo.guuid);
            detachAdFromParent();
            showAdView(103);
            actionLayout.setVisibility(View.VISIBLE);
            if (downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }
            adModel.getNativeResponse().reportExposure(this);
            AdStatLog.reportAdWithUrl(getLogReportType(), "", adInfo, null,
                    AdStatLog.getSkyDexAdImageUrl(adModel.getNativeResponse()),
                    AdStatLog.getSkyDexAdTitle(adModel.getNativeResponse()));
            String imageUrl = adModel.getNativeResponse().getImageUrl();
            adModel.getAd().ad_url = imageUrl;
            adModel.getAd().ad_title = adModel.getNativeResponse().getTitle();
            AppLogger.debug("AdVideoPlayEndView", "bd title= " + adModel.getAd().ad_title + "" + imageUrl);
            loadAdImage(imageUrl, adModel.getNativeResponse().getTitle(), adModel.getNativeResponse().getDescription(), false, 103);
            if (adModel.getNativeResponse().isDownloadApp()) { // 是否为应用广告
                actionText.setText("");
            } else {
                actionText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 显示头条广告 */
    private void showTouTiaoAd() {
        // Uses the first valid image of the feed ad. In video mode the image view is hidden and
        // the URL cleared, so loadAdImage only sets the label while the SDK's own video view goes
        // into ttVideoContainer. That video view is moved over from another parent when needed and
        // left alone when it is already in the container.
        try {
            if (getTag() == adInfo.guuid) return;
            setTag(adInfo.guuid);
            detachAdFromParent();
            showAdView(105);
            actionLayout.setVisibility(View.VISIBLE);
            if (downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }

            TTImage image;
            String imageUrl = "";
            if (adModel.getTtFeedAd().getImageList() != null
                    && !adModel.getTtFeedAd().getImageList().isEmpty()) {
                image = adModel.getTtFeedAd().getImageList().get(0);
                if (image != null && image.isValid()) {
                    imageUrl = image.getImageUrl();
                }
            }
            adModel.getAd().ad_url = imageUrl;
            adModel.getAd().ad_title = adModel.getTtFeedAd().getTitle();
            AppLogger.debug("AdVideoPlayEndView", "tt title= " + adModel.getAd().ad_title + "" + imageUrl);
            if (adModel.getTtFeedAd().getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) {
                adImageView.setVisibility(View.GONE);
                imageUrl = "";
            }
            loadAdImage(imageUrl, adModel.getTtFeedAd().getTitle(), adModel.getTtFeedAd().getDescription(), false, 105);
            bindTtAd(adModel.getTtFeedAd());
            if (adModel.getTtFeedAd().getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) { // 视频广告
                ttVideoContainer.setVisibility(View.VISIBLE);

                if (adModel.getTtFeedAd() instanceof TTFeedAd) {
                    ((TTFeedAd) (adModel.getTtFeedAd())).setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                        }
                    });
                }
                if (ttVideoContainer != null) {
                    View videoView = adModel.getTtFeedAd().getAdView();
                    if (videoView != null) {
                        if (videoView.getParent() == null) {
                            ttVideoContainer.removeAllViews();
                            ttVideoContainer.addView(videoView);
                        } else if (videoView.getParent() != ttVideoContainer) {
                            // 已在其他布局中时，先清空原父布局再添加
                            ((ViewGroup) videoView.getParent()).removeAllViews();
                            ttVideoContainer.removeAllViews();
                            ttVideoContainer.addView(videoView);
                        }
                    }
                }
            }
            if (adModel.getTtFeedAd().getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                // 下载
                actionText.setText("");
            } else {
                actionText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 绑定头条广告 */
    private void bindTtAd(TTNativeAd ttFeedAd) {
        // Registers this whole view as the interaction container, with the ad area and action
        // label as both click and creative views. Both click callbacks send the click statistic
        // with "105" and onAdShow sends the display statistic. Download ads also get the Activity,
        // only when the context is one.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adRootLayout);
        clickViews.add(actionText);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adRootLayout);
        creativeViews.add(actionText);
        ttFeedAd.registerViewForInteraction(this, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdStatLog.resetAndReportAdWithUrl(getLogReportType(), "105", adModel.getAd(), adModel.position,
                            adModel.getAd().ad_url, adModel.getAd().ad_title);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdStatLog.resetAndReportAdWithUrl(getLogReportType(), "105", adModel.getAd(), adModel.position,
                            adModel.getAd().ad_url, adModel.getAd().ad_title);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    AdStatLog.reportAdWithUrl(getLogReportType(), "", adModel.getAd(), adModel.position,
                            AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(ad));
                }
            }
        });

        if (ttFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // 下载
            if (context instanceof Activity) {
                ttFeedAd.setActivityForDownloadApp((Activity) context);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param imagePath  图片地址
     * @param title      标题
     * @param desc       描述
     * @param isCircular 是否圆形
     * @param thirdId    广告平台id
     */
    private void loadAdImage(String imagePath, String title, String desc, boolean isCircular, int thirdId) {
        // An empty path leaves whatever image was shown before, otherwise the image loads
        // stretched at a fixed 480 by 480 request size. The bottom label shows a source logo only
        // for ids 103 and 105; any other id clears it with resource 0.
        if (!TextUtils.isEmpty(imagePath)) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (isCircular) {
                GlideUtils.displayUrlCircle(imagePath, adImageView);
            } else {
                GlideUtils.displayUrlSizedOnly(imagePath, adImageView, 480, 480);
            }
        }
        // 对于第三方的，需要进行标识
        if (thirdId == 103) {
            bottomLabelView.setImageResource(com.bokecc.dance.R.drawable.logo_ad_bd);
        } else if (thirdId == 105) {
            bottomLabelView.setImageResource(com.bokecc.dance.R.drawable.logo_ad_tt);
        } else {
            bottomLabelView.setImageResource(0);
        }
    }

    /** 设置广告区域宽高比 */
    public void setAdAspectRatio(boolean adaptive) {
        // The ratio is always measured from the width. false fixes the area at 16:9, and true
        // passes 0:0 to the layout.
        if (adaptive) {
            adRootLayout.setRatio(RatioDatumMode.DATUM_WIDTH, 0, 0);
        } else { // 16:9
            adRootLayout.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 9);
        }
    }

    /** 暂停广告 */
    public void pauseAd() {
        // Only a shown ad has its player paused and its tick stopped, with paused set so that
        // resumeAd restarts them. A bound GDT video is paused whether or not the ad is shown.
        if (shown) {
            paused = true;
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            if (handler != null) {
                handler.removeMessages(msgProgress);
            }
        }
        if (adModel.getAdGDTVideoData() != null) {
            adModel.getAdGDTVideoData().pauseVideo();
        }
    }

    /** 绑定UI反馈 */
    public void setViewListener(ViewListener adListener) {
        // onAdFinished fires from closeAd. onAdError fires when there is nothing to show,
        // including setAdShown(false) from releaseAd while adInfo is null. onWifiConfirmed follows
        // a confirmed Wi-Fi dialog.
        this.viewListener = adListener;
    }

    /** 恢复广告播放 */
    public void resumeAd() {
        // A completed GDT video on a single or last ad is closed instead of resumed. Otherwise the
        // GDT resume is posted 500 ms later and then run on the UI thread through the context,
        // which must be an Activity; adModel is checked again because the ad may have been
        // released during the delay.
        if (adModel.getAdGDTVideoData() != null) {
            if (videoCompleted && isLastInGroup) {
                closeAd();
                return;
            }
            interceptorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adModel != null && adModel.getAdGDTVideoData() != null) {
                                adModel.getAdGDTVideoData().resume();
                                adModel.getAdGDTVideoData().resumeVideo();
                            }
                        }
                    });
                }
            }, 500);
        }
        if (shown && paused) {
            // State 4 is the player state the existing note calls paused; only then is start
            // called again.
            if (videoView != null && videoView.getCurrentState() == 4) { // 暂停状态
                videoView.start();
            }
            paused = false;
            // A paused GDT video (pattern 2, id 101) gets no tick here; onVideoResume schedules it
            // when playback actually resumes.
            if (videoPaused && adModel.getAdGDTVideoData() != null
                    && adModel.getAdGDTVideoData().getAdPatternType() == 2
                    && adModel.getAd().current_third_id == 101) {
                return;
            }
            if (countdownText.getVisibility() == VISIBLE) {
                scheduleNextTick();
            }
        }
    }

    /** 销毁广告 */
    public void destroy2() {
        // Marks the view destroyed so that skipAd ignores later timeouts and errors, and removes
        // every pending message and callback. It then releases the self-served player and destroys
        // the GDT data, printing any exception from those steps.
        AppLogger.info("AdVideoPlayEndView", " destroy");
        destroyed = true;
        shown = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.release(true);
                videoView.stopBackgroundPlay();
                videoView = null;
            }
            if (adModel.getAdGDTVideoData() != null) {
                adModel.getAdGDTVideoData().destroy();
            }
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 备份三方参数 */
    public void backupThirdParams() {
        // Copies the current third_params references into third_params_copy. The Third objects are
        // shared, not duplicated, so changes to an element show through both lists.
        if (adInfo != null && adInfo.third_params != null) {
            adInfo.third_params_copy = new ArrayList<>(adInfo.third_params.size());
            for (AdDataInfo.Third param : adInfo.third_params) {
                adInfo.third_params_copy.add(param);
            }
        }
    }

    /** 从备份恢复三方参数 */
    public void restoreThirdParams() {
        // Refills the current third_params list in place from the backup, so anyone holding that
        // list sees the restored entries; third_params must be non-null when a backup exists.
        // Because copyAdData replaces third_params with a new list, a restore after a group change
        // fills the new list.
        if (adInfo != null && adInfo.third_params_copy != null) {
            adInfo.third_params.clear();
            for (AdDataInfo.Third param : adInfo.third_params_copy) {
                adInfo.third_params.add(param);
            }
        }
    }

    /** 设置广告能关闭的倒计时 */
    public void setCanCloseTime(int canCloseTime) {
        // Zero hides the close control and separator entirely. Any other value disables the
        // control and greys it until ticks bring closeCountdown to zero or below. Example: 5
        // enables it on the fifth tick, when updateCloseText sees 0.
        closeCountdown = canCloseTime;
        if (closeCountdown == 0) {
            separatorView.setVisibility(View.GONE);
            closeAdText.setVisibility(View.GONE);
        } else {
            closeAdText.setEnabled(false);
            closeAdText.setTextColor(getResources().getColor(com.bokecc.dance.R.color.gray_hint));
        }
    }

    /** 是否前贴片 */
    public boolean isFrontPatch() {
        // Besides the report type, this decides whether showAdInfo asks for confirmation off
        // Wi-Fi.
        return frontPatch;
    }

    /** 设置为前贴片广告 */
    public void setFrontPatch(boolean frontPatch) {
        this.frontPatch = frontPatch;
    }

    /**
     * 广告控制UI反馈
     */
    public interface ViewListener {

        /** 广告显示时 */
        void onAdShown();

        /** 广告显示结束 */
        void onAdFinished();

        /** 广告显示错误 */
        void onAdError(String reason);

        /** 切换按钮被点击 */
        void onMuteChanged(boolean mute);

        /** 非wifi下确认播放 */
        void onWifiConfirmed();
    }

    /**
     * Kept so showWifiDialog does not open a second dialog while one is already showing.
     */
    private General2Dialog dialog;

    /**
     * Confirming needs a network connection. It sets the shared TinyVideoPlayHelper.playing flag,
     * which stops later front patches from asking, and retries showAdInfo. Cancelling only
     * dismisses; the timeout armed by setAdShown is still pending, so after timeout ms the
     * invisible ad is skipped.
     */
    private void showWifiDialog() {
        if (dialog != null && dialog.isShowing()) return;
        dialog = DialogFactory.createGeneral2DialogFromRes(
                context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetWorkHelper.isNetworkConnected(context)) {
                            ToastUtil.getInstance().showToast5(context.getString(com.bokecc.dance.R.string.CommonException));
                            return;
                        }
                        TinyVideoPlayHelper.playing = true;
                        showAdInfo(adInfo);
                        dismissWifiDialog();
                        if (viewListener != null) viewListener.onWifiConfirmed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissWifiDialog();
                    }
                },
                com.bokecc.dance.R.string.only_wifi_title,
                com.bokecc.dance.R.string.only_wifi_body,
                com.bokecc.dance.R.string.only_wifi_ok,
                com.bokecc.dance.R.string.only_wifi_cancel,
                true
        );
    }

    private void dismissWifiDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Mode controls group rotation in the handler and GDT duration counting in updateCountdown, so
     * set it before setAdInfo.
     */
    public void setAdConfig(AdConfig2 adConfig) {
        this.adConfig = adConfig;
    }


    /**
     * 广告配置
     */
    public static class AdConfig2 {

        /**
         * 设置模式
         *
         * @param mode 1：广点通视频按视频时长倒计时；2：广告组轮播
         */
        public AdConfig2 setMode(int mode) {
            // Only 2 enables group rotation and only 1 enables GDT duration counting, so any other
            // value does neither; returning this allows chained calls.
            this.mode = mode;
            return this;
        }

        /** 配置方式同{@link #setMode(int)} */
        public int mode = 1;
    }

    /** Whether ad info has been set on this view. */
    public boolean hasAd() {
        // Stays true after releaseAd, because releasing clears the SDK references but never
        // adInfo.
        return adInfo != null;
    }
}
