/*
 * Shows a full-screen splash ad built from an AdDataInfo, runs a five-second skip countdown, and
 * leaves through goToMain when the countdown finishes, when the user skips, or when the user
 * clicks the ad. The static show() creates the fragment, stores the ad, listener and fromSplash
 * flag, and swaps it into a container. onCreateView then binds the views, loads the image, records
 * loading and exposure, and starts the timer. The countDownTimer field is shared by the timer
 * callbacks, both click handlers, onPause and onResume, and it is nulled whenever it is cancelled
 * so stale callbacks do nothing. An ad click branches on adInfo.action into a web page, a deeplink
 * with a web fallback, or an app launch or APK download.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.click.AdMacroReporter;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.manager.AdDeeplinkTracker;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.serverlog.AdStatLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.HashMap;

public class SplashNativeAdFragment extends Fragment {

    /**
     * Host activity captured in onAttach. It is used for cache lookups, macro reporting and
     * deeplink tracking, while navigation calls use getActivity() instead.
     */
    private Activity activity;
    @BindView(com.ixdatia.fitness.R.id.iv_ad)
    ImageView mIvAd;
    @BindView(R.id.tv_to_index)
    TextView mTvToHome;
    @BindView(R.id.tv_ad_logo)
    TextView mAdLogo;
    @BindView(R.id.ad_root)
    RelativeLayout mAdRoot;

    /**
     * 广告的化数据
     */
    private AdDataInfo adInfo;
    /**
     * 跳过倒计时
     */
    private CountDownTimer countDownTimer;
    /**
     * 屏幕的宽
     */
    private int screenWidth;
    /**
     * 屏幕的高
     */
    private int screenHeight;
    /**
     * 界面暂停时，当前进度
     */
    private int currentTime;
    /**
     * Attach moment in epoch milliseconds, passed with the ad into the AdLoadingModel record
     * created in initView.
     */
    private long attachTime = 0;

    /**
     * When true, goToMain does not start MainActivity and only notifies adCloseListener. Only
     * show() sets it.
     */
    private boolean fromSplash;

    /**
     * 广告关闭的回调
     */
    public interface AdCloseListener {
        void onClose();
    }

    /**
     * Notified from goToMain and after an ad click. It may be null, and both call sites check for
     * that.
     */
    private AdCloseListener adCloseListener;

    /**
     * Must be called before the view is created, because initView reads adInfo once and goes
     * straight to main when it is null.
     */
    public void setAdInfo(AdDataInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.attachTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ad, container, false);
        initView(view);
        return view;
    }

    public void setAdCloseListener(AdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    /**
     * Keeps the ad, listener and flag in fields rather than in fragment arguments, then replaces
     * whatever is in containerId under the tag "SplashNativeAdFragment". commitAllowingStateLoss
     * lets the transaction commit even after the activity has saved its state, but that saved
     * state will not include this change.
     */
    public static SplashNativeAdFragment show(FragmentActivity activity, boolean fromSplash, int containerId, AdDataInfo adInfo, AdCloseListener adCloseListener) {
        SplashNativeAdFragment fragment = SplashNativeAdFragment.newInstance();
        fragment.setAdCloseListener(adCloseListener);
        fragment.setAdInfo(adInfo);
        fragment.fromSplash = fromSplash;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, "SplashNativeAdFragment");
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static SplashNativeAdFragment newInstance() {
        return new SplashNativeAdFragment();
    }

    /**
     * Binds views, then either shows the ad or exits at once when adInfo is null. The try block
     * covers only the display work, so a failure there is printed and the skip and image click
     * listeners are still attached below.
     */
    private void initView(View view) {
        ButterKnife.bind(this, view);
        try {
            screenWidth = ScreenUtils.getScreenWidth(getActivity());
            screenHeight = ScreenUtils.getScreenHeight((Context) getActivity());
            if (adInfo != null) {
                mTvToHome.setVisibility(View.VISIBLE);
                mAdRoot.setVisibility(View.VISIBLE);
                preloadPics();
                // If the full image URL is already cached, the cached copy is decoded from disk;
                // otherwise the image is fetched from the network. Both paths request a bitmap
                // sized to the screen and show the ad logo only once the bitmap is ready.
                if (FileUtils2.isCacheExists(activity, TextFormatUtils.addApiHost(adInfo.pic_url))) {
                    AppLogger.info("SplashNativeAdFragment", "");
                    GlideUtils.loadFileBitmap(FileUtils2.getCacheFile(activity, TextFormatUtils.addApiHost(adInfo.pic_url)), new ImageRequestBuilder.ImageLoadCallback() {
                        @Override
                        public void onResourceReady(Bitmap resource) {
                            mIvAd.setImageBitmap(resource);
                            mAdLogo.setVisibility(View.VISIBLE);
                        }
                    }, screenWidth, screenHeight);
                } else {
                    AppLogger.info("SplashNativeAdFragment", "");
                    GlideUtils.loadUrlBitmapSized(TextFormatUtils.addApiHost(adInfo.pic_url), new ImageRequestBuilder.ImageLoadCallback() {
                        @Override
                        public void onResourceReady(Bitmap resource) {
                            mIvAd.setImageBitmap(resource);
                            mAdLogo.setVisibility(View.VISIBLE);
                        }
                    }, screenWidth, screenHeight);
                }
                // These steps run once per view creation: the loading record, a 5000 ms countdown,
                // and the exposure reports.
                AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, attachTime));
                startCountDown(5000);
                AdReporter.reportExposure(adInfo);
                AdStatLog.reportAd("", "", adInfo, null);
            } else {
                goToMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skip cancels and nulls the timer before leaving, so onFinish cannot call goToMain a
        // second time.
        mTvToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                StatUtils.countEvent(getActivity(), "EVENT_AD_SPLASH_SKIP");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                goToMain();
            }
        });


        AdReporter.bindTouchTracker(mIvAd);
        mIvAd.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Clicks are ignored when there is no ad, or when action is 0 with no target URL,
                // since that branch would open nothing. The timer keeps running in both cases.
                if (adInfo == null) {
                    return;
                }
                if (adInfo.action == 0 && TextUtils.isEmpty(adInfo.target_url)) {
                    return;
                }

                // 只要点击就取消倒计时
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                handleAdClick();
                if (adCloseListener != null) {
                    adCloseListener.onClose();
                }
            }
        });
    }

    /**
     * Ticks every 500 ms and shows whole seconds rounded up: 4999 ms left gives 4999/1000+1 = 5,
     * and 3999 gives 4. Each tick stores the remaining milliseconds in currentTime so onResume can
     * restart from there; onFinish leaves through goToMain.
     */
    private void startCountDown(int millisInFuture) {
        countDownTimer = new CountDownTimer(millisInFuture, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ignores callbacks delivered after cancelCountDown or a click has set the field
                // to null.
                if (countDownTimer == null) {
                    return;
                }
                int tick = (int) (millisUntilFinished / 1000) + 1;
                Log.d("guide_tick", "tick = " + tick);
                mTvToHome.setText(tick + "");
                currentTime = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                Log.d("guide_tick", "tick = 0");
                if (countDownTimer == null) {
                    return;
                }
                goToMain();
            }
        };
        countDownTimer.start();
    }

    /**
     * Marks the ad shown and reports the click first, then dispatches on action. A value of 0
     * opens target_url in a web view, 3 tries open_url as a deeplink, and any other value launches
     * or downloads the advertised app.
     */
    private void handleAdClick() {
        AdLoadingMonitor.getInstance().markAdShown();
        AdReporter.reportClick(adInfo, "");
        AdStatLog.resetAndReportAd("5", "1", adInfo, null);
        // Extra click monitoring runs only when local_industry is 16 and at least one monitor URL
        // exists. Only the first URL is passed to reportWithMacros.
        if (adInfo.local_industry == 16 && adInfo.monitor_click_url != null && adInfo.monitor_click_url.size() > 0) {
            AdMacroReporter.reportWithMacros(activity, adInfo.monitor_click_url.get(0));
        }
        if (adInfo.action == 0) {
            if (!TextUtils.isEmpty(adInfo.target_url)) {
                IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                    {
                        put("", adInfo.ixdatia_ua ? "1" : "2");
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        put("KEY_PARAM_IS_FROM_SPLASH", true);
                    }
                });
            }
        } else if (adInfo.action == 3) {
            if (!TextUtils.isEmpty(adInfo.open_url)) {
                // 如果应用已经安装了 ，就直接跳转到应用中
                try {
                    AdDeeplinkTracker.trackDeeplink(activity, adInfo);
                    goToMain();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.open_url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    AdDeeplinkTracker.trackDeeplinkInvokeSuccess(activity, adInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdDeeplinkTracker.trackDeeplinkInvokeFailed(activity, adInfo);
                    if (!TextUtils.isEmpty(adInfo.target_url)) {
                        IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                            {
                                put("", adInfo.ixdatia_ua ? "1" : "2");
                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                put("KEY_PARAM_IS_FROM_SPLASH", true);
                            }
                        });
                    }
                }
            } else {
                // Without open_url, the click falls back to target_url.
                if (!TextUtils.isEmpty(adInfo.target_url)) {
                    IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                        {
                            put("", adInfo.ixdatia_ua ? "1" : "2");
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                            put("KEY_PARAM_IS_FROM_SPLASH", true);
                        }
                    });
                }
            }
        } else {
            // The download URL, package, name and mobile-data flag come from appinfo.android. When
            // that is missing, all of them stay empty and the method returns at the empty-URL
            // check below.
            String url = "", from = "", name = "";
            boolean isAllow4G = false;
            if (adInfo.appinfo == null || adInfo.appinfo.android == null) {
                from = "";
            } else {
                url = adInfo.appinfo.android.download_url;
                from = adInfo.appinfo.android.package_name;
                isAllow4G = adInfo.appinfo.android.isAllow4G;
                name = adInfo.appinfo.android.app_name;
            }
            // An installed app is launched instead of downloaded, after leaving the splash.
            if (!TextUtils.isEmpty(from) && CommonUtils.isAppInstalled(getActivity(), from)) {
                goToMain();
                CommonUtils.launchApp(getActivity(), from);
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Without a network, a toast is shown and nothing is started.
            if (!NetWorkHelper.isNetworkAvailable((Context) getActivity())) {
                ToastUtil.getInstance().showToast5("");
                return;
            }
            // On a non-Wi-Fi connection without isAllow4G, a dialog asks first. Confirming sets
            // isAllow4G on this ad's appinfo and then downloads; cancelling only logs the dialog
            // event.
            if (!NetWorkHelper.isWifi(getActivity()) && !isAllow4G) {
                // Copies the values into effectively final locals for use inside the anonymous
                // listener.
                String finalUrl = url;
                String finalFrom = from;
                String finalName = name;
                DialogFactory.createGeneralDialogFromRes(com.bokecc.basic.utils.CommonUtils.getActivity((Context) getActivity()), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        adInfo.appinfo.android.isAllow4G = true;
                        startDownload(finalUrl, finalFrom, finalName, adInfo);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, R.string.only_wifi_title, R.string.only_wifi_download, R.string.only_wifi_ok, R.string.only_wifi_cancel);
            } else {
                startDownload(url, from, name, adInfo);
            }
        }
    }

    /**
     * Leaves the splash first, then hands the APK data and its five report URL lists (download
     * begin and end, install begin and end, app open) to the ad download service.
     */
    private void startDownload(String downloadUrl, String pkgName, String appName, AdDataInfo adDataInfo) {
        goToMain();

        DownloadApkData downloadApkData = new DownloadApkData(downloadUrl, pkgName, appName);
        DownloadReport downloadReport = new DownloadReport();
        downloadReport.setDownloadBeginUrls(adDataInfo.begin_download_url);
        downloadReport.setDownloadEndUrls(adDataInfo.end_download_url);
        downloadReport.setInstallBeginUrls(adDataInfo.begin_install_url);
        downloadReport.setInstallEndUrls(adDataInfo.install_url);
        downloadReport.setOpenAppUrls(adDataInfo.open_app_url);
        downloadApkData.setDownloadReport(downloadReport);
        AppComponents.getAd().startDownloadService(downloadApkData);
    }

    /**
     * computeDurations runs even when the fragment is detached; everything after it is skipped
     * when there is no activity. MainActivity is started with the current user id only when
     * fromSplash is false, and then the listener, if set, is notified.
     */
    private void goToMain() {
        AdLoadingMonitor.getInstance().computeDurations();
        if (null == getActivity()) {
            return;
        }
        if (!fromSplash) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("uid", AccountUtils.getUserId());
            startActivity(intent);
        }
        if (adCloseListener != null) {
            adCloseListener.onClose();
        }
    }

    /**
     * Calling this again does nothing, because the field is nulled on the first call.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Pausing stops the timer, while currentTime keeps the last remaining time for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelCountDown();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
        super.onResume();
        // Restarts from the remaining time recorded by the last tick. A value of 0 means no tick
        // has been recorded yet, so no new timer is started.
        if (currentTime != 0) {
            Log.i("guide_tick", "mCurrentTime = " + currentTime);
            startCountDown(currentTime);
        }
    }

    /**
     * Passes each entry of adInfo.pics to the file cache. Does nothing when the list is null or
     * empty.
     */
    public void preloadPics() {
        if (adInfo != null && adInfo.pics != null && !adInfo.pics.isEmpty()) {
            int size = adInfo.pics.size();
            for (int i = 0; i < size; i++) {
                FileUtils2.saveImageToCache(activity, adInfo.pics.get(i));
            }
        }
    }

    /**
     * The remaining overrides call super and forward lifecycle events to the analytics auto-track
     * helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
