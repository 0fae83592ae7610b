/*
 * Renders one ad row in a feed list and handles its exposure and click reporting. It draws either
 * the ad config's own data (ad_source 1) or a third-party ad object that FeedAdLoader has placed
 * in the bound TDVideoModel, picked by current_third_id. Exposure is checked first by a posted
 * ExposeRunnable after each bind, then by a RecyclerView scroll listener at every idle state.
 * AdDataRegistry records which ads already count as shown. For adType "8" with two or more
 * third_params, an RxJava interval rotates that list and reloads the ad; it starts at bind or
 * attach and is disposed on detach. videoModel and adType are shared by nearly every method, so
 * adType must be set before setVideoinfo.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.file.DownloadListener2;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.SkyNativeView;
import com.bokecc.dance.ads.feed.AdBackgroundChecker;
import com.bokecc.dance.ads.feed.PageStateChecker;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.registry.AdDataRegistry;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.fitness.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 信息流中的单条广告视图，负责自有广告与第三方广告的渲染、曝光与点击上报。
 */
public class AdFeedRowView extends LinearLayout {
    /**
     * ButterKnife injects these fields in bindViews from the inflated item_recommend_ad children.
     * The methods below dereference them directly, so the layout is expected to provide every id.
     */
    @BindView(R.id.ivItemCover)
    @Nullable
    DynamicHeightImageView ivItemCover;
    @BindView(com.bokecc.dance.R.id.ivmaskbg)
    @Nullable
    ImageView ivmaskbg;
    @BindView(com.bokecc.dance.R.id.rlItemContainer)
    @Nullable
    RelativeLayout rlItemContainer;
    @BindView(com.bokecc.dance.R.id.tvItemTitle)
    @Nullable
    TextView tvItemTitle;
    @BindView(R.id.tvItemDes)
    @Nullable
    TextView tvItemDes;
    @BindView(com.bokecc.dance.R.id.llItemName)
    @Nullable
    LinearLayout llItemName;
    @BindView(R.id.tv_action)
    @Nullable
    TextView tv_action;
    @BindView(com.bokecc.dance.R.id.tv_ad_no)
    @Nullable
    TextView mTvNoAd;
    /**
     * Source badge. bindAdViewsWithLabel swaps its drawable for each ad source and clears it with
     * resource 0.
     */
    @BindView(R.id.iv_bottom_label)
    ImageView ivLabel;

    /**
     * The constructor context. init tests it for PageStateChecker and AdBackgroundChecker, and it
     * is the base for Activity lookups, downloads and dialogs.
     */
    private Context context;

    /**
     * Path of the last finished APK download, written by downloadApp's finish callback.
     */
    private String filePath;

    /**
     * Screen size captured once in init. isCoveredByPortrait reads screenHeight.
     */
    private int screenWidth;


    private int screenHeight;
    /**
     * Height of a 16:9 area as wide as the screen. For example, a 1080 px screen gives (int)(1080
     * * 9 / 16) = 607.
     */
    private int coverHeight;

    /**
     * Size Glide decodes the cover at. The defaults are 540 by 360 until setImageWidth replaces
     * them with a 16:9 pair.
     */
    private float imageWidth = 540;
    private float imageHeight = 360;

    /**
     * Taken from the context or setter. The rotation timer only rotates when this is non-null and
     * reports the page not paused, and isCoveredByPortrait asks it isPortraitVideo.
     */
    private PageStateChecker pagePauseCallback;
    /**
     * Passed to every stat report. reportAdEvent throws when it is empty, and only the value "8"
     * enables third_params rotation.
     */
    private String adType;

    /**
     * The bound model. getAd() holds the ad config, and the model's other getters hold whichever
     * third-party ad objects FeedAdLoader has loaded for it.
     */
    private TDVideoModel videoModel;
    /**
     * Non-null while a rotation timer runs. startWheelTimer returns early when it is set, so a
     * view never runs two timers. onDetachedFromWindow disposes it and nulls it.
     */
    private Disposable wheelDisposable;
    /**
     * When isAdBackGround() is true, reportAdEvent drops every stat event.
     */
    private AdBackgroundChecker adStateChecker;

    private static final String TAG = "AdFeedRowView";
    /**
     * Created lazily once, then added to the parent RecyclerView on each attach and removed on
     * each detach.
     */
    private AdScrollListener scrollListener;

    /**
     * Casts the attached view to SkyNativeView and calls render; attaching it to any other view
     * type makes the cast throw ClassCastException.
     */
    private View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            SkyNativeView skyNativeView = (SkyNativeView) v;
            skyNativeView.render();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };
    /**
     * Notified only after an asynchronous load in loadAd binds the ad that is still current.
     */
    private AdLoadedCallback adLoadedCallback;

    public AdFeedRowView(Context context) {
        super(context);
        init(context);
    }

    public AdFeedRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdFeedRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters here: the checkers are read from the context, screen metrics are captured,
     * then views are bound. bindListeners comes last because it needs mTvNoAd injected.
     */
    private void init(Context context) {
        this.context = context;
        if (context instanceof PageStateChecker) {
            setPagePauseCallback(((PageStateChecker) context));
        }
        if (context instanceof AdBackgroundChecker) {
            adStateChecker = (AdBackgroundChecker) context;
        }

        screenWidth = CommonUtils.getScreenWidth(this.context);
        screenHeight =ScreenUtils.getScreenHeight(CommonUtils.getActivity(context));
        coverHeight = (int) (screenWidth * 9f / 16f);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        // View.inflate with this view as root returns this view, so ButterKnife binds this class's
        // fields from the inflated children.
        View view = View.inflate(context, com.bokecc.dance.R.layout.item_recommend_ad, this);
        ButterKnife.bind(view);

        // Placeholder description, shown until an ad with its own description replaces it.
        setDesView("广而告之，优秀的平台，优秀的商品，优秀的伙伴，乐舞，不会让你失望！");
    }


    private void bindListeners() {
        // The no-ad label doubles as a retry button: a tap starts a fresh load, with no exposure
        // report on bind, and hides the label.
        mTvNoAd.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                loadAd(false);
                v.setVisibility(GONE);
            }
        });
    }

    /**
     * Resets the row to the ad state, then either shows the no-ad label for an ad error or
     * installs the click handler, binds the data, prepares rotation and schedules the exposure
     * check.
     */
    private void refreshAdView() {
        if (videoModel == null) {
            return;
        }
        ivItemCover.setVisibility(VISIBLE);
        ivmaskbg.setVisibility(VISIBLE);
        tvItemDes.setVisibility(VISIBLE);
        llItemName.setVisibility(VISIBLE);
        mTvNoAd.setVisibility(GONE);
        // Clears the download URL a previous bind stored, so isSameDownload cannot match an
        // earlier model's download on a recycled row.
        tv_action.setTag("");
        if (videoModel.getAd() == null) {
            return;
        }

        // A load error set on the config replaces the content with the no-ad label. No click
        // handler, binding or exposure check follows.
        if (videoModel.getAd().adError != null) {
            mTvNoAd.setVisibility(VISIBLE);
            ivItemCover.setVisibility(GONE);
            ivmaskbg.setVisibility(GONE);
            tvItemDes.setVisibility(GONE);
            llItemName.setVisibility(GONE);
            return;
        }
        AdReporter.bindTouchTracker(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             onAdClick(v);
            }
        });

        bindAdData(videoModel.getAd());
        prepareThirdParams(videoModel);
        // Posting defers the visibility test until after the pending layout, so
        // getLocalVisibleRect measures the row's real position.
        post(new ExposeRunnable(this));
    }

    /**
     * Only for adType "8". It snapshots third_params into third_params_copy, which rotation reads
     * from. The timer starts only for two or more entries; for example, [A] stops at the size
     * check and [A,B] starts it.
     */
    private void prepareThirdParams(TDVideoModel ad) {
        if (!TextUtils.equals("8", adType)) {
            return;
        }
        if (ad.getAd() == null || ad.getAd().third_params == null || ad.getAd().third_params.isEmpty()) {
            return;
        }
        ad.getAd().third_params_copy = new ArrayList<>(ad.getAd().third_params.size());
        ad.getAd().third_params_copy.addAll(ad.getAd().third_params);
        if (ad.getAd().third_params_copy == null || ad.getAd().third_params_copy.size() <= 1) {
            return;
        }
        startWheelTimer(ad.getWheel_time());
    }

    /**
     * The period comes from the model's wheel time in seconds. Unparsable or non-positive values
     * fall back to 20: "15" gives 15 s, while "abc" and "-5" give 20 s. The first tick arrives
     * after one full period.
     */
    private void startWheelTimer(String frame) {
        if (wheelDisposable != null) {
            return;
        }
        int frameInt;
        try {
            frameInt = Integer.parseInt(frame);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            frameInt = 20;
        }
        frameInt = frameInt > 0 ? frameInt : 20;
        // Captured so ticks do nothing once the row is rebound to another ad: the identity test
        // against videoModel.getAd() then fails.
        final AdDataInfo initialAd = videoModel.getAd();
        // The interval runs off the main thread, but ticks are delivered on the main thread
        // because rotation touches views.
        wheelDisposable = Observable.interval(frameInt, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Shifting the count by one makes the first tick move to index 1 instead
                        // of repeating index 0. With three entries, ticks 0,1,2,3 rotate to
                        // indexes 1,2,0,1.
                        aLong += 1;
                        Log.i(TAG, "accept: " + aLong);
                        // 仅当广告未被替换、页面未暂停且可见时才轮换
                        AdDataInfo currentAd = videoModel.getAd();
                        if (initialAd == currentAd &&
                                (pagePauseCallback != null && !pagePauseCallback.isPagePause()) &&
                                isVisibleEnough()) {
                            rotateThirdParams(aLong, currentAd);
                        }
                    }
                });
    }

    /**
     * Drops every loaded third-party ad object first, so neither bindThirdAd nor loadAd's failure
     * check sees a stale one. It then rebuilds third_params as the snapshot rotated to start at
     * index and reloads with reporting enabled.
     */
    private void rotateThirdParams(Long count, AdDataInfo currentAd) {
        videoModel.setTtFeedAd(null);
        videoModel.setAdGDTVideoData(null);
        videoModel.setNativeResponse(null);
        videoModel.setIxdatiaAd(null);
        if (currentAd != null && currentAd.third_params_copy != null && currentAd.third_params_copy.size() > 1) {
            int listSize = currentAd.third_params_copy.size();
            // Example: snapshot [A,B,C] and count 2 give index 2, third_params [C,A,B] and
            // loop_position 3. Count 3 gives index 0, [A,B,C] and loop_position 1.
            int index = count.intValue() % listSize;
            currentAd.third_params = new ArrayList<>();
            currentAd.third_params.addAll(currentAd.third_params_copy.subList(index, listSize));
            currentAd.third_params.addAll(currentAd.third_params_copy.subList(0, index));
            videoModel.loop_position = index + 1;
            loadAd(true);
        }
    }

    /**
     * Ads with ad_source 1 draw straight from the config. Every other value needs a third-party
     * object already loaded into the model; when none matches, nothing is drawn here.
     */
    private void bindAdData(AdDataInfo mAdData) {
        if (mAdData.ad_source == 1) {
            // 系统广告数据
            bindDefaultAd();
        } else {
            bindThirdAd(mAdData, false);
        }
    }

    /**
     * Restores the ad layout, then asks FeedAdLoader for the model's ad. isRetry is forwarded as
     * bindThirdAd's report flag: rotation passes true, the retry tap passes false.
     */
    public void loadAd(boolean isRetry) {
        mTvNoAd.setVisibility(GONE);
        ivItemCover.setVisibility(VISIBLE);
        ivmaskbg.setVisibility(VISIBLE);
        tvItemDes.setVisibility(VISIBLE);
        llItemName.setVisibility(VISIBLE);
        new FeedAdLoader(this.context,videoModel).loadAd(new FeedAdLoader.AdLoadListener() {
            @Override
            public <T> void onLoaded(T t, final AdDataInfo ad) {
                // 异步请求广告需要判断adData 与当前的adData是否相同
                if (videoModel.getAd() == ad) {
                    // The click handler is installed again because a failed or fresh row may not
                    // have one yet.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdClick(v);
                        }
                    });
                    bindThirdAd(ad, isRetry);
                    if(adLoadedCallback != null){
                        adLoadedCallback.onAdLoaded();
                    }
                }
            }

            // An error log is sent for every failure. The no-ad label appears only if the failed
            // ad is still the row's ad and no third-party object of any kind is loaded, so a
            // failure cannot blank an ad already on screen.
            @Override
            public void onFailed(final AdDataInfo ad, AdDataInfo.ADError error) {
                HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<>();
                if (ad != null) {
                    map.put("", ad.appid);
                    map.put("ad_url", ad.ad_page);
                    map.put("ad_source", ad.ad_source);
                }
                if (error != null) {
                    map.put("error_code", error.errorCode);
                    map.put("error_msg", error.errorMsg);
                }
                // Fire-and-forget request: no disposable manager and no response callback.
                ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().adError(map), (SimpleResponseCallback) null);

                if (videoModel.getAd() == ad
                        && videoModel.getIxdatiaAd() == null
                        && videoModel.getTtFeedAd() == null
                        && videoModel.getAdGDTVideoData() == null
                        && videoModel.getNativeResponse() == null
                ) {
                    mTvNoAd.setVisibility(VISIBLE);
                    ivItemCover.setVisibility(GONE);
                    ivmaskbg.setVisibility(GONE);
                    tvItemDes.setVisibility(GONE);
                    llItemName.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 如果没有可绑定的第三方广告数据，返回false。
     */
    public boolean bindThirdAd(AdDataInfo ad, boolean report) {
        //1. 自有广告
        if (ad.current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
            // The branch is chosen by current_third_id, and each one needs its matching object
            // loaded: 100 getIxdatiaAd, 101 NativeUnifiedADData, 103 native response, 105
            // TTNativeAd. For example, id 101 with only a TTNativeAd loaded returns false.
            bindSelfAd(report);
            return true;
        }
        //2.优量汇广告
        if (ad.current_third_id == 101 && videoModel.getAdGDTVideoData() != null) {
            bindGdtAd(report);
            return true;
        }
        //3.百度广告banner
        if (ad.current_third_id == 103 && videoModel.getNativeResponse() != null) {
            bindBaiduAd(report);
            return true;
        }
        //5.bidance广告banner
        if (ad.current_third_id == 105 && videoModel.getTtFeedAd() != null) {
            bindTtAd(report);
            return true;
        }
        return false;
    }


    /**
     * For a download ad (action 2), the URL goes into tv_action's tag, which isSameDownload
     * compares against. The config's ad_url and ad_title are emptied, so stat reports for this
     * source carry no image or title.
     */
    private void bindSelfAd(boolean isReport) {
        if (videoModel.getIxdatiaAd().action == 2) {
            String downloadUrl = "";
            if (videoModel.getIxdatiaAd().appinfo != null && videoModel.getIxdatiaAd().appinfo.android != null) {
                downloadUrl = videoModel.getIxdatiaAd().appinfo.android.download_url;
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                tv_action.setTag(downloadUrl);
            }
        }
        videoModel.getAd().ad_url = "";
        videoModel.getAd().ad_title = "";
        if (isReport) {
            AdReporter.reportExposure(videoModel.getIxdatiaAd());
            reportAdEvent("1");
        }
        // Unlike the pic URL, which comes from the loaded ad, the head URL is read from the config
        // through getHeadUrl. Both get the API host added.
        String headUrl = TextFormatUtils.addApiHost(getHeadUrl());
        bindAdViews(TextFormatUtils.addApiHost(videoModel.getIxdatiaAd().pic_url), videoModel.getIxdatiaAd().title, videoModel.getIxdatiaAd().describe, headUrl);
    }

    /**
     * Draws the config itself. No exposure is sent here: for ad_source 1 it comes from
     * reportAdShown once the row is visible.
     */
    private void bindDefaultAd() {
        if (videoModel.getAd().action == 2) {
            String downloadUrl = "";
            if (videoModel.getAd().appinfo != null && videoModel.getAd().appinfo.android != null) {
                downloadUrl = videoModel.getAd().appinfo.android.download_url;
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                tv_action.setTag(downloadUrl);
            }
        }

        String headUrl = TextFormatUtils.addApiHost(getHeadUrl());
        bindAdViews(TextFormatUtils.addApiHost(videoModel.getAd().pic_url), videoModel.getAd().title, videoModel.getAd().describe, headUrl);
    }

    /**
     * 广点通广告
     */
    private void bindGdtAd(boolean isReport) {
        // The outer try keeps an exception from the ad object, such as get(0) on an empty image
        // list, from escaping the bind; the row is then left partly drawn.
        try {
            String adImageUrl = "";
            // Pattern 3 takes the first image of the list, patterns 1 and 4 take getImgUrl, and
            // any other value leaves the URL empty, so no cover is loaded.
            if (videoModel.getAdGDTVideoData().getAdPatternType() == 3) {
                adImageUrl = videoModel.getAdGDTVideoData().getImgList() == null ? "" : videoModel.getAdGDTVideoData().getImgList().get(0);
            } else if (videoModel.getAdGDTVideoData().getAdPatternType() == 1) {
                adImageUrl = videoModel.getAdGDTVideoData().getImgUrl();
            } else if (videoModel.getAdGDTVideoData().getAdPatternType() == 4) {
                adImageUrl = videoModel.getAdGDTVideoData().getImgUrl();
            }
            // Stored on the config so reportAdEvent and the click stat carry this ad's image and
            // title.
            videoModel.getAd().ad_url = adImageUrl;
            videoModel.getAd().ad_title = videoModel.getAdGDTVideoData().getTitle();
            if (isReport) {
                reportAdEvent("101");
            }
            String headUrl = videoModel.getAdGDTVideoData().getIconUrl();
            if (TextUtils.isEmpty(headUrl)) {
                headUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }
            if (videoModel.getAdGDTVideoData().isAppAd()) {
                tv_action.setText("");
            } else {
                tv_action.setText("");
            }
            bindAdViews(adImageUrl, videoModel.getAdGDTVideoData().getTitle(), videoModel.getAdGDTVideoData().getDesc(), headUrl);
            // The SDK binds to a NativeAdContainer. rlItemContainer is swapped for a container
            // placed at the same child index with the same layout params, so the row's layout does
            // not change.
            try {
                ViewGroup parent = (ViewGroup) rlItemContainer.getParent();
                // a recycled row's item already sits in the container made at its first bind: reused
                NativeAdContainer container = parent instanceof NativeAdContainer ? (NativeAdContainer) parent : new NativeAdContainer(context);
                if (parent != container) {
                    int index = parent.indexOfChild(rlItemContainer);
                    ViewGroup.LayoutParams params = rlItemContainer.getLayoutParams();
                    parent.removeView(rlItemContainer);
                    container.addView(rlItemContainer);
                    parent.addView(container, index, params);
                }
                bindGdtView(videoModel.getAdGDTVideoData(), container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rlItemContainer is the only view registered for clicks, and clicks are reported from
     * onADClicked. The zero-by-zero params are for the ad-logo view the SDK adds to the container.
     */
    private void bindGdtView(final NativeUnifiedADData nativeAd, NativeAdContainer container) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(rlItemContainer);

        FrameLayout.LayoutParams paramsError = new FrameLayout.LayoutParams(0, 0);
        nativeAd.bindAdToView(context, container, paramsError, clickViews);
        nativeAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
            }

            @Override
            public void onADClicked() {
                AdStatLog.resetAndReportAdWithUrl(adType, "101", videoModel.getAd(), videoModel.position, AdStatLog.getGdtAdImageUrl(nativeAd), AdStatLog.getGdtAdTitle(nativeAd));
            }

            @Override
            public void onADError(AdError error) {
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }


    /**
     * 百度广告banner
     */
    private void bindBaiduAd(boolean isReport) {
        // Exposure goes to the native response on every bind, whatever isReport is, and before the
        // try. reportAdShown calls it again when the row is found visible.
        videoModel.getNativeResponse().reportExposure(this);
        try {
            String adImageUrl = videoModel.getNativeResponse().getImageUrl();
            videoModel.getAd().ad_url = adImageUrl;
            videoModel.getAd().ad_title = videoModel.getNativeResponse().getTitle();
            if (isReport) {
                reportAdEvent("103");
            }
            String headUrl = videoModel.getNativeResponse().getIconUrl();
            if (TextUtils.isEmpty(headUrl)) {
                headUrl = getHeadUrl();
            }
            if (videoModel.getNativeResponse().isDownloadApp()) {
                tv_action.setText("");
            } else {
                tv_action.setText("");
            }
            // Label 103 selects the logo_ad_bd badge.
            bindAdViewsWithLabel(adImageUrl, videoModel.getNativeResponse().getDescription(), videoModel.getNativeResponse().getTitle(), headUrl, 103);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 字节广告
     */
    private void bindTtAd(boolean isReport) {
        // A cover image is only taken for image modes 3 and 16, and only if the first image exists
        // and is valid; other modes leave it empty and no cover loads.
        try {
            String image = "";
            if (videoModel.getTtFeedAd().getImageMode() == 3
                    || videoModel.getTtFeedAd().getImageMode() == 16) {
                List<TTImage> images = videoModel.getTtFeedAd().getImageList();
                if (images != null && !images.isEmpty()) {
                    TTImage tImage = images.get(0);
                    if (tImage != null && tImage.isValid()) {
                        image = tImage.getImageUrl();
                    }
                }
            }

            if (videoModel.getTtFeedAd().getInteractionType() == 4) {
                tv_action.setText("");
            } else {
                tv_action.setText("");
            }
            videoModel.getAd().ad_url = image;
            videoModel.getAd().ad_title = videoModel.getTtFeedAd().getTitle();
            if (isReport) {
                reportAdEvent("105");
            }

            // The ad's icon is used if valid. Otherwise getHeadUrl falls back to the config's app
            // icon or head_url.
            TTImage icon = videoModel.getTtFeedAd().getIcon();
            String headUrl = "";
            if (icon != null && icon.isValid()) {
                String iconUrl = icon.getImageUrl();
                headUrl = iconUrl;
            }
            if (TextUtils.isEmpty(headUrl)) {
                headUrl = getHeadUrl();
            }
            bindAdViewsWithLabel(image, videoModel.getTtFeedAd().getTitle(), videoModel.getTtFeedAd().getDescription(), headUrl, 105);
            // Interaction is registered after the views are filled, on the whole row.
            bindTtInteraction(videoModel.getTtFeedAd());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is both the click view and the creative view, and both callbacks send the same
     * source-105 click stat. For interaction type 4, the SDK receives the Activity for app
     * downloads, but only when the context is one.
     */
    private void bindTtInteraction(final TTNativeAd ttFeedAd) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(this);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(this);
        ttFeedAd.registerViewForInteraction(this, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (null != ad) {
                    AdStatLog.resetAndReportAdWithUrl(adType, "105", videoModel.getAd(), videoModel.position, AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(ad));
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (null != ad) {
                    AdStatLog.resetAndReportAdWithUrl(adType, "105", videoModel.getAd(), videoModel.position, AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(ad));
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {

            }
        });
        int interactionType = ttFeedAd.getInteractionType();
        switch (interactionType) {
            case 4:
                if (context instanceof Activity) {
                    ttFeedAd.setActivityForDownloadApp((Activity) context);
                }
                break;
            case 2:
            default:
                break;
        }
    }

    /**
     * At each idle state it re-checks visibility. A visible ad is reported only if the registry
     * lacks it, then added. A hidden ad is removed, so scrolling back reports it again. Example:
     * idle and visible reports; idle and still visible stays silent; off screen removes; back on
     * screen reports.
     */
    private class AdScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && videoModel != null && videoModel.getAd() != null) {
                if (isVisibleEnough()) {
                    if (!AdDataRegistry.getInstance().contains(videoModel.getAd())) {
                        reportAdShown();
                    }
                    AdDataRegistry.getInstance().add(videoModel.getAd());
                } else {
                    AdDataRegistry.getInstance().remove(videoModel.getAd());
                }
            }
        }
    }

    /**
     * 需要根据visibleRect 来判断是否曝光 上报
     */
    private void exposeAd() {
        // Runs from the posted runnable after a bind. It reports without checking the registry,
        // then adds the ad so the next idle scroll does not report it a second time.
        if (videoModel == null || videoModel.getAd() == null) return;
        if (isVisibleEnough()) {
            reportAdShown();
            AdDataRegistry.getInstance().add(videoModel.getAd());
        }
    }

    /**
     * ad_source 1 wins first. Otherwise current_third_id must match a loaded object; when none
     * does, nothing is reported.
     */
    private void reportAdShown() {
        AdDataInfo adModel = videoModel.getAd();
        if (adModel.ad_source == 1) {
            AdReporter.reportExposure(adModel);
            reportAdEvent("1");
            return;
        }
        //1、自有广告
        if (adModel.current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
            AdReporter.reportExposure(videoModel.getIxdatiaAd());
            reportAdEvent("1");
            return;
        }
        //2、优量汇广告
        if (adModel.current_third_id == 101 && videoModel.getAdGDTVideoData() != null) {
            reportAdEvent("101");
            return;
        }
        //3、百度
        if (adModel.current_third_id == 103 && videoModel.getNativeResponse() != null) {
            videoModel.getNativeResponse().reportExposure(this);
            reportAdEvent("103");
            return;
        }

        //5、BiDance广告
        if (adModel.current_third_id == 105 && videoModel.getTtFeedAd() != null) {
            reportAdEvent("105");
        }
    }

    private void reportAdEvent(String adSource) {
        // Events are dropped entirely while the ad background flag is set.
        if (adStateChecker != null && adStateChecker.isAdBackGround()) {
            return;
        }
        // adType is required: null and empty strings both throw here.
        if (TextUtils.isEmpty(adType)) {
            throw new NullPointerException("ADType can not be null !!!");
        }

        // wheel_position is sent only while rotation applies (two or more third_params); otherwise
        // it is empty. An unset loop_position of 0 is stored and sent as 1.
        String wheel_position = "";
        if (hasThirdParams()) {
            // 轮询广告如果 wheel position 设定为0  默认当做1
            if (videoModel.loop_position == 0) {
                videoModel.loop_position = 1;
            }
            wheel_position = videoModel.loop_position + "";
        }

        final String finalWheel_position = wheel_position;
        AdDataInfo rpAd = videoModel.getAd();
        // For id 100 with an own ad loaded, the loaded object is reported instead of the config.
        // The image URL and title still come from the config, as filled by the bind methods.
        if (videoModel.getAd().current_third_id == 100 && videoModel.getIxdatiaAd() != null)  {
            rpAd = videoModel.getIxdatiaAd();
        }
        AdStatLog.reportAdWithUrlExtras(adType, adSource, rpAd, videoModel.position,
                videoModel.getAd().ad_url, videoModel.getAd().ad_title, new HashMap<String, String>() {{
                    put("wheel_position", finalWheel_position);
                }});

    }

    /**
     * Label 0 clears the badge.
     */
    private void bindAdViews(String adImageUrl, String adTitle, String adDes, String headUrl) {
        bindAdViewsWithLabel(adImageUrl, adTitle, adDes, headUrl, 0);
    }

    /**
     * Empty values leave the matching view untouched, so it keeps what it showed before. The cover
     * is decoded at imageWidth by imageHeight.
     */
    private void bindAdViewsWithLabel(String adImageUrl, String adTitle, String adDes, String headUrl, int label) {
        if (!TextUtils.isEmpty(adImageUrl)) {
            GlideUtils.displayUrlSizedOnly(adImageUrl, ivItemCover, (int) imageWidth, (int) imageHeight);
        }
        if (!TextUtils.isEmpty(adDes)) {
            tvItemDes.setVisibility(View.VISIBLE);
            setDesView(adDes);
        }
        if (!TextUtils.isEmpty(adTitle)) {
            tvItemTitle.setText(adTitle);
        }
        if (ivLabel != null) {
            if (label == 103) {
                ivLabel.setImageResource(com.bokecc.dance.R.drawable.logo_ad_bd);
            } else if (label == 105) {
                ivLabel.setImageResource(com.bokecc.dance.R.drawable.logo_ad_tt);
            } else {
                ivLabel.setImageResource(0);
            }
        }
    }

    private void setDesView(String des) {
        tvItemDes.setText(des);
    }

    /**
     * 获取头像Url地址
     */
    private String getHeadUrl() {
        // Priority: the config's Android app icon, then head_url, then an empty string. It always
        // reads the config, never a loaded third-party object.
        String headUrl = "";
        if (videoModel.getAd().appinfo != null && videoModel.getAd().appinfo.android != null
                && !TextUtils.isEmpty(videoModel.getAd().appinfo.android.icon)) {
            headUrl = videoModel.getAd().appinfo.android.icon;
        } else if (!TextUtils.isEmpty(videoModel.getAd().head_url)) {
            headUrl = videoModel.getAd().head_url;
        }
        return headUrl;
    }

    private void onAdClick(View v) {
        // Flow: a loaded ad with third_id 101 or 103 is reported (103 also forwarded to the SDK)
        // and the method returns. Otherwise the own ad or the config is reported and its action
        // decides: 0 opens target_url in the web view, 3 tries open_url, and anything else is
        // treated as an app to launch or download.
        if (videoModel == null) return;
        if (videoModel.getAd() == null) {
            return;
        }

        // This dispatch tests third_id, while binding and exposure test current_third_id.
        if (videoModel.getAd().ad_source != 1) {
            // 1、优量汇广告
            if (videoModel.getAd().third_id == 101 && videoModel.getAdGDTVideoData() != null) {
                AdStatLog.resetAndReportAdWithUrl(adType, "101", videoModel.getAd(), videoModel.position, AdStatLog.getGdtAdImageUrl(videoModel.getAdGDTVideoData()), AdStatLog.getGdtAdTitle(videoModel.getAdGDTVideoData()));
                return;
            }
            //2、百度广告
            if (videoModel.getAd().third_id == 103 && videoModel.getNativeResponse() != null) {
                videoModel.getNativeResponse().handleClick(v);
                AdStatLog.resetAndReportAdWithUrl(adType, "103", videoModel.getAd(), videoModel.position, AdStatLog.getSkyDexAdImageUrl(videoModel.getNativeResponse()), AdStatLog.getSkyDexAdTitle(videoModel.getNativeResponse()));
                return;
            }
        }
        final AdDataInfo adDataInfo;
        //对接自有广告
        if (videoModel.getAd().current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
            adDataInfo = videoModel.getIxdatiaAd();
            AdReporter.reportClick(videoModel.getIxdatiaAd(), "");
        } else {
            adDataInfo = videoModel.getAd();
            AdReporter.reportClick(videoModel.getAd(), "");
        }

        // Sent for every click that reaches this point, with source "1" and the config as the ad.
        AdStatLog.resetAndReportAd(adType, "1", videoModel.getAd(), videoModel.position);
        // 判断是广告还是APP下载
        if (adDataInfo.action == 0) {
            // AD
            if (!TextUtils.isEmpty(adDataInfo.target_url)) {
                IntentUtils.openWebViewWithTitle(CommonUtils.getActivity(context), "", adDataInfo.target_url, "");
            }
        } else if (adDataInfo.action == 3) {
            if (!TextUtils.isEmpty(adDataInfo.open_url)) {
                try {
                    // ACTION_VIEW on the deep link. If no activity can handle it, startActivity
                    // throws and target_url opens in the web view instead.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(adDataInfo.open_url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonUtils.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(adDataInfo.target_url)) {
                        IntentUtils.openWebViewWithTitle(CommonUtils.getActivity(context), "", adDataInfo.target_url, "");
                    }
                }
            } else {
                if (!TextUtils.isEmpty(adDataInfo.target_url)) {
                    IntentUtils.openWebViewWithTitle(CommonUtils.getActivity(context), "", adDataInfo.target_url, "");
                }
            }
        } else {

            boolean isAllow4G = false;
            // APP
            String downloadUrl = "";
            String packageName = "";
            String appName = "";
            if (adDataInfo.appinfo != null && adDataInfo.appinfo.android != null) {
                downloadUrl = adDataInfo.appinfo.android.download_url;
                packageName = adDataInfo.appinfo.android.package_name;
                isAllow4G = adDataInfo.appinfo.android.isAllow4G;
                appName = adDataInfo.appinfo.android.app_name;
            }
            // An installed app is launched rather than downloaded.
            if (!TextUtils.isEmpty(packageName) && CommonUtils.isAppInstalled(context, packageName)) {
                CommonUtils.launchApp(context, packageName);
            } else {
                // Without a download URL the click ends here, after the click reports were sent.
                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }
                // No network shows a toast. Wi-Fi, or an ad allowing mobile data, downloads at
                // once. Otherwise a confirm dialog asks first.
                if (!NetWorkHelper.isNetworkConnected(context)) {
                    ToastUtil.getInstance().showToast5("");
                } else if (NetWorkHelper.isWifiConnected(context) || isAllow4G) {
                    downloadApp(downloadUrl, appName, v);
                } else {
                    final String finalDownloadUrl = downloadUrl;
                    final String finalAppName = appName;
                    DialogFactory.createGeneralDialogFromRes(CommonUtils.getActivity(context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // appinfo.android is non-null here because a non-empty download URL
                            // came from it. Setting isAllow4G makes later clicks on this ad skip
                            // the dialog.
                            adDataInfo.appinfo.android.isAllow4G = true;
                            downloadApp(finalDownloadUrl, finalAppName, v);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, com.bokecc.dance.R.string.only_wifi_title, com.bokecc.dance.R.string.only_wifi_download, com.bokecc.dance.R.string.only_wifi_ok, com.bokecc.dance.R.string.only_wifi_cancel);
                }
            }
        }
    }

    /**
     * Picks the same ad object as onAdClick. Status 4 with a saved file path installs that file
     * instead of downloading again. Otherwise the APK goes to storageDir + "addownload/".
     */
    private void downloadApp(final String url, String appName, View v) {
        final AdDataInfo adDataInfo;
        //对接自有广告
        if (videoModel.getAd().current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
            adDataInfo = videoModel.getIxdatiaAd();
        } else {
            adDataInfo = videoModel.getAd();
        }

        final String downStorDir = DeviceInfo.storageDir + "addownload/";
        int status = 0;
        String filePathTemp = "";
        if (adDataInfo.appinfo != null && adDataInfo.appinfo.android != null) {
            status = adDataInfo.appinfo.android.status;
            filePathTemp = adDataInfo.appinfo.android.filePath;
        }
        if (status == 4) {
            if (!TextUtils.isEmpty(filePathTemp)) {
                IntentUtils.checkAndInstallApk(filePathTemp);
            }
        } else {
            FileDownloadStarter.startDownload(context, url, downStorDir, appName, new DownloadListener2() {
                @Override
                public void start(String url) {

                }

                @Override
                public void progress(String url, int progress) {
                    // Progress is written only while the row still shows this download.
                    if (!isSameDownload(url)) return;
                    adDataInfo.progress = progress;
                }

                @Override
                public void finish(String url, String downStorDir, String newName) {
                    // The path is saved and installation starts for any finished download. The
                    // status is set to 4 only if the row still shows it, so the next click on that
                    // ad installs the saved file.
                    filePath = downStorDir + newName;
                    adDataInfo.appinfo.android.filePath = filePath;
                    IntentUtils.checkAndInstallApk(filePath);
                    if (!isSameDownload(url)) return;
                    adDataInfo.appinfo.android.status = 4;
                }

                @Override
                public void error(String msg) {
                    // A non-empty error message is handed to the breakpoint download to resume; an
                    // empty one ends the attempt.
                    if (!TextUtils.isEmpty(msg)) {
                        FileDownloadStarter.startBreakpointDownload(context, msg);
                    }
                }
            });
        }
    }

    /**
     * True only when the row's current ad is a download ad (action 2) and its download URL equals
     * both url and tv_action's tag, which the bind methods set. After a rebind to another ad,
     * callbacks for the old download stop matching.
     */
    private boolean isSameDownload(String url) {
        //对接自有广告
        if (videoModel != null && videoModel.getAd() != null) {
            final AdDataInfo adDataInfo;
            if (videoModel.getAd().current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
                adDataInfo = videoModel.getIxdatiaAd();
            } else {
                adDataInfo = videoModel.getAd();
            }
            return adDataInfo.action == 2
                    && adDataInfo.appinfo != null
                    && adDataInfo.appinfo.android != null
                    && !TextUtils.isEmpty(adDataInfo.appinfo.android.download_url)
                    && TextUtils.equals(url, adDataInfo.appinfo.android.download_url)
                    && TextUtils.equals(url, (String) tv_action.getTag());
        }
        return false;
    }

    /**
     * Replaces the model and rebinds immediately, so adType should already be set.
     */
    public void setVideoinfo(TDVideoModel adResModel) {
        this.videoModel = adResModel;
        refreshAdView();
    }

    /**
     * Keeps 16:9. For example, 720 gives a height of 405. The new size applies from the next cover
     * load.
     */
    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageWidth * 0.5625f;
    }

    public void setADType(String adType) {
        this.adType = adType;
    }

    public void setPagePauseCallback(PageStateChecker pagePauseCallback) {
        this.pagePauseCallback = pagePauseCallback;
    }

    /**
     * 判断广告是否可见。
     *
     * @return 可见为true，反之false
     */
    private boolean isVisibleEnough() {
        if (isCoveredByPortrait()) return false;

        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        if (rect.bottom < 0 && rect.top < 0) {
            return false;
        }
        return (rect.bottom - rect.top) > 0;
    }


    /**
     * Applies only while the page reports a portrait video. The row is uncovered only if it has a
     * global visible rect whose bottom reaches coverHeight and whose top is at most screenHeight.
     * Example: with coverHeight 607, a rect ending at 500 counts as covered.
     */
    private boolean isCoveredByPortrait() {
        if (pagePauseCallback != null && pagePauseCallback.isPortraitVideo()) {
            Rect rect = new Rect();
            if (getGlobalVisibleRect(rect) && rect.bottom >= coverHeight && rect.top <= screenHeight && screenHeight - rect.top >= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean hasThirdParams() {
        // Two or more entries mean rotation applies. This drives wheel_position in reports and the
        // timer restart on attach.
        return videoModel != null && videoModel.getAd() != null && videoModel.getAd().third_params != null && videoModel.getAd().third_params.size() > 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing and nulling the timer lets startWheelTimer run again after reattach. Removing
        // the ad from the registry makes the next visible idle report it again.
        super.onDetachedFromWindow();
        if (wheelDisposable != null) {
            wheelDisposable.dispose();
            wheelDisposable = null;
        }
        unregisterScrollListener();
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts rotation for a rotating ad, then hooks the scroll listener.
        super.onAttachedToWindow();
        if (hasThirdParams()) {
            startWheelTimer(videoModel.getWheel_time());
        }
        registerScrollListener();
    }

    private void registerScrollListener() {
        // Only a direct RecyclerView parent is hooked, which holds when this view is the holder's
        // itemView.
        if (getParent() instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) getParent();
            if (scrollListener == null) {
                scrollListener = new AdScrollListener();
            }
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void unregisterScrollListener() {
        if (getParent() instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) getParent();
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }
        // Runs even when the parent is not a RecyclerView, so a detached ad is always forgotten by
        // the registry.
        if (videoModel != null) {
            AdDataRegistry.getInstance().remove(videoModel.getAd());
        }
    }

    /**
     * The weak reference keeps a queued exposure check from holding a discarded view; run skips
     * when the view is gone.
     */
    private static class ExposeRunnable implements Runnable {
        private WeakReference<AdFeedRowView> viewRef;

        ExposeRunnable(AdFeedRowView adFeedRowView) {
            viewRef = new WeakReference<>(adFeedRowView);
        }

        @Override
        public void run() {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().exposeAd();
            }
        }
    }

    /**
     * Plain holder; the row is its itemView.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder{

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The root of item_feed_row_ad must be an AdFeedRowView, because bindViewHolder casts itemView
     * to it.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent){
        return new AdViewHolder(LayoutInflater
                .from(parent.getContext()).
                inflate(com.bokecc.dance.R.layout.item_feed_row_ad, parent, false));
    }

    public static void bindViewHolder(RecyclerView.ViewHolder holder,TDVideoModel model,String type,float imageWidth){
        // adType is set before the model because setVideoinfo binds at once and prepareThirdParams
        // reads adType then.
        AdFeedRowView adView = (AdFeedRowView) holder.itemView;
        adView.setADType(type);
        adView.setVideoinfo(model);
        adView.setImageWidth(imageWidth);
    }

    /**
     * Only called after a successful asynchronous load in loadAd, not for ads drawn synchronously
     * by refreshAdView.
     */
    public void setAdLoadedCallBack(AdLoadedCallback adLoadedCallback) {
        this.adLoadedCallback = adLoadedCallback;
    }

    public interface AdLoadedCallback {
        void onAdLoaded();
    }
}
