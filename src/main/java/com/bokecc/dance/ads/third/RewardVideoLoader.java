/*
 * Drives rewarded-video ads for one BaseActivity: a server request returns either a DSP ad or an
 * ordered list of third-party SDK slots, and the loader shows the first that works, with a loading
 * dialog over the whole wait. requestFlowerAd and requestRewardVideo both route the response the
 * same way. A DSP entry goes to DspApiHandler or to a web page. Otherwise loadNextThirdAd walks
 * tuodiAds by thirdIndex, and each SDK failure calls advanceToNextAd to try the next slot. When an
 * ad grants a reward, notifyRewardGranted reports completion to the server and then notifies
 * RewardListener and RewardCallback.
 */
package com.bokecc.dance.ads.third;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.AdTuiaWebViewActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.RewardAd;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.feed.AdEventListener;
import com.bokecc.dance.ads.manager.TTAdNativeProvider;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.RewardVideoResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 处理激励广告
 */
public class RewardVideoLoader {

    /**
     * Application context from the constructor, used for network checks, some SDK constructors and
     * the loading string, so it does not hold the activity.
     */
    private Context context;
    private BaseActivity activity;
    private String logTag = "RewardVideoClient";
    /**
     * Set by requestFlowerAd and told only after the completion report succeeds.
     */
    private RewardListener rewardListener;
    /**
     * Ids of the third-party slot now being tried, overwritten by each loadNextThirdAd step.
     */
    String appId, posId;
    /**
     * Ordered fallback slots from the last response; thirdIndex points at the next one to try.
     */
    List<AdDataInfo.Third> tuodiAds;
    /**
     * First DSP entry of the last response, read later by loadDspAd and openTuiaPage.
     */
    AdDataInfo dspAd;
    /**
     * Written and read only on the UI thread inside showLoading and dismissLoading runnables.
     */
    private ProgressDialog loadingDialog;
    private boolean isDownloading = false;
    /**
     * Once created it stays set, so every later close from any provider calls destroyAd on it in
     * onAdClosed2.
     */
    public RewardVideoAd oppoAd;
    private com.miui.zeus.mimo.sdk.RewardVideoAd mimoRewardAd;
    private TTAdNative ttAdNative;
    /**
     * Holds the loaded ad until the UI-thread runnable shows it, then is cleared.
     */
    private TTRewardVideoAd ttRewardAd;
    private RewardAdLoader huaweiLoader;
    private RewardVideoAD qqAd;

    /**
     * Shows the loading dialog, then fetches the flower-video ad config and starts the DSP path or
     * the third-party waterfall; returns at once if the activity is null or finishing.
     */
    public void requestFlowerAd(RewardListener rewardListener) {
        if (isActivityGone()) {
            return;
        }
        showLoading();

        this.rewardListener = rewardListener;
        // With no network the request is skipped; showErrorToast also dismisses the dialog shown
        // just above.
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            showErrorToast();
            return;
        }

        ApiRequestHelper.getInstance().requestWithCallback(
                activity,
                ApiRequestHelper.getBasicService2().getFlowerVideoAd(),
                new SimpleResponseCallback<RewardVideoResponse>() {
                    @Override
                    public void onSuccess(RewardVideoResponse data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        handleResponse(data, responseInfo);
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        showErrorToast();
                    }

                    // DSP wins over the fallback list: with one or more DSP entries only the first
                    // is used, and tuodiAds is still saved but not started here.
                    void handleResponse(RewardVideoResponse data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (data != null) {
                            if (data.getDsp() != null && data.getDsp().size() > 0) {
                                dspAd = data.getDsp().get(0);
                            }
                            if (data.getTuodi() != null) {
                                tuodiAds = data.getTuodi();
                            }
                            if (data.getDsp() != null && data.getDsp().size() > 0) {
                                // A first DSP entry whose gid is -24 opens the web page instead of
                                // DspApiHandler.
                                if (dspAd.gid == -24) {
                                    openTuiaPage();
                                } else {
                                    loadDspAd();
                                }
                            } else if (data.getTuodi() != null) {
                                loadNextThirdAd();
                            }
                        } else {
                            // A null body only ends the wait with an empty toast.
                            showErrorToast();
                        }
                    }
                });
    }


    // ===============================激励 带回调============================
    private RewardCallback callback;
    /**
     * Kept for notifyRewardGranted, which picks the completion endpoint by it and echoes it and
     * rewardTag back to the callback.
     */
    private String adId;
    private String rewardTag;

    /**
     * Same flow as requestFlowerAd but for a given ad id, and the result reaches the callback as a
     * code instead of through RewardListener.
     */
    public void requestRewardVideo(final String adId, final String rewardTag, RewardCallback callback) {
        if (isActivityGone()) {
            return;
        }

        showLoading();
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            showErrorToast();
            return;
        }

        // Stored only after the network check passes, so an offline call leaves the earlier fields
        // untouched and reports nothing.
        this.callback = callback;
        this.adId = adId;
        this.rewardTag = rewardTag;
        ApiRequestHelper.getInstance().requestWithCallback(activity,
                ApiRequestHelper.getBasicService2().getRewardVideoAd(adId),
                new SimpleResponseCallback<RewardVideoResponse>() {
                    @Override
                    public void onSuccess(RewardVideoResponse data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        handleResponse(data, responseInfo);
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        // A failed config request reports "1" to the callback after the toast.
                        showErrorToast();
                        if (RewardVideoLoader.this.callback != null) {
                            RewardVideoLoader.this.callback.onReward("1", adId, RewardVideoLoader.this.rewardTag);
                        }
                    }

                    // Routes the response exactly as in requestFlowerAd.
                    void handleResponse(RewardVideoResponse data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (data != null) {
                            if (data.getDsp() != null && data.getDsp().size() > 0) {
                                dspAd = data.getDsp().get(0);
                            }
                            if (data.getTuodi() != null) {
                                tuodiAds = data.getTuodi();
                            }
                            if (data.getDsp() != null && data.getDsp().size() > 0) {
                                if (dspAd.gid == -24) {
                                    openTuiaPage();
                                } else {
                                    loadDspAd();
                                }
                            } else if (data.getTuodi() != null) {
                                loadNextThirdAd();
                            }
                        } else {
                            showErrorToast();
                        }
                    }
                });
    }

    /**
     * Index into tuodiAds of the next slot to try; it is only increased in the shown code.
     */
    int thirdIndex;
    int thirdId;

    /**
     * One waterfall step: reads the slot at thirdIndex, starts the matching SDK load and moves the
     * index on, so a later advanceToNextAd tries the next slot.
     */
    private void loadNextThirdAd() {
        // Covers a null list, an empty list and a list already used up; e.g. with three slots,
        // after indices 0, 1 and 2 have been tried thirdIndex is 3 and the busy message is shown.
        if (tuodiAds == null || tuodiAds.isEmpty() || thirdIndex >= tuodiAds.size()) {
            showErrorToast("当前观看视频人数过多，请稍后再试～");
            return;
        }

        thirdId = tuodiAds.get(thirdIndex).third_id;

        appId = tuodiAds.get(thirdIndex).appid;
        posId = tuodiAds.get(thirdIndex).pid;

        // A slot with an empty app id or position id stops the walk here: nothing loads and
        // thirdIndex is not increased.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            return;
        }

        // Only these six third_id values start a load; any other value starts nothing but still
        // moves thirdIndex on.
        if (thirdId == 101) { // qq
            loadGdtAd();
        } else if (thirdId == 103) { // download
            loadDownloadAd();
        } else if (thirdId == 105) { // toutiao
            loadTouTiaoAd();
        } else if (thirdId == 116) { // huawei
            loadHuaweiAd();
        } else if (thirdId == 106) { // oppo
            loadOppoAd();
        } else if (thirdId == 117) {
            loadMimoAd();
        }
        // The increment comes after the load call, so it points past the slot just started.
        thirdIndex++;
    }

    /**
     * Loads one rewarded video by posId and shows it straight from the load-success callback.
     */
    private void loadMimoAd() {
        mimoRewardAd = new com.miui.zeus.mimo.sdk.RewardVideoAd();
        mimoRewardAd.loadAd(posId, new com.miui.zeus.mimo.sdk.RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                mimoRewardAd.showAd(activity, new com.miui.zeus.mimo.sdk.RewardVideoAd.RewardVideoInteractionListener() {
                    @Override
                    public void onAdPresent() {
                        onAdShown2();
                    }

                    @Override
                    public void onVideoStart() {
                    }

                    @Override
                    public void onVideoPause() {
                    }

                    @Override
                    public void onVideoComplete() {
                        // Finishing the video is what grants the reward for this provider.
                        notifyRewardGranted();
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdDismissed() {
                        // Both a dismissal and the end of a picture ad close the flow the same
                        // way.
                        onAdClosed2();
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        showErrorToast(msg);
                    }

                    @Override
                    public void onPicAdEnd() {
                        onAdClosed2();
                    }
                });
            }

            @Override
            public void onAdRequestSuccess() {

            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Builds the RewardVideoAd with a listener that turns its callbacks into shown, closed, reward
     * and next-slot events, then starts the fetch.
     */
    private void loadOppoAd() {
        oppoAd = new RewardVideoAd(activity, posId, new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                AppLogger.debug("OPPO onAdSuccess");
                showOppoAd();
            }

            @Override
            public void onAdFailed(String reason) {
                AppLogger.debug("OPPO onAdFailed");
                // Both failure overloads fall through to the next slot in tuodiAds.
                advanceToNextAd();
            }

            @Override
            public void onAdFailed(int code, String msg) {
                AppLogger.debug("OPPO onAdFailed");
                advanceToNextAd();
            }

            @Override
            public void onAdClick(long clickTime) {
                AppLogger.debug("OPPO onAdClick");
            }

            @Override
            public void onVideoPlayStart() {
                AppLogger.debug("OPPO onVideoPlayStart");
                // Playback start, not load success, is what hides the loading dialog here.
                onAdShown2();
            }

            @Override
            public void onVideoPlayComplete() {
                AppLogger.debug("OPPO onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayError(String msg) {
                AppLogger.debug("OPPO onVideoPlayError");
                showErrorToast("");
            }

            @Override
            public void onVideoPlayClose(long playTime) {
                AppLogger.debug("OPPO onVideoPlayClose");
                onAdClosed2();
            }

            @Override
            public void onLandingPageOpen() {
                AppLogger.debug("OPPO onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                AppLogger.debug("OPPO onLandingPageClose");
            }

            @Override
            public void onReward(Object... objects) {
                AppLogger.debug("OPPO onReward");
                // The SDK reward callback, not play completion, grants the reward.
                notifyRewardGranted();
            }
        });
        fetchOppoAd();
    }

    private void fetchOppoAd() {
        AppLogger.debug("");
        // Fetch timeout of 3000 ms; the listener on oppoAd receives the result.
        RewardVideoAdParams adParams = new RewardVideoAdParams.Builder().setFetchTimeout(3000).build();
        oppoAd.loadAd(adParams);
    }

    /**
     * Called from onAdSuccess; a ready ad is shown, otherwise the waterfall moves on.
     */
    private void showOppoAd() {
        if (oppoAd.isReady()) {
            oppoAd.showAd();
        } else {
            advanceToNextAd();
        }
    }

    /**
     * Requests rewarded ads for the one posId and hands the list for that id to showHuaweiAd; load
     * errors advance the waterfall.
     */
    private void loadHuaweiAd() {
        HiAd.getInstance(activity).enableUserInfo(true);
        // Only posId is requested, so the result map is read back with that same key.
        huaweiLoader = new RewardAdLoader(activity, new String[]{posId});
        huaweiLoader.setListener(new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> ads) {
                if (!isAdMapValid(ads)) {
                    AppLogger.error(logTag, "RewardAdListener.onAdsLoaded, ad.size:" + (ads == null ? null : ads.size()));
                    advanceToNextAd();
                    return;
                }

                // get may return null if the map lacks posId; showHuaweiAd treats null like an
                // empty list.
                showHuaweiAd(ads.get(posId));
            }

            @Override
            public void onAdFailed(int errorCode) {
                AppLogger.error(logTag, "RewardAdListener.onAdFailed, errorCode:" + errorCode);
                advanceToNextAd();
            }
        });
        // Starts the load whose result arrives in the listener set above.
        huaweiLoader.loadAds(4, false);
    }

    /**
     * False if the activity is no longer valid or the map is null or empty, so a result arriving
     * after the activity ends is dropped.
     */
    private boolean isAdMapValid(Map<String, List<IRewardAd>> ads) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return false;
        }

        if ((ads == null || ads.isEmpty())) {
            AppLogger.error(logTag, "checkAdMap failed, ad.size:" + (ads == null ? null : ads.size()));
            return false;
        }

        return true;
    }

    /**
     * Shows only the first ad of the list, and only if it is unexpired and valid; a null or empty
     * list, a null first item or a stale ad moves to the next slot.
     */
    private void showHuaweiAd(List<IRewardAd> rewardAdList) {
        if (rewardAdList == null || rewardAdList.isEmpty()) {
            AppLogger.debug(logTag, "addRewardAdView, rewardAdList is empty");
            advanceToNextAd();
            return;
        }

        AppLogger.debug(logTag, "addRewardAdView, ad.id:" + ", ad.size:" + rewardAdList.size());
        final IRewardAd adItem = rewardAdList.get(0);
        if (adItem == null) {
            advanceToNextAd();
            return;
        }


        boolean isExpired = adItem.isExpired();
        boolean isValid = adItem.isValid();
        if (!isExpired && isValid) {
            // Playback starts muted.
            adItem.setMute(true);
            adItem.show(activity, new IRewardAdStatusListener() {
                @Override
                public void onRewarded() {
                    // Reward is granted from onRewarded; a close without it only hides the dialog.
                    notifyRewardGranted();
                    AppLogger.info(logTag, "激励广告任务完成，发放奖励");
                }

                @Override
                public void onAdShown() {
                    onAdShown2();
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {
                    onAdClosed2();
                    AppLogger.info(logTag, "激励广告任务未完成，不发放奖励");
                }

                @Override
                public void onAdCompleted() {

                }

                @Override
                public void onAdError(int errorCode, int extra) {
                    showErrorToast("");
                }
            });
        } else {
            advanceToNextAd();
        }
    }

    /**
     * Builds a new RewardVideoAD with a listener that shows it on load, or loads again when the
     * loaded ad is stale, and moves the waterfall on error.
     */
    private void loadGdtAd() {
        RewardVideoADListener listener = new RewardVideoADListener() {

            // 广告未曝光且未过期时展示，否则重新加载
            @Override
            public void onADLoad() {
                // Guards the window before qqAd is assigned below.
                if (qqAd == null) {
                    return;
                }
                AppLogger.info(logTag, qqAd.getExpireTimestamp() + "");
                if (!qqAd.hasShown()) {
                    // Needs at least one second left before expiry: with an expire timestamp of
                    // 50000 and elapsedRealtime 48500 it shows, at 49500 it loads again.
                    if (SystemClock.elapsedRealtime() < (qqAd.getExpireTimestamp() - 1000)) {
                        qqAd.showAD();
                    } else {
                        // Reloading builds a fresh RewardVideoAD that replaces qqAd.
                        loadGdtAd();
                    }
                } else {
                    loadGdtAd();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                onAdShown2();
            }

            @Override
            public void onReward() {
                notifyRewardGranted();
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                onAdClosed2();
            }

            @Override
            public void onError(AdError error) {
                AppLogger.info(logTag, "onError:" + error.getErrorMsg() + ",onError:" + error.getErrorCode());
                // Errors, including ones from a reload, move to the next slot.
                advanceToNextAd();
            }
        };
        // The listener reads qqAd, so it is set before loadAD triggers any callback.
        qqAd = new RewardVideoAD(context, appId, posId, listener);
        qqAd.loadAD();
    }

    /**
     * Creates the RewardAd for posId and calls show at once; the listener maps its callbacks onto
     * the shared shown, reward and next-slot handling.
     */
    private void loadDownloadAd() {
        videoAd = new RewardAd(context, "", posId, new RewardAd.RewardAdListener2() {

            @Override
            public void onAdClosed() {
                AppLogger.info(logTag, "onVideoDownloadSuccess,isReady=" + videoAd.isReady());
            }

            @Override
            public void onAdRewarded() {
                AppLogger.info(logTag, "onVideoDownloadFailed");
            }

            @Override
            public void onAdSkipped() { // 完成
                AppLogger.info(logTag, "playCompletion");
                // For this ad type the reward is granted from onAdSkipped.
                notifyRewardGranted();
            }

            @Override
            public void onAdLoaded() { // 展示
                AppLogger.info(logTag, "");

                onAdShown2();
            }

            @Override
            public void onAdClicked() {
                AppLogger.info(logTag, "");
            }

            @Override
            public void onAdProgress(float progress) {
                AppLogger.info(logTag, "" + progress);

                onAdClosed2();
            }

            @Override
            public void onAdError(String error) {
                AppLogger.info(logTag, "onAdFailed:" + error);

                // An error moves to the next slot in tuodiAds.
                advanceToNextAd();
            }
        });
        videoAd.show();
    }

    /**
     * Referenced from inside its own listener, so it must be assigned before callbacks run.
     */
    public RewardAd videoAd;

    /**
     * Creates the TTAdNative once, then loads a rewarded video for posId sized and oriented to the
     * activity and shows it on the UI thread.
     */
    private void loadTouTiaoAd() {
        // Created lazily on first use and reused by later loads on this loader.
        if (ttAdNative == null) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
            ttAdNative = TTAdNativeProvider.getInstance().createAdNativeOrFallback(context);
        }

        if (isActivityGone()) {
            return;
        }

        // Uses 2 only for a fixed landscape request; any other requested orientation, including
        // unspecified, gives 1.
        int orientation = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                2 : 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("") // 用户id
                .setOrientation(orientation)
                .build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors move to the next slot.
                advanceToNextAd();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                // Kept in the field so the runnable below can show it and then clear it.
                ttRewardAd = rewardVideoAd;
                ttRewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        onAdShown2();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        onAdClosed2();
                    }

                    @Override
                    public void onVideoComplete() { // 视频播放完成回调
                        AppLogger.info(logTag, "onVideoComplete: ");
                    }

                    @Override
                    public void onVideoError() { // 视频播放失败回调
                        showErrorToast("");
                    }

                    @Override
                    public void onRewardVerify(
                            boolean rewardVerify,
                            int rewardAmount,
                            String rewardName,
                            int errorCode,
                            String errorMsg
                    ) {
                        AppLogger.info(logTag, "onRewardVerify: " + rewardVerify + ",rewardAmount:" + rewardAmount + ",rewardName:" + errorMsg);
                        // Only a verified reward is reported; a failed check shows a no-reward
                        // message.
                        if (rewardVerify) {
                            notifyRewardGranted();
                        } else {
                            showErrorToast("无效，未获得奖励");
                        }
                    }


                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Download progress is reported through toasts; isDownloading only follows the
                // idle and active states.
                ttRewardAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        isDownloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isDownloading) {
                            isDownloading = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        ToastUtil.getInstance().showToast4("下载暂停，点击下载区域继续", 1);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        ToastUtil.getInstance().showToast4("下载失败，点击下载区域重新下载", 1);
                    }


                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ToastUtil.getInstance().showToast4("下载完成，点击下载区域重新下载", 1);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        ToastUtil.getInstance().showToast4("安装完成，点击下载区域打开", 1);
                    }
                });


                // Checked again because the activity may have finished while the ad loaded.
                if (isActivityGone()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }

                        if (ttRewardAd == null) {
                            return;
                        }

                        ttRewardAd.showRewardVideoAd(activity);
                        // Cleared after showing, so a second runnable for the same load returns at
                        // the null check.
                        ttRewardAd = null;
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Kept so the handler stays referenced while its ad is on screen.
     */
    private DspApiHandler dspHandler;

    /**
     * Hands dspAd to DspApiHandler; for this path the onShow event, not a completed view, grants
     * the reward.
     */
    private void loadDspAd() {
        dspHandler = new DspApiHandler(context, activity);
        dspHandler.showAd(dspAd, new AdEventListener() {

            @Override
            public void onClose() {
                dismissLoading();
            }

            @Override
            public void onError() {
                showErrorToast("");
            }

            @Override
            public void onClick() {
                dismissLoading();
            }

            @Override
            public void onShow() {
                notifyRewardGranted();
            }
        });
    }

    /**
     * Hides the dialog and, if the DSP entry has a video URL, reports exposure and stats, then
     * opens AdTuiaWebViewActivity with the URL and the ad as extras; with no URL nothing opens.
     */
    private void openTuiaPage() {
        dismissLoading();
        if (!TextUtils.isEmpty(dspAd.video_url)) {
            AdReporter.reportExposure(dspAd);
            AdStatLog.reportAd("", "", dspAd, null);
            Intent intent = new Intent(activity, AdTuiaWebViewActivity.class);
            intent.putExtra("", dspAd.video_url);
            intent.putExtra("", dspAd);
            // The result arrives in the activity's onActivityResult under request code 100, not in
            // this loader.
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * The activity is kept for dialogs, toasts and SDK calls; the context is its application
     * context.
     */
    public RewardVideoLoader(BaseActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * True when there is no activity or it is finishing; checked before starting work and inside
     * each UI-thread runnable.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Reports a completed view to the server; only a successful report notifies the listeners, and
     * a failed one reports "3" to the callback.
     */
    private void notifyRewardGranted() {
        Observable observable;
        // A non-empty adId, set by requestRewardVideo, selects the id-specific completion call.
        if (!TextUtils.isEmpty(adId)) {
            observable = ApiRequestHelper.getBasicService2().completeShowAd(adId);
        } else {
            observable = ApiRequestHelper.getBasicService2().completeShowAd();
        }
        ApiRequestHelper.getInstance().requestWithCallback(activity,
                observable,
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // Both listeners are told if set, the callback with result "0".
                        if (rewardListener != null) {
                            rewardListener.onReward();
                        }

                        if (callback != null) {
                            callback.onReward("0", adId, rewardTag);
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        if (callback != null) {
                            callback.onReward("3", adId, rewardTag);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget completion report with no activity, DisposableManager or callback.
     */
    public static void reportRewardComplete() {
        ApiRequestHelper.getInstance().requestWithCallback(
                (DisposableManager) null,
                ApiRequestHelper.getBasicService2().completeShowAd(),
                (SimpleResponseCallback) null);
    }

    /**
     * Uses the argument only when exactly one is given; no argument or several give an empty
     * message. The dialog is hidden first, then the toast is posted to the UI thread.
     */
    private void showErrorToast(String... error) {
        String message = error != null && error.length == 1 ? error[0] : "";
        dismissLoading();
        if (activity != null) {
            final String text = message;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    // Skipped if the activity finished before the runnable ran.
                    ToastUtil.getInstance().showToast5(text);
                }
            });
        }
    }


    /**
     * Any provider's shown event only hides the loading dialog.
     */
    private void onAdShown2() {
        dismissLoading();
    }

    /**
     * Any provider's close hides the dialog and also destroys oppoAd if one was ever created.
     */
    private void onAdClosed2() {
        dismissLoading();
        if (oppoAd != null) {
            oppoAd.destroyAd();
        }
    }

    /**
     * Posts to the UI thread, so it is safe to call from SDK callbacks; does nothing if the dialog
     * was never shown or is already gone.
     */
    private void dismissLoading() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Posts creation of the dialog to the UI thread; an indeterminate value of false and
     * cancelable true let the user dismiss it with back.
     */
    private void showLoading() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    loadingDialog = ProgressDialog.show(
                            activity,
                            "",
                            context.getString(R.string.loading_text),
                            false,
                            true);
                }
            });
        }
    }

    /**
     * Public entry to the next waterfall step, called by the SDK failure callbacks and usable from
     * outside.
     */
    public void advanceToNextAd() {
        loadNextThirdAd();
    }

    //=====================================默认交互回调==================================

    public interface RewardListener {
        /**
         * Called only after the completion report succeeds, and only for this loader's last
         * requestFlowerAd listener.
         */
        void onReward();
    }

    /**
     * "0" comes from a successful completion report, "1" from a failed ad config request and "3"
     * from a failed completion report.
     */
    public interface RewardCallback {
        /**
         * @param result {"0", "1", "3"} 0表示奖励获取成功；1表示广告资源加载失败;3表示奖励获取失败
         */
        void onReward(String result, String adId, String rewardTag);
    }
}
