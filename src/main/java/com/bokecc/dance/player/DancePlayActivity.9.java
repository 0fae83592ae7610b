package com.bokecc.dance.player;

import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.manager2.AdPatchController;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventExerciseShare;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.callback.ProjectionListener;
import com.bokecc.stats.ActionLogger;
import com.ixdatia.datasdk.model.AdFrontPatchGroup;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DancePlayActivity extends BaseActivity implements
           Animation.AnimationListener, ProjectionCallback {

    String mTag;
    @BindView(R.id.lotv_large_zan)
    LottieAnimationView mLottieAnimationView;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    private CommentListController playerController;

    private TDVideoModel currentVideo;

    //高清处理
    @BindView(R.id.rl_min_define)
    RelativeLayout rl_min_define;

    ///////////////////////////////////////////////////////////////////////////
    // 播放错误
    ///////////////////////////////////////////////////////////////////////////
    private static int retryCount = 0;
    /**
     * True only when both the hd and sd lists are non-empty. It is set in applyDefinition.
     */
    private boolean hasMultipleDefinitions;// 播放清晰度状态

    /**
     * Holds the activity weakly so a pending post does not keep it in memory. It skips the call
     * once the activity is finishing.
     */
    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().onUploadFinish();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 获取播放地址
    ///////////////////////////////////////////////////////////////////////////
    private DefinitionModel definitionModel;
    private void playVideoModel(TDVideoModel video) {
        // Nothing happens if the activity is gone or finishing, or if video is null.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        if (video == null) {
            return;
        }
        // A model that already carries URLs skips the network request. Without a ready surface it
        // is only kept in definitionModel and nothing plays yet.
        if (!isDefinitionEmpty(video.getPlayurl())) {
            if (mVideoView.isSurfaceReady()) {
                applyDefinition(video.getPlayurl());
            } else {
                definitionModel = video.getPlayurl();
            }

            return;
        }

        // Drops overlapping requests. The flag is cleared again in both the success and the
        // failure path.
        if (isRequestingPlayUrl) {
            return;
        }
        isRequestingPlayUrl = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .getNewPlayUrlList(currentVideo.getVid()), new SimpleResponseCallback(){

            @Override
            public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                handleDefinition((DefinitionModel) result, responseInfo);
            }
            public void handleDefinition(DefinitionModel result, ResponseInfo responseInfo) throws Exception{
                isRequestingPlayUrl = false;
                // The surface is handed to playerCore before the URLs are applied, so playback has
                // somewhere to render.
                if (mVideoView.isSurfaceReady()) {
                    playerCore.setSurface(mVideoView.getSurface());
                    applyDefinition(result);
                } else {
                    definitionModel = result;
                }

            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception{
                isRequestingPlayUrl = false;
                if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getSiteid())) {
                    // retryCount is static, so one count is shared by every instance of this
                    // activity and by the empty-definition path in applyDefinition. Only the step
                    // to exactly 1 schedules a retry; every later failure shows the message.
                    retryCount++;
                    //请求链接失败后重新请求下链接
                    if (retryCount == 1) {
                        // Handler() binds to the looper of the thread running this callback. The
                        // retry runs after 800 ms and passes the same guards again, including
                        // isRequestingPlayUrl.
                        Handler mHander = new Handler();
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideoModel(currentVideo);
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToastSafe(DancePlayActivity.this, message );
                    }
                } else {
                    ToastUtil.getInstance().showToastSafe(DancePlayActivity.this, message );
                }
            }

        });
    }



    ///////////////////////////////////////////////////////////////////////////
    // 播放地址
    ///////////////////////////////////////////////////////////////////////////
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private ArrayList<PlayUrl> sdUrls = new ArrayList<>();
    private ArrayList<PlayUrl> hdUrls = new ArrayList<>();
    private void applyDefinition(DefinitionModel definition) {
        // 前贴广告加载中时先保存清晰度数据，广告结束后再播放
        if (isFrontAdEnabled && isFrontAdLoading) {
            this.definition = definition;
            return;
        }
        // This is set before the data is checked, even when nothing ends up playing.
        isAutoPlayNext = true;
        // Any exception from parsing or starting playback is printed and swallowed, so callers get
        // no failure signal.
        try {
            if (definition != null) {
                // hd is read first and sd second, and each block clears playUrls, so sd wins when
                // both exist. Example: 2 hd and 3 sd URLs leave hdUrls at 2, sdUrls and playUrls
                // at 3, and currentDefinition at 1.
                if (definition.hd != null && definition.hd.size() > 0) {
                    hdUrls.clear();
                    playUrls.clear();
                    for (int i = 0; i < definition.hd.size(); i++) {
                        PlayUrl url = definition.hd.get(i);
                        hdUrls.add(url);
                        playUrls.add(url);
                    }
                    currentDefinition = 2;
                }
                if (definition.sd != null && definition.sd.size() > 0) {
                    sdUrls.clear();
                    playUrls.clear();
                    for (int i = 0; i < definition.sd.size(); i++) {
                        PlayUrl url = definition.sd.get(i);
                        sdUrls.add(url);
                        playUrls.add(url);
                    }
                    currentDefinition = 1;
                }

                // When both lists are empty, playUrls is not cleared. The shared retry counter
                // decides between one retry after 800 ms and a toast.
                if ((definition.hd == null || definition.hd.isEmpty()) && (definition.sd == null || definition.sd.isEmpty())) {
                    retryCount++;
                    if (retryCount == 1) {
                        Handler mHander = new Handler();
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideoModel(currentVideo);
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToastSafe(currentActivity, "无法播放此视频，请检查网络状态");
                    }

                }
                // The quality switch is shown, and hasMultipleDefinitions set, only when hd and sd
                // both have entries. With a null definition both are left as they were.
                if (definition.hd != null && !definition.hd.isEmpty()
                        && definition.sd != null && !definition.sd.isEmpty()) {
                    rl_min_define.setVisibility(View.VISIBLE);
                    hasMultipleDefinitions = true;
                } else {
                    rl_min_define.setVisibility(View.GONE);
                    hasMultipleDefinitions = false;
                }
            }

            // The controller always gets the first URL, but playback starts only when that URL has
            // a non-empty cdn_source.
            if (playUrls.size() > 0) {
                String cdn_source = playUrls.get(0).cdn_source;
                currentUrlIndex = 0;
                if (playerController != null) {
                    playerController.setPlayUrl(playUrls.get(currentUrlIndex));
                }
                if (!TextUtils.isEmpty(cdn_source)) {
                    playUrl(playUrls.get(currentUrlIndex).url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for null, or when hd and sd are both null or empty.
     */
    private boolean isDefinitionEmpty(DefinitionModel definitionModel) {
        return definitionModel == null || ((definitionModel.hd == null || definitionModel.hd.isEmpty()) && ( definitionModel.sd == null || definitionModel.sd.isEmpty()));
    }

    private void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Off wifi the URL plays only when TinyVideoPlayHelper.playing is set. Otherwise the call
        // does nothing and reports nothing.
        if (NetWorkHelper.isWifi(currentActivity)) {
            playVideoUrl(url);
        } else if (TinyVideoPlayHelper.playing) {
            playVideoUrl(url);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActionLog
    ///////////////////////////////////////////////////////////////////////////
    private long adStartTime = 0;
    private SearchLog searchLog = null;
    private void sendCdnSwitchLog(String vid, String ishigh, String fail_cdn_source, String new_cdn_source, String switch_reason) {
        // ishigh values "2" and "20" are both sent as "0". Null, empty and every other value pass
        // through unchanged.
        if (!TextUtils.isEmpty(ishigh)) {
            if (ishigh.equals("2")) {
                ishigh = "0";
            }
            if (ishigh.equals("20")) {
                ishigh = "0";
            }
        }
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
        params.put("vid", vid);
        params.put("ishigh", ishigh);
        params.put("fail_cdn_source", fail_cdn_source);
        params.put("new_cdn_source", new_cdn_source);
        params.put("switch_reason", switch_reason);
        // The callback is null, so the log is fire-and-forget and its result is ignored.
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getTDLogService()
                .send_cdn_switch(params),null);
    }

    private void sendPlayingErrorLog(String vid, String ishigh, String cdn_source, String rate, String error_code,
                                     String extra_code) {
        // Same ishigh mapping as sendCdnSwitchLog.
        if (!TextUtils.isEmpty(ishigh)) {
            if (ishigh.equals("2")) {
                ishigh = "0";
            }
            if (ishigh.equals("20")) {
                ishigh = "0";
            }
        }
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
        params.put("vid", vid);
        params.put("ishigh", ishigh);
        params.put("cdn_source", cdn_source);
        params.put("rate", rate);
        params.put("error_code", error_code);
        params.put("extra_code", extra_code);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getTDLogService()
                .send_Playing_Error(params),null);
    }


      ///////////////////////////////////////////////////////////////////////////
    // 播放相关
    ///////////////////////////////////////////////////////////////////////////
    private boolean isAutoPlayNext = false;
    private AdPatchController adManager;
    private DefinitionModel definition;
    private boolean isFrontAdEnabled = false;
    private boolean isFrontAdLoading = false;
    private int adConfigType = 1;

    private int getDensityDpi() {
        DisplayMetrics dm = getApplication().getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Eventbus
    ///////////////////////////////////////////////////////////////////////////
    private void registerEventBus() {
        // greenrobot EventBus throws when an object registers twice, so this check makes repeated
        // calls a no-op.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe
    public void onEventExerciseShare(EventExerciseShare e) {
        if (playerController != null) {
            playerController.setDisplayMode(
                    PlayerShareHelper.INSTANCE.getModeDefault());
        }
    }

    private int currentDefinition = 1;  // 1=sd 2=hd
    @Subscribe
    public void onHeaderControlEvents(Range2 range) {
        AppLogger.info("DancePlayActivity", " onHeaderControlEvents " + forceCollectRefresh);
        // Events are dropped while paused unless forceCollectRefresh is set.
        if (isPaused && !forceCollectRefresh) {
            return;
        }
        // start selects the action and end carries its value. Unknown start values are ignored.
        switch (range.getStart()) {
            case 2:
                hideFinishShareView();
                break;
            case 1:
                // The praise animation plays only for end 0. The log is sent for every end value.
                if (range.getEnd() == 0) {
                    AnimationUtils2.INSTANCE.startPraise(mLottieAnimationView, null);
                }
                sendUnlikeLog(range.getEnd());
                break;
            case 3:
                sendUnfavLog(range.getEnd());
                break;
            case 5:
                pauseplay();
                break;
            case 4:
                mIsDownload = "0";
                break;
            case 0:
                reportDownloadEvent(playvideoSpeed, range.getEnd());
                break;
        }
    }


    /**
     * Needs currentVideo to be non-null. Sends the same event twice: as a parameter map through
     * ClickReporter and as a builder through ActionLogger.
     */
    private void sendUnlikeLog(int unlike) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", currentVideo.getVid());
        params.put("source", entrySource);
        params.put("module", clientModule);
        params.put("client_module", clientModule);
        params.put("unlike", Integer.toString(unlike));
        params.put("page", currentVideo.page);
        params.put("posrank", currentVideo.getPosRank());
        params.put("showrank", currentVideo.getShowRank());
        params.put("rtoken", currentVideo.getRtoken());
        params.put("recinfo", currentVideo.getRecinfo());
        params.put("template", currentVideo.getTemplate());
        params.put("vtype", "1");
        params.put("vuid", currentVideo.getUid());
        params.put("vid_group", currentVideo.getVid_group());
        if (logInfo != null) {
            params.put("c_module", logInfo.cModule);
            params.put("c_page", logInfo.cPage);
            params.put("f_module", logInfo.fModule);
            params.put("refreshno", logInfo.refreshNo);
            params.put("cid", logInfo.cid);
        }
        // Without a search log the map gets an empty key, while the builder gets no keyword at
        // all.
        params.put("key", searchLog!=null?searchLog.getKeyword():"");
        // A zero video_type or item_type is written back into currentVideo as 1, so the change
        // outlasts this log.
        if (currentVideo.getVideo_type() == 0)  // 数据容错
            currentVideo.setVideo_type(1);
        if (currentVideo.getItem_type() == 0)
            currentVideo.setItem_type(1);

        params.put("item_type", currentVideo.getItem_type());
        params.put("vid_type", currentVideo.getVideo_type());

        ClickReporter.reportLike(params);

        ActionLogger.TrackEventBuilder mLike = new ActionLogger.TrackEventBuilder()
                .vid(currentVideo.getVid())
                .unlike(Integer.toString(unlike))
                .recinfo(currentVideo.getRecinfo())
                .rtoken(currentVideo.getRtoken())
                .vidType(Integer.toString(currentVideo.getVid_type()))
                .uid(currentVideo.getUid())
                .vidGroup(currentVideo.getVid_group())
                .clientModule(clientModule)
                .itemType(Integer.toString(currentVideo.getItem_type()));

        if (logInfo != null) {
            mLike.cid(logInfo.cid)
                    .cPage(logInfo.cPage)
                    .cModule(logInfo.cModule)
                    .fModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        if (searchLog != null) {
            mLike.keyword(searchLog.getKeyword());
        }

        ActionLogger.LogSender.sendLikeLog(mLike);
    }


    /**
     * Same shape as sendUnlikeLog, plus albumId as oid. It also needs currentVideo and also
     * rewrites zero types to 1.
     */
    private void sendUnfavLog(int unfav) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", currentVideo.getVid());
        params.put("source", entrySource);
        params.put("module", clientModule);
        params.put("client_module", clientModule);
        params.put("oid", albumId);
        params.put("unfav", Integer.toString(unfav));
        params.put("page", currentVideo.page);
        params.put("posrank", currentVideo.getPosRank());
        params.put("showrank", currentVideo.getShowRank());
        params.put("rtoken", currentVideo.getRtoken());
        params.put("recinfo", currentVideo.getRecinfo());
        params.put("template", currentVideo.getTemplate());
        params.put("vtype", "1");
        params.put("vuid", currentVideo.getUid());
        params.put("vid_group", currentVideo.getVid_group());
        if (currentVideo.getVideo_type() == 0)
            currentVideo.setVideo_type(1);
        if (currentVideo.getItem_type() == 0)
            currentVideo.setItem_type(1);
        params.put("vid_type", currentVideo.getVideo_type());
        params.put("item_type", currentVideo.getItem_type());

        if (logInfo != null) {
            params.put("c_module", logInfo.cModule);
            params.put("c_page", logInfo.cPage);
            params.put("f_module", logInfo.fModule);
            params.put("refreshno", logInfo.refreshNo);
            params.put("cid", logInfo.cid);
        }
        params.put("key", (searchLog!=null)?searchLog.getKeyword():"");
        ClickReporter.reportFavorite(params);

        ActionLogger.TrackEventBuilder mFav = new ActionLogger.TrackEventBuilder()
                .vid(currentVideo.getVid())
                .unfav(Integer.toString(unfav))
                .recinfo(currentVideo.getRecinfo())
                .rtoken(currentVideo.getRtoken())
                .vidType(Integer.toString(currentVideo.getVid_type()))
                .uid(currentVideo.getUid())
                .vidGroup(currentVideo.getVid_group())
                .clientModule(clientModule)
                .itemType(Integer.toString(currentVideo.getItem_type()));

        if (logInfo != null) {
            mFav.cid(logInfo.cid)
                    .cPage(logInfo.cPage)
                    .cModule(logInfo.cModule)
                    .fModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        if (searchLog != null) {
            mFav.keyword(searchLog.getKeyword());
        }
        ActionLogger.LogSender.sendFavLog(mFav);
    }


    /**
     * count is sent as given. Unlike the like and favorite logs, the builder here carries no
     * client module.
     */
    public void sendFlowerLog(String count) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", currentVideo.getVid());
        params.put("page", currentVideo.page);
        params.put("posrank", currentVideo.getPosRank());
        params.put("showrank", currentVideo.getShowRank());
        params.put("rtoken", currentVideo.getRtoken());
        params.put("recinfo", currentVideo.getRecinfo());
        params.put("template", currentVideo.getTemplate());
        params.put("vid_group", currentVideo.getVid_group());
        if (logInfo != null) {
            params.put("c_module", logInfo.cModule);
            params.put("c_page", logInfo.cPage);
            params.put("f_module", logInfo.fModule);
            params.put("refreshno", logInfo.refreshNo);
            params.put("cid", logInfo.cid);
        }
        params.put("key", (searchLog!=null)?searchLog.getKeyword():"");
        if (currentVideo.getVideo_type() == 0)  // 数据容错
            currentVideo.setVideo_type(1);
        if (currentVideo.getItem_type() == 0)
            currentVideo.setItem_type(1);

        params.put("vid_type", currentVideo.getVideo_type());
        params.put("item_type", currentVideo.getItem_type());
        params.put("client_module", clientModule);

        ClickReporter.reportFlower(params);

        ActionLogger.TrackEventBuilder mFlower = new ActionLogger.TrackEventBuilder()
                .vid(currentVideo.getVid())
                .flowerNum(count)
                .recinfo(currentVideo.getRecinfo())
                .rtoken(currentVideo.getRtoken())
                .vidType(Integer.toString(currentVideo.getVid_type()))
                .uid(currentVideo.getUid())
                .vidGroup(currentVideo.getVid_group())
                .itemType(Integer.toString(currentVideo.getItem_type()));

        if (logInfo != null) {
            mFlower.cid(logInfo.cid)
                    .cPage(logInfo.cPage)
                    .cModule(logInfo.cModule)
                    .fModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        if (searchLog != null) {
            mFlower.keyword(searchLog.getKeyword());
        }

        ActionLogger.LogSender.sendFlowerLog(mFlower);

    }

    /**
     * Needs finishShareView and containerLayout to be set. Setting the params back makes the
     * container apply the new centering rule.
     */
    public void hideFinishShareView() {
        finishShareView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 前贴广告
    ///////////////////////////////////////////////////////////////////////////
    public ProjectionListener getBackListener() {
        return backListener;
    }

    @Override
    public void setBackListener(ProjectionListener listener) {
        backListener = listener;
    }

    /**
     * Two independent requests. The front ad decides whether playback waits; the end ad is only
     * stored for later.
     */
    private void requestFrontAndEndAds(String vid) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getPlayFrontAd(vid, 0, 0),
                new SimpleResponseCallback() {

                    @Override
                    public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                        handleFrontSuccess((AdFrontPatchGroup) result, responseInfo);
                    }
                    public void handleFrontSuccess(AdFrontPatchGroup result, ResponseInfo responseInfo) throws Exception {
                        AppLogger.info("DancePlayActivity", " front ad success ");
                        // An empty or missing ad list falls back to the pending definition, the
                        // same as a failed request.
                        if (result != null && result.getAds() != null && result.getAds().size() > 0) {
                            frontAdScreenType = result.is_screen();
                            if (mPlayFrontAdView != null && isFrontAdEnabled) {
                                // Mode 2 passes the whole group to the view. Any other mode passes
                                // only the first ad, which must be a VideoModel.
                                if (adConfigType == 2) {
                                    mPlayFrontAdView.setAdInfo(result);
                                } else {
                                    VideoModel videoModel = (VideoModel) result.getAds().get(0);
                                    mPlayFrontAdView.setAdInfo(videoModel.getAd());
                                }
                                mPlayFrontAdView.setAdConfig(new AdVideoPlayEndView.AdConfig().setMode(adConfigType));
                                mPlayFrontAdView.setCanCloseTime(result.getShow_time());
                                mPlayFrontAdView.setTimeout(result.getAdvert_load_timeout());
                                mPlayFrontAdView.setFrontPatch(true);
                                mPlayFrontAdView.backupThirdParams();
                                // The group strategy is saved before showFrontPatchOrPlay asks
                                // adManager whether the patch may show.
                                adManager.saveGroupStrategy(result);
                                showFrontPatchOrPlay();
                            } else if (isFrontAdEnabled) {
                                resetAndPlay();
                            }
                        } else {
                            resumeWithPendingDefinition();
                        }
                    }


                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        AppLogger.info("DancePlayActivity", " getPlayendAdInfo onFailure errorCode = "
                                + errorCode + " errorMsg= " + message);
                        resumeWithPendingDefinition();
                    }

                });


        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getPlayAfterAd(vid, 0, 0),
                new SimpleResponseCallback() {

                    @Override
                    public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                        handlePlayEndSuccess((AdFrontPatchGroup) result, responseInfo);
                    }
                    public void handlePlayEndSuccess(AdFrontPatchGroup result, ResponseInfo responseInfo) throws Exception {
                        AppLogger.info("DancePlayActivity", " getVideoPlayendAd success");
                        // Only a non-empty result replaces endPatchAd. An empty result or a
                        // failure keeps the earlier one.
                        if (result != null && result.getAds() != null && result.getAds().size() > 0) {
                            mPlayEndAdView.setAdConfig(new AdVideoPlayEndView.AdConfig().setMode(2));
                            mPlayEndAdView.setTimeout(result.getAdvert_load_timeout());
                            mPlayEndAdView.backupThirdParams();
                            endPatchAd = result;
                            AppLogger.info("DancePlayActivity", "ad end patch success set adInfo");
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        AppLogger.info("DancePlayActivity", " ad end patch onFailure errorCode = " + errorCode + " errorMsg= " + message);
                    }

                });

    }

    // 没有前贴广告时，继续播放已保存的清晰度数据
    private void resumeWithPendingDefinition() {
        // Does nothing once the front ad is disabled, so a second call cannot apply the definition
        // twice.
        if (isFrontAdEnabled) {
            isFrontAdLoading = false;
            // Both flags are cleared before applyDefinition runs. Otherwise its front-ad check
            // would store the data again and nothing would play.
            isFrontAdEnabled = false;
            applyDefinition(definition);
        }
    }

    private void showFrontPatchOrPlay() {
        if (adManager.canShowFrontPatch()) {
            // The ad start time is taken just before the ad starts. A screen type of 1 also
            // switches to full screen.
            adStartTime = System.currentTimeMillis();
            mPlayFrontAdView.startPlay(true);
            if (frontAdScreenType == 1) {
                applyFullScreen();
            }
        } else {
            resetAndPlay();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // playerCore
    ///////////////////////////////////////////////////////////////////////////
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    private boolean isPaused;
    private int currentUrlIndex = 0;
    public int playvideoSpeed = 0;
    private boolean forceCollectRefresh = false;
    private int frontAdScreenType = 0;

    private boolean isBackPressed;


    private String extraText = "";
    private String extraTag = "";
    private String entrySource = "";
    private String clientModule = "";
    private String cover = "";
    private String albumId = "";
    private boolean isAdShield = false;
    private TeachInfoModel teachInfo;

    private RelativeLayout containerLayout;

    private RelativeLayout finishShareView;

    private AdFrontPatchGroup endPatchAd;

    private ProjectionListener backListener;

    ///////////////////////////////////////////////////////////////////////////
    // ElkLog
    ///////////////////////////////////////////////////////////////////////////
    private ExposureData logInfo;

    ///////////////////////////////////////////////////////////////////////////
    // Bind View
    ///////////////////////////////////////////////////////////////////////////
    @BindView(R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;

    @BindView(R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;


    private boolean mIsSupportPlayEnd = false;
    private String mIsDownload = "1";

    private class BufferCheckRunnable implements Runnable {
        public BufferCheckRunnable() {}
        @Override
        public void run() {
            // Polls once a second while buffering. After more than 30 minutes (1,800,000 ms) it
            // reports once and stops rescheduling.
            if (isBuffering) {
                long curTime = System.currentTimeMillis();
                // 缓冲超过30分钟时上报
                if (curTime - lastBufferTime > 30 * 60 * 1000){
                    reportBufferEvent("buffer");
                } else {
                    mainHandler.postDelayed(bufferCheckTask, 1 * 1000);
                }
            } else {
                // This clears every pending callback and message on mainHandler, not only the
                // buffer check.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }


    int retryCount2 = 0;
    private boolean isRequestingPlayUrl = false;

}
