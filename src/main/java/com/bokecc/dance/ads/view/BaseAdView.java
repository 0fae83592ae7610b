/*
 * Base LinearLayout for feed ad views: it loads the ad bound to videoModel through FeedAdLoader,
 * turns cached third-party responses into display data, and handles clicks, app downloads and
 * exposure logging. Subclasses set videoModel, call init and render in onAdLoaded or onAdFailed.
 * Once the view is attached inside a RecyclerView, a scroll listener reports exposure once per
 * visible appearance, using AdDataRegistry as the set of ads already counted. If the ad has more
 * than one third_params entry and auto play is on, an interval timer rotates that list and reloads
 * in place. Detaching stops the timer, removes the listener and drops the registry entry. State
 * lives in videoModel and its AdDataInfo, whose ad_url, ad_title, progress and status fields are
 * written here and read back by logging and click handling.
 */
package com.bokecc.dance.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.file.DownloadListener2;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.feed.AdBackgroundChecker;
import com.bokecc.dance.ads.feed.PageStateChecker;
import com.bokecc.dance.ads.registry.AdDataRegistry;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 广告基类，子类必须继承该类
 * <ul>
 *     <li>通过 recycler滚动定时器控制 添加删除广告上报，切换广告</li>
 *     <li>通过onAttachedToWindow和onDetachedFromWindow 控制 定时器的启停</li>
 * </ul>
 */

public abstract class BaseAdView extends LinearLayout {
    /**
     * Set only by init, not by the constructors, so subclasses must call init before anything that
     * uses it.
     */
    protected Context context;
    /**
     * Bound ad data; loadAd, the timer, click handling and every report read the current ad from
     * it, so it must be set before attach or load.
     */
    protected TDVideoModel videoModel;
    /**
     * Optional; when present and playing a portrait video, visibility also needs the view's top to
     * be within screenHeight.
     */
    protected PageStateChecker videoPlayer;

    /**
     * Both sizes stay 0 until init runs; screenHeight is the limit used by isPortraitVideoHidden.
     */
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Set when a download finishes, as save folder plus file name.
     */
    protected String filePath;// 文件路径

    /**
     * Non-null only when the init context implements AdBackgroundChecker; while it reports the
     * background state, reportAdEvent sends nothing.
     */
    private AdBackgroundChecker adHost;

    /**
     * Must be non-empty before any reportAdEvent call, or that call throws.
     */
    protected String adType;
    /**
     * Extra fields sent with every ad log; setExtraLogMap merges into it rather than replacing it.
     */
    protected HashMap<String, String> extraLogMap = new HashMap<>();
    /**
     * 广告自动播放控制开关, 默认true
     */
    protected boolean autoPlayEnabled = true;

    protected ScrollListener scrollListener;// recyclerview滚动事件监听器
    /**
     * Null means no rotation timer is running; startTimer relies on this to avoid starting a
     * second one, and onDetachedFromWindow resets it.
     */
    protected io.reactivex.disposables.Disposable timerDisposable;

    public abstract void onAdFailed();

    public abstract void onAdLoaded(AdDataInfo adInfo, boolean isResetInsertTime);

    public BaseAdView(final Context context) {
        super(context);
    }

    public BaseAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caches screen size and checks whether the host can report background state; subclasses call
     * this because no constructor does.
     */
    protected void init(Context context) {
        this.context = context;
        screenWidth = CommonUtils.getScreenWidth(this.context);
        screenHeight = ScreenUtils.getScreenHeight(CommonUtils.getActivity(context));
        if (context instanceof AdBackgroundChecker) {
            adHost = (AdBackgroundChecker) context;
        }
    }

    /**
     * 加载广告
     */
    public void loadAd(final boolean autoPlay) {
        if (null == videoModel) {
            throw new NullPointerException("ADType can not be null !!!");
        }
        // Results are matched to the current ad by identity, so a response for an ad this view no
        // longer shows is dropped.
        new FeedAdLoader(context, videoModel).loadAd(new FeedAdLoader.AdLoadListener() {
            @Override
            public <T> void onLoaded(T nativeResponse, AdDataInfo adInfo) {
                // Reference comparison: if the model was rebound to another AdDataInfo while
                // loading, the stale result is ignored; autoPlay is passed through as the second
                // argument.
                if (videoModel.getAd() == adInfo) {
                    // 如果有加载的adInfo和当前视频绑定的adInfo一致，则视图更新有效
                    onAdLoaded(adInfo, autoPlay);
                }
            }

            @Override
            public void onFailed(AdDataInfo adInfo, AdDataInfo.ADError error) {
                // Builds the error log body from whatever is available; a null adInfo or error
                // just leaves those keys out.
                HashMapReplaceNull<String, Object> requstParams = new HashMapReplaceNull<>();
                if (null != adInfo) {
                    requstParams.put("", adInfo .appid);
                    requstParams.put("ad_url", adInfo.ad_page);
                    requstParams.put("ad_source", adInfo.ad_source);
                }
                if (null != error) {
                    requstParams.put("error_code", error.errorCode);
                    requstParams.put("error_msg", error.errorMsg);
                }
                // 上报广告加载失败错误信息
                ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().adError(requstParams), (SimpleResponseCallback) null);

                // Falls back to the failure view only when the ad is unchanged and no third-party
                // response is cached. An earlier successful load stays on screen, except after
                // rotateThirdParams, which clears the caches before reloading.
                if (videoModel.getAd() == adInfo
                        && (null == videoModel.getIxdatiaAd() && null == videoModel.getTtFeedAd() && null == videoModel.getAdGDTVideoData() && null == videoModel.getNativeResponse())) {
                    BaseAdView.this.onAdFailed();
                }
            }
        });
    }

    /**
     * 开启广告轮循定时器
     */
    protected void startTimer(String wheelTime) {
        // Returns early so repeated attaches never stack timers; onDetachedFromWindow nulls the
        // field so the next attach can start one again.
        if (null != timerDisposable) {
            // 定时器已在运行
            return;
        }
        // wheelTime is a seconds string. A non-number or a value of 0 or less falls back to 20;
        // for example "abc" gives 0 and then 20, while "15" ticks every 15 seconds.
        int delaySeconds;
        try {
            delaySeconds = Integer.parseInt(wheelTime);
        } catch (NumberFormatException e) {
            delaySeconds = 0;
            e.printStackTrace();
        }
        if (delaySeconds <= 0) {
            delaySeconds = 20;
        }
        // The ad at start time; ticks after the model is rebound to a different ad are ignored,
        // though the timer keeps running until detach.
        final AdDataInfo initialAd = videoModel.getAd();
        timerDisposable = io.reactivex.Observable.interval(delaySeconds, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // interval emits 0, 1, 2, and so on, so the first tick after the delay
                        // gives count 1, which rotates away from the starting order.
                        Long count = (Long) o + 1;
                        Log.i("BaseAdView", "accept: " + count);
                        AdDataInfo curAdInfo = videoModel.getAd();
                        if (initialAd == curAdInfo) {
                            rotateThirdParams(count, curAdInfo);
                        }
                    }
                });
    }

    /**
     * Clears all four cached third-party responses so loadAd fetches fresh ones; this happens even
     * when the list is too short to rotate.
     */
    private void rotateThirdParams(Long count, AdDataInfo adInfo) {
        // 因为要重新加载第三方广告，所以需要重置当前信息缓存
        videoModel.setTtFeedAd(null);
        videoModel.setAdGDTVideoData(null);
        videoModel.setNativeResponse(null);
        videoModel.setIxdatiaAd(null);

        // Rotation needs at least two backup entries. For example, with size 3 and count 4, the
        // index is 1, third_params becomes [e1, e2, e0] and loop_position becomes 2; count 3 gives
        // index 0, the original order and loop_position 1.
        if (null != adInfo && null != adInfo.third_params_copy && adInfo.third_params_copy.size() > 1) {
            int originalListSize = adInfo.third_params_copy.size();
            int index = count.intValue() % originalListSize;
            adInfo.third_params = new ArrayList<>();
            adInfo.third_params.addAll(adInfo.third_params_copy.subList(index, originalListSize));
            adInfo.third_params.addAll(adInfo.third_params_copy.subList(0, index));

            // 同步广告数据到 model
            videoModel.loop_position = index + 1;
            // 重新加载广告
            loadAd(true);
        }
    }

    /**
     * 相对父容器的全局可视矩形
     *
     * @return 是否可见，只受上下可视边界值影响
     */
    protected boolean isViewVisible() {
        // A portrait video pushed below the screen counts as hidden before the local rectangle is
        // checked.
        if (isPortraitVideoHidden()) {
            return false;
        }

        boolean visible = false;
        Rect localRect = new Rect();
        // getLocalVisibleRect fills the rectangle in this view's own coordinates; only its top and
        // bottom decide the result.
        getLocalVisibleRect(localRect);
        if (localRect.bottom < 0 && localRect.top < 0) {
            return visible;
        }
        // Visible when any height shows, for example top 0 and bottom 120 gives 120; a zero or
        // negative height stays false.
        int h = localRect.bottom - localRect.top;
        if (h > 0) {
            visible = true;
        }
        return visible;
    }

    private boolean isPortraitVideoHidden() {
        if (videoPlayer != null && videoPlayer.isPortraitVideo()) {
            Rect rect = new Rect();
            // The view is hidden if it has no visible global area at all, or if its top lies below
            // screenHeight.
            if (getGlobalVisibleRect(rect)) {
                if (rect.top > screenHeight || (screenHeight - rect.top < 0)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 广告点击行为
     */
    protected void onAdClick(View adView) {
        if (null == videoModel) {
            return;
        }
        AdDataInfo adInfo = videoModel.getAd();
        if (null == adInfo) {
            return;
        }
        // Called for its side effect: with several third_params it raises loop_position from 0 to
        // 1 before the click is logged.
        getLoopPosition();
        TdLogTracker.reportClick(adInfo.target_url);
        // Only for a third-party ad (ad_source not 1) with third_id 101 and a cached response: it
        // logs the click with that response's image and title and returns, opening nothing here.
        if ((adInfo.ad_source != 1) && (adInfo.third_id == 101) && (null != videoModel.getAdGDTVideoData())) {
            // 点击上报
            AdStatLog
                    .resetAndReportAdWithUrl(adType, "101",
                            videoModel.getAd(),
                            videoModel.position,
                            AdStatLog.getGdtAdImageUrl(videoModel.getAdGDTVideoData()),
                            AdStatLog.getGdtAdTitle(videoModel.getAdGDTVideoData()));
            return;
        }

        // Same check for third_id 103, but the cached native response gets handleClick on the
        // clicked view before the log.
        if ((adInfo.ad_source != 1) && (adInfo.third_id == 103) && (null != videoModel.getNativeResponse())) {
            // 点击上报
            videoModel.getNativeResponse().handleClick(adView);
            AdStatLog
                    .resetAndReportAdWithUrl(adType, "103",
                            videoModel.getAd(),
                            videoModel.position,
                            AdStatLog.getSkyDexAdImageUrl(videoModel.getNativeResponse()),
                            AdStatLog.getSkyDexAdTitle(videoModel.getNativeResponse()));
            return;
        }

        // For current_third_id 100 with a cached ad, that ad's action, URLs and appinfo drive the
        // rest of the click; the bound ad is still the one logged.
        AdDataInfo usedAd = videoModel.getAd();
        if (videoModel.getAd().current_third_id == 100 && null != videoModel.getIxdatiaAd()) {
            usedAd = videoModel.getIxdatiaAd();
            AdReporter.reportClick(videoModel.getIxdatiaAd(), "");
        } else {
            AdReporter.reportClick(videoModel.getAd(), "");
        }

        // 点击上报
        AdStatLog.resetAndReportAdWithUrl(adType, "1", videoModel.getAd(), videoModel.position, "", "");
        // action 0 opens target_url in the web view, action 3 tries an open_url deep link, and any
        // other action is treated as an app to launch or download.
        if (usedAd.action == 0) {
            // 网页
            if (!TextUtils.isEmpty(usedAd.target_url)) {
                IntentUtils.openWebViewWithTitle(CommonUtils.getActivity(context), "", usedAd.target_url, "");
            }
        } else if (usedAd.action == 3) {
            // 唤醒
            if (!TextUtils.isEmpty(usedAd.open_url)) {
                // Any exception while starting the deep link, such as no app able to handle it,
                // falls back to target_url.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(usedAd.open_url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonUtils.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(usedAd.target_url)) {
                        IntentUtils.openWebViewWithTitle(CommonUtils.getActivity(context), "", usedAd.target_url, "");
                    }
                }
            } else {
                if (!TextUtils.isEmpty(usedAd.target_url)) {
                    IntentUtils.openWebViewWithTitle(CommonUtils.getActivity(context), "", usedAd.target_url, "");
                }
            }
        } else {
            String pkgName = "";
            String downloadUrl = "";
            String appName = "";
            boolean isAllow4G = false;
            if (usedAd.appinfo != null && usedAd.appinfo.android != null) {
                downloadUrl = usedAd.appinfo.android.download_url;
                pkgName = usedAd.appinfo.android.package_name;
                isAllow4G = usedAd.appinfo.android.isAllow4G;
                appName = usedAd.appinfo.android.app_name;
            }
            // An installed package is launched instead of downloaded; with no download URL the
            // click ends here.
            if (!TextUtils.isEmpty(pkgName) && CommonUtils.isAppInstalled(context, pkgName)) {
                // 已经安装
                CommonUtils.launchApp(context, pkgName);
            } else if (TextUtils.isEmpty(downloadUrl)) {
                return;
            } else {
                if (!NetWorkHelper.isNetworkConnected(context)) {
                    ToastUtil.getInstance().showToast5("");
                } else if (!NetWorkHelper.isWifi(context) && !isAllow4G) {
                    final String finalDownloadUrl = downloadUrl;
                    final String finalAppName = appName;
                    final AdDataInfo finalAdInfo = usedAd;
                    DialogFactory.createGeneralDialogFromRes(CommonUtils.getActivity(context), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            finalAdInfo.appinfo.android.isAllow4G = true;
                            downloadApp(finalDownloadUrl, finalAppName, adView);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }, R.string.only_wifi_title, R.string.only_wifi_download, R.string.only_wifi_ok, R.string.only_wifi_cancel);
                } else {
                    downloadApp(downloadUrl, appName, adView);
                }
            }
        }
    }

    /**
     * Works on the same ad choice as onAdClick. A status of 4, which finish writes, means the APK
     * is already saved, so it goes straight to install; any other status starts a download into
     * the addownload folder under DeviceInfo.storageDir.
     */
    protected void downloadApp(String appUrl, String appName, View adView) {
        AdDataInfo usedAd = videoModel.getAd();
        if (videoModel.getAd().current_third_id == 100 && null != videoModel.getIxdatiaAd()) {
            usedAd = videoModel.getIxdatiaAd();
        }
        String dstFolder = DeviceInfo.storageDir + "addownload/";
        String savePath = "";
        int status = 0;
        if (usedAd.appinfo != null && usedAd.appinfo.android != null) {
            status = usedAd.appinfo.android.status;
            savePath = usedAd.appinfo.android.filePath;
        }
        if (status == 4) {
            if (!TextUtils.isEmpty(savePath)) {
                IntentUtils.checkAndInstallApk(savePath);
            }
        } else {
            final AdDataInfo finalAdInfo = usedAd;
            FileDownloadStarter.startDownload(context, appUrl, dstFolder, appName, new DownloadListener2() {
                @Override
                public void progress(String url, int progress) {
                    // Progress and status are written only while this view is still tied to that
                    // URL; see isDownloadingUrl.
                    if (!isDownloadingUrl(url)) return;
                    finalAdInfo.progress = progress;
                }

                @Override
                public void error(String url) {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // A failed download with a URL resumes through the breakpoint downloader; an
                    // empty URL gives up.
                    FileDownloadStarter.startBreakpointDownload(context, url);
                }

                @Override
                public void finish(String url, String savePath, String fileName) {
                    // The path is stored and install starts even when the view has been rebound;
                    // only the status 4 mark depends on the URL still matching.
                    filePath = savePath + fileName;
                    finalAdInfo.appinfo.android.filePath = filePath;
                    IntentUtils.checkAndInstallApk(filePath);
                    if (!isDownloadingUrl(url)) return;
                    finalAdInfo.appinfo.android.status = 4;
                }

                @Override
                public void start(String url) {

                }
            });
        }
    }

    /**
     * True only when the chosen ad has action 2, a non-empty download_url equal to url, and url
     * also equals this view's tag, which buildIxdatiaInfo sets. A recycled view bound to another
     * ad therefore ignores callbacks for this download.
     */
    private boolean isDownloadingUrl(String url) {
        if (null == videoModel || null == videoModel.getAd()) {
            return false;
        }
        AdDataInfo usedAd = videoModel.getAd();
        if (videoModel.getAd().current_third_id == 100 && null != videoModel.getIxdatiaAd()) {
            usedAd = videoModel.getIxdatiaAd();
        }
        if (usedAd.action == 2
                && usedAd.appinfo != null
                && usedAd.appinfo.android != null
                && !TextUtils.isEmpty(usedAd.appinfo.android.download_url)
                && TextUtils.equals(url, usedAd.appinfo.android.download_url)
                && TextUtils.equals(url, (String) getTag())) {
            return true;
        }
        return false;
    }

    /**
     * Avatar priority is appinfo.android.icon, then head_url, then an empty string; the result has
     * no API host added.
     */
    protected String getHeadUrl() {
        if (videoModel.getAd().appinfo != null
                && videoModel.getAd().appinfo.android != null
                && !TextUtils.isEmpty(videoModel.getAd().appinfo.android.icon)
                ) {
            // appinfo.android.icon 不为空时优先使用该头像
            return videoModel.getAd().appinfo.android.icon;
        } else if (!TextUtils.isEmpty(videoModel.getAd().head_url)) {
            // adinfo.head_url 其次使用该头像
            return videoModel.getAd().head_url;
        } else {
            return "";
        }
    }

    /**
     * True only when third_params has two or more entries; this gates the rotation timer and a
     * non-empty loop position.
     */
    protected boolean hasMultipleThirdParams() {
        if (null != videoModel && null != videoModel.getAd() && null != videoModel.getAd().third_params && videoModel.getAd().third_params.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 需要移除跟广告相关的定时器，屏幕滚动监听器
        if (null != timerDisposable) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // Also removes the ad from AdDataRegistry, so the next attach and scroll count it as a new
        // exposure.
        removeScrollListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mutilThirdParam 为大于1时，才能让定时器工作
        if (hasMultipleThirdParams() && autoPlayEnabled) {
            String wheelTime = videoModel.getWheel_time();
            startTimer(wheelTime);
        }
        addScrollListener();
    }

    private void addScrollListener() {
        // Only a direct RecyclerView parent gets a listener. The same instance is reused so
        // removeScrollListener can detach exactly what was added.
        if (getParent() instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) getParent();
            if (null == scrollListener) {
                scrollListener = new ScrollListener();
            }
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void removeScrollListener() {
        if (getParent() instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) getParent();
            if (null != scrollListener) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }
        if (null != videoModel) {
            AdDataRegistry.getInstance().remove(videoModel.getAd());
        }
    }

    /**
     * 浏览量上报
     */
    protected void reportExposure() {
        // Unlike ScrollListener, this reports whenever the view is visible, without first checking
        // the registry.
        if (null != videoModel && null != videoModel.getAd() && isViewVisible()) {
            reportAdShow();
            AdDataRegistry.getInstance().add(videoModel.getAd());
        }
    }

    /**
     * Picks one report by source: an own ad (ad_source 1) or current_third_id 100, 101, 103 or 105
     * with its cached response. If none matches, nothing is logged; only 100, 103 and own ads also
     * notify their own exposure tracker.
     */
    protected void reportAdShow() {
        AdDataInfo adInfo = videoModel.getAd();
        if (adInfo.ad_source == 1) {
            AdReporter.reportExposure(adInfo);
            reportAdEvent("1");
        } else if (adInfo.current_third_id == 100 && null != videoModel.getIxdatiaAd()) {
            AdReporter.reportExposure(videoModel.getIxdatiaAd());
            reportAdEvent("1");
        } else if (adInfo.current_third_id == 101 && null != videoModel.getAdGDTVideoData()) {
            reportAdEvent("101");
        } else if (adInfo.current_third_id == 103 && null != videoModel.getNativeResponse()) {
            videoModel.getNativeResponse().reportExposure(this);
            reportAdEvent("103");
        } else if (adInfo.current_third_id == 105 && null != videoModel.getTtFeedAd()) {
            reportAdEvent("105");
        }
    }

    /**
     * Requires a cached getIxdatiaAd. For action 2, its download URL becomes the view tag that
     * isDownloadingUrl checks against.
     */
    protected AdDisplayInfo buildIxdatiaInfo() {
        String headUrl = "";
        if (videoModel.getIxdatiaAd().action == 2) {
            // 存储安装包下载连接
            if (videoModel.getIxdatiaAd().appinfo != null
                    && videoModel.getIxdatiaAd().appinfo.android != null) {
                headUrl = videoModel.getIxdatiaAd().appinfo.android.download_url;
            }
            if (!TextUtils.isEmpty(headUrl)) {
                setTag(headUrl);
            }
        }
        // Blank on the bound ad, so reportAdEvent logs an empty image and title for this source.
        videoModel.getAd().ad_url = "";
        videoModel.getAd().ad_title = "";
        // The variable is reused: the download URL only served as the tag, and the avatar comes
        // from the bound ad's getHeadUrl with the API host added.
        headUrl = getHeadUrl();
        headUrl = TextFormatUtils.addApiHost(headUrl);
        String adImageUrl = TextFormatUtils.addApiHost(videoModel.getIxdatiaAd().pic_url);
        return new AdDisplayInfo(adImageUrl,
                videoModel.getIxdatiaAd().title,
                videoModel.getIxdatiaAd().describe,
                headUrl);
    }

    protected AdDisplayInfo buildNativeInfo() {
        // Copies the native image and title onto the bound ad so later reports log them.
        videoModel.getAd().ad_url = videoModel.getNativeResponse().getImageUrl();
        videoModel.getAd().ad_title = videoModel.getNativeResponse().getTitle();
        String headUrl = videoModel.getNativeResponse().getIconUrl();
        if (TextUtils.isEmpty(headUrl)) {
            headUrl = getHeadUrl();
        }
        return new AdDisplayInfo(videoModel.getAd().ad_url, videoModel.getNativeResponse().getDescription(), videoModel.getNativeResponse().getTitle(), headUrl);
    }

    protected AdDisplayInfo buildGdtInfo() {
        String mainPicUrl = "";
        // Pattern 3 takes the first entry of the image list, patterns 1 and 4 take getImgUrl, and
        // any other pattern leaves the main picture empty.
        if (videoModel.getAdGDTVideoData().getAdPatternType() == 3) {
            if (null != videoModel.getAdGDTVideoData().getImgList()) {
                mainPicUrl = videoModel.getAdGDTVideoData().getImgList().get(0);
            }
        } else if (videoModel.getAdGDTVideoData().getAdPatternType() == 1) {
            mainPicUrl = videoModel.getAdGDTVideoData().getImgUrl();
        } else if (videoModel.getAdGDTVideoData().getAdPatternType() == 4) {
            mainPicUrl = videoModel.getAdGDTVideoData().getImgUrl();
        }

        videoModel.getAd().ad_url = mainPicUrl;
        videoModel.getAd().ad_title = videoModel.getAdGDTVideoData().getTitle();
        // 优先使用广点通的头像地址
        String headUrl = videoModel.getAdGDTVideoData().getIconUrl();
        // The API host is added only to the fallback avatar, not to the response's own icon URL.
        if (TextUtils.isEmpty(headUrl)) {
            headUrl = getHeadUrl();
            headUrl = TextFormatUtils.addApiHost(headUrl);
        }
        return new AdDisplayInfo(mainPicUrl,
                videoModel.getAdGDTVideoData().getTitle(),
                videoModel.getAdGDTVideoData().getDesc(),
                headUrl);
    }

    protected AdDisplayInfo buildTtInfo() {
        String mainPicUrl = "";
        // Only image modes 3 and 16 yield a main picture, from the first image in the list when it
        // is valid; otherwise it stays empty.
        if (videoModel.getTtFeedAd().getImageMode() == 3 ||
                videoModel.getTtFeedAd().getImageMode() == 16) {
            if (videoModel.getTtFeedAd().getImageList() != null && !videoModel.getTtFeedAd().getImageList().isEmpty()) {
                com.bytedance.sdk.openadsdk.TTImage image = videoModel.getTtFeedAd().getImageList().get(0);
                if (image != null && image.isValid()) {
                    mainPicUrl = image.getImageUrl();
                }
            }
        }

        videoModel.getAd().ad_url = mainPicUrl;
        videoModel.getAd().ad_title = videoModel.getTtFeedAd().getTitle();
        // 优先使用广告自带的头像地址
        String headUrl = "";
        TTImage icon = videoModel.getTtFeedAd().getIcon();
        if (icon != null && icon.isValid()) {
            headUrl = icon.getImageUrl();
        }
        // Unlike buildGdtInfo, the fallback avatar here gets no API host.
        if (TextUtils.isEmpty(headUrl)) {
            headUrl = getHeadUrl();
        }
        return new AdDisplayInfo(mainPicUrl,
                videoModel.getTtFeedAd().getTitle(),
                videoModel.getTtFeedAd().getDescription(),
                headUrl);
    }

    /**
     * Display values from the build methods above, passed to subclasses for rendering.
     */
    class AdDisplayInfo {
        /**
         * 广告渲染图地址
         */
        String imageUrl;
        /**
         * 广告标题
         */
        String title;
        /**
         * 广告描述内容
         */
        String description;
        /**
         * 广告头像地址
         */
        String iconUrl;

        public AdDisplayInfo(String imageUrl, String title, String description, String iconUrl) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
        }
    }

    protected void registerTtNativeAd(TTNativeAd ttNativeAd) {
        // The whole view is registered both as the creative view and as the click view, so a tap
        // anywhere on it reaches the SDK.
        List<View> creativeViewList = new ArrayList<>();
        //可点击的views，穿山甲sdk会针对这个list里的view设置点击事件
        creativeViewList.add(this);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(this);

        ttNativeAd.registerViewForInteraction(this, creativeViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // 点击上报
                if (null != ad) {
                    // Both click callbacks log the same "105" click with the response's image,
                    // title and extraLogMap.
                    AdStatLog.resetAndReportAdWithUrlExtras(adType,
                            "105",
                            videoModel.getAd(),
                            videoModel.position,
                            AdStatLog.getTTAdImageUrl(ad),
                            AdStatLog.getTTAdTitle(ad),
                            extraLogMap);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // 点击上报
                if (null != ad) {
                    AdStatLog.resetAndReportAdWithUrlExtras(adType,
                            "105",
                            videoModel.getAd(),
                            videoModel.position,
                            AdStatLog.getTTAdImageUrl(ad),
                            AdStatLog.getTTAdTitle(ad),
                            extraLogMap);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
            }
        });

        int interactionType = ttNativeAd.getInteractionType();
        // For interaction type 4, the SDK gets the Activity used for app download, but only when
        // the context is itself an Activity.
        if (interactionType == 4) {
            if (context instanceof Activity) {
                ttNativeAd.setActivityForDownloadApp((Activity) context);
            }
        }
    }

    public void setADType(String adType) {
        this.adType = adType;
    }

    /**
     * 用于传递额外参数到广告上报日志中
     */
    public void setExtraLogMap(HashMap<String, String> extraLogMap) {
        // Entries merge into the existing map: keys from earlier calls stay unless overwritten.
        this.extraLogMap.putAll(extraLogMap);
    }

    /**
     * @param actionIndex 上报来源标识，如 "1"、"101"、"103"、"105"
     */
    protected void reportAdEvent(String actionIndex) {
        // Suppressed while the host reports the background state.
        if (adHost != null && adHost.isAdBackGround()) {
            return;
        }
        if (TextUtils.isEmpty(adType)) {
            throw new NullPointerException("ADType can not be null !!!");
        }
        // Logs the bound ad's ad_url and ad_title, which the build methods fill or blank for each
        // source.
        AdStatLog.reportAdWithUrlExtras(adType,
                actionIndex,
                videoModel.getAd(),
                videoModel.position,
                videoModel.getAd().ad_url,
                videoModel.getAd().ad_title,
                extraLogMap);
    }

    @NonNull
    protected String getLoopPosition() {
        // Empty unless there are several third_params; a loop_position still 0 before any rotation
        // is reported, and stored, as "1".
        String posStr = "";
        if (hasMultipleThirdParams()) {
            if (videoModel.loop_position == 0) {
                videoModel.loop_position = 1;
            }
            posStr = videoModel.loop_position + "";
        }
        return posStr;
    }

    /**
     * 关闭广告自动轮播
     */
    public void disableAutoPlay() {
        autoPlayEnabled = false;
    }

    protected class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checks only when scrolling stops and auto play is on. The registry makes a visible
            // ad report once until it scrolls out, and removing it when hidden lets the next
            // appearance report again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (null != videoModel && null != videoModel.getAd() && autoPlayEnabled) {
                    // 当前滚动处于闲置状态，检查可视状态
                    if (isViewVisible()) {
                        if (!AdDataRegistry.getInstance().contains(videoModel.getAd())) {
                            // 首次出现时，进行上报
                            reportAdShow();
                        }
                        AdDataRegistry.getInstance().add(videoModel.getAd());
                    } else {
                        AdDataRegistry.getInstance().remove(videoModel.getAd());
                    }
                }
            }
        }
    }

    /**
     * 弱引用 runnable
     */
    protected static class WeakViewRunnable implements Runnable {
        /**
         * A weak reference lets this runnable be posted with a delay without keeping a detached
         * view alive; it does nothing once the view is collected.
         */
        private WeakReference<BaseAdView> viewRef;

        WeakViewRunnable(BaseAdView baseAdView) {
            viewRef = new WeakReference<>(baseAdView);
        }

        @Override
        public void run() {
            if (null == viewRef || null == viewRef.get()) {
                return;
            }
            viewRef.get().reportExposure();
        }
    }
}
