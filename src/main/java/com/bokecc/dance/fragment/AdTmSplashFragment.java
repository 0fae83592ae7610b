/*
 * Shows a TM SDK opening-screen ad inside a splash container, then sends the user on to
 * MainActivity or reports failure through SplashCallback. showSplash packs the AdDataInfo and
 * isFront flag into the arguments. onCreateView then starts the load: requestAd fetches ads on an
 * io thread and picks one at random, and showAd fills the icon and titles and starts a five-second
 * countdown. Timeouts from AdTimeOutViewModel guard both the whole splash and the ad load. Skip,
 * countdown end, timeouts and some clicks all go through goToMain, which hasJumped limits to a
 * single run. Ad clicks report to the SDK and stats, then open a web page, launch an installed app
 * or download an APK.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.download.file.DownloadListener2;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.serverlog.AdStatLog;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.tmsdk.module.ad.AdConfig;
import com.tmsdk.module.ad.StyleAdEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

// 启动界面
public class AdTmSplashFragment extends Fragment {

    /**
     * Set by showSplash through setCallback. It gets onFinished when goToMain leaves the splash,
     * and onFailed when no ad can be loaded or shown.
     */
    private SplashCallback callback;
    /**
     * Filled by showSplash before attach and again in onAttach. It is the handle for timeouts,
     * dialogs and downloads, including after goToMain has run.
     */
    private Activity activity;
    /**
     * The mobile-data confirmation dialog. Its buttons clear this reference, and goToMain cancels
     * it if it is still open.
     */
    private GeneralDialog dialog = null;
    /**
     * When true, goToMain skips starting MainActivity and only notifies the callback.
     */
    private boolean isFront;
    /**
     * Guard that lets the body of goToMain run at most once. Skip, countdown end, both timeouts,
     * permission denial and ad clicks can all call it.
     */
    private boolean hasJumped = false;
    private RelativeLayout adsLayout;
    private ImageView adIcon;
    private ImageView adButton;
    private TextView skipText;
    private TextView titleText;
    private TextView subTitleText;

    /**
     * Taken from the "activeModel" argument and stays null if that argument is absent. Its pid,
     * appinfo and progress are read or written by the reporting and download code.
     */
    private AdDataInfo adInfo;

    /**
     * Set in onStop. The next onResume then leaves for the main page instead of resuming the
     * countdown.
     */
    private boolean isStopped;
    private com.tmsdk.module.ad.AdManager adManager; // TMSDK广告对象
    /**
     * The ad currently displayed. It stays null until showAd accepts an ad, so earlier clicks do
     * nothing beyond marking the ad shown.
     */
    private StyleAdEntity adEntity;
    /**
     * Milliseconds left at the last countdown tick. onResume uses it to restart the timer where it
     * paused, and zero means no tick has happened yet.
     */
    private int currentTime;
    private CountDownTimer countDownTimer;
    /**
     * Time of attach, the base for every load-duration log and AdLoadingModel record.
     */
    private long startTime = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity, otherwise it throws
        // ClassCastException.
        this.activity = (Activity) context;
        AppLogger.info("AdTmSplashFragment", "onAttach");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("AdTmSplashFragment", "onCreate");
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adInfo = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        if (getArguments() != null) {
            isFront = getArguments().getBoolean("isFront");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("AdTmSplashFragment", "onCreateView");
        // The SDK manager must be set before loading, because requestAd calls loadAds on it.
        adManager = GlobalApplication.getGlobalApp().mTmAdInStalledApp.reporter; // TMSDK广告对象
        View mContainerView = inflateView(inflater, container); // init
        // On M and later the permission path runs, but its list is built empty, so it also goes
        // straight to loadAd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        } else {
            loadAd();
        }

        // Overall splash guard: when it fires, handleTimeout moves on to the main page whatever
        // state the ad load is in.
        AdTimeOutViewModel.startDefaultTimeout(activity, message -> handleTimeout(message));
        return mContainerView;
    }

    /**
     * 处理超时，跳转主页
     */
    private boolean handleTimeout(Message msg) {
        goToMain();
        return true;
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_tm_ads, container, false);
        adsLayout = view.findViewById(R.id.adsRl);
        adIcon = view.findViewById(R.id.iv_ad_icon);
        adButton = view.findViewById(R.id.iv_ad_button);
        skipText = view.findViewById(R.id.tv_to_index);
        titleText = view.findViewById(R.id.tv_main_title);
        subTitleText = view.findViewById(com.ixdatia.fitness.R.id.tv_sub_title);

        // 添加广告点击事件
        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.countEvent(getActivity(), "EVENT_AD_SPLASH_SKIP");
                goToMain();
            }
        });
        return view;
    }

    private void onAdClicked() {
        // Recorded before the null check, so a tap before any ad is shown still counts here.
        AdLoadingMonitor.getInstance().markAdShown();
        if (adEntity == null) {
            return;
        }
        // Allows direct download on mobile data only when every link of adInfo.appinfo.android
        // exists and isAllow4G is set. Any missing link yields false.
        final boolean netSetting = (adInfo != null && adInfo.appinfo != null && adInfo.appinfo.android != null)
                ? adInfo.appinfo.android.isAllow4G : false;

        adManager.onAdClick(adEntity);
        AdReporter.reportClick(adInfo, ""); // 广告点击统计
        AdStatLog.resetAndReportAdWithExtras("5", "108", adInfo, null, new HashMap<String, String>() {
            {
                put("pid", adInfo.pid);
            }
        }); // 广告点击统计
        // The H5 path opens the web view and finishes the host activity directly. It does not go
        // through goToMain, so the callback is not notified on this path.
        if (adEntity.mAdType == StyleAdEntity.AD_TYPE.H5) {
            IntentUtils.openWebViewFromSplash(getActivity(), "", adEntity.mJumpUrl, "",
                    true);
            AdTimeOutViewModel.clearAll(activity);
            activity.finish();
        } else if (adEntity.mAdType == StyleAdEntity.AD_TYPE.APP) {
            // An installed app is reported active, and goToMain runs before the app is launched.
            if (!TextUtils.isEmpty(adEntity.mPkgName) && AppUtils.isAppInstalled(getActivity(), adEntity.mPkgName)) {
                adManager.onAdAppActive(adEntity);
                goToMain();
                AppUtils.launchApp(getActivity(), adEntity.mPkgName);
            } else {
                // Without a download URL nothing more happens, and the splash and its countdown
                // keep running.
                if (TextUtils.isEmpty(adEntity.mDownloadUrl)) {
                    return;
                }
                if (!NetWorkHelper.isNetworkConnected((Context) getActivity())) {
                    ToastUtil.getInstance().showToast5("");
                    return;
                }
                // The package is registered with the global tracker before the network choice, so
                // it stays registered even if the dialog is then cancelled.
                GlobalApplication.getGlobalApp().mTmAdInStalledApp.addApp(adEntity.mPkgName, adEntity);
                // Example: on mobile data with isAllow4G false, the dialog asks first. On Wi-Fi,
                // or with isAllow4G true, the download starts at once.
                if (!NetWorkHelper.isWifi(getActivity()) && !netSetting) { // 4G提示，是否继续下载app
                    // The URL is copied into a final local so the dialog listener can use it
                    // later.
                    final String url = adEntity.mDownloadUrl;
                    dialog = DialogFactory.createGeneralDialogFromRes(
                            CommonUtils.getActivity((Context) getActivity()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadApp(url, "");
                                    AdTmSplashFragment.this.dialog = null;
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only drops the dialog reference, and the splash
                                    // stays on screen.
                                    AdTmSplashFragment.this.dialog = null;
                                }
                            }, R.string.only_wifi_title, R.string.only_wifi_download, R.string.only_wifi_ok,
                            R.string.only_wifi_cancel);
                } else {
                    downloadApp(adEntity.mDownloadUrl, "");
                }
            }
        }
    }

    private void downloadApp(String url, String backup) {
        // Download start is reported and the splash is left before the file transfer begins. The
        // listener then works through the activity field rather than the fragment.
        adManager.onAdAppDownloadStart(adEntity);
        goToMain();
        String destFileDir = DeviceInfo.storageDir + "addownload/";
        FileDownloadStarter.startDownload(activity, url, destFileDir, backup, new DownloadListener2() {
            @Override
            public void start(String url2) {

            }

            @Override
            public void progress(String url2, int progress) {
                // Progress is written into adInfo for each update.
                adInfo.progress = progress;
            }

            @Override
            public void finish(String url2, String destFileDir, String fileName) {
                // Once the file is complete, the APK at the joined directory and file name is
                // passed on for install.
                IntentUtils.checkAndInstallApk(destFileDir + fileName);
            }

            @Override
            public void error(String backup2) {
                if (!TextUtils.isEmpty(backup2)) {
                    // On error, a breakpoint download is started only when a non-empty backup is
                    // supplied.
                    FileDownloadStarter.startBreakpointDownload(activity, backup2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1024 with every result granted loads the ad. An empty result array
        // counts as all granted, and anything else logs a denial and leaves.
        if (requestCode == 1024 && isAllGranted(grantResults))
            loadAd();
        else {
            StatUtils.countEventWithLabel(activity, "EVENT_PERMISSION_DENIED", "108");
            goToMain();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending timeouts are cleared here so they cannot act after the view is gone.
        AdTimeOutViewModel.clearAll(activity);
        if (adManager != null) adManager = null;
    }

    @Override
    public void onResume() {
        // Coming back after onStop always leaves for the main page.
        if (isStopped) {
            AdTimeOutViewModel.clearAll(activity);
            goToMain();
        } else if (currentTime != 0) {
            Log.i("guide_tick", "mCurrentTime = " + currentTime);
            startCountDown(currentTime); // 开始倒计时，超过倒计时到主页
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // currentTime keeps the last tick value, so onResume can continue from it.
        cancelCountDown(); // 取消倒计时
    }

    @TargetApi(23)
    private void requestRequiredPermissions() {
        // Nothing is ever added to this list, so the size check always takes the loadAd branch.
        List<String> requiredPermissions = new ArrayList<>();
        if (requiredPermissions.size() == 0) loadAd();
        else {
            String[] permissions = new String[requiredPermissions.size()];
            requiredPermissions.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    private boolean isAllGranted(int[] grantResults) {
        // Returns false on the first denied entry, and true for an empty array.
        for (int ret : grantResults) if (ret == PackageManager.PERMISSION_DENIED) return false;
        return true;
    }

    /**
     * add splash fragment
     *
     * @param isFront  是否前台引导触发的广告
     */
    public static AdTmSplashFragment showSplash(FragmentActivity activity, int id, boolean isFront,
                                                AdDataInfo adDataInfo, SplashCallback callback) {
        AppLogger.info("AdTmSplashFragment", "addAsync");
        Bundle bundle = new Bundle();
        bundle.putSerializable("activeModel", adDataInfo);
        bundle.putBoolean("isFront", isFront);
        AdTmSplashFragment f = newInstance(bundle);
        // Setting the activity early lets it be used before onAttach, which then overwrites it
        // with the same host.
        f.activity = activity;
        f.setCallback(callback);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(id, f, "AdTmSplashFragment");
        // Commits even after the host has saved its state, at the cost that the transaction may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
        return f;
    }

    public static AdTmSplashFragment newInstance(Bundle bundle) {
        AdTmSplashFragment fragment = new AdTmSplashFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }


    /**
     * 请求TM SDK 开屏广告
     */
    private void loadAd() {
        // Without an initialized SDK no request is made, and the failure is recorded and reported
        // at once.
        if (!com.tmsdk.TMSDKContext.isInitialized()) {
            AppLogger.debug("splash_loading_time", "Tm开屏广告请求时长 notInit：" + (System.currentTimeMillis() - startTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, startTime, "tm sdk not init"));
            AdTimeOutViewModel.clearAll(activity);
            callback.onFailed();
            return;
        }

        StatUtils.countEvent(activity, "EVENT_OPENSCREEN_REQUEST");
        // requestAd blocks on an io thread and its result is observed on the main thread. Because
        // RxJava 2 Single rejects null values, a null from requestAd arrives in the error handler
        // here.
        Single.fromCallable(this::requestAd)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.bindLifecycle(this))
                .subscribe(this::showAd, e -> {
                    e.printStackTrace();
                    AppLogger.debug("splash_loading_time", "Tm开屏广告请求时长 error：" + (System.currentTimeMillis() - startTime));
                    AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, startTime, "tm sdk error"));
                    AdTimeOutViewModel.clearAll(activity);
                    callback.onFailed();
                });
        // The load timeout starts after subscribing. showAd cancels it on success, otherwise
        // handleLoadError reports failure.
        AdTimeOutViewModel.startTimeout(activity, adInfo, msg -> handleLoadError(msg));
    }

    /**
     * 请求TM SDK 广告
     */
    private StyleAdEntity requestAd() throws Exception {
        List<AdConfig> configs = new ArrayList<>();
        /**设置广告请求参数*/
        Bundle bundle = new Bundle();
        // Asks for up to 3 ads for the single config built below.
        bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), 3); // 广告条数
        bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), ""); // 接入平台的媒体渠道号

        /**设置广告类型配置*/
        AdConfig adConfig = new AdConfig(102, bundle);
        configs.add(adConfig);

        HashMap<AdConfig, List<StyleAdEntity>> propertyAdEntityHashMap;
        // Waits for the SDK with a 5000 ms limit and returns its map of results per config.
        propertyAdEntityHashMap = adManager.loadAds(configs, 5 * 1000); // TMSDK 拉取广告
        if (null != propertyAdEntityHashMap) {
            List<StyleAdEntity> styleAdEntityList = propertyAdEntityHashMap.get(adConfig);
            if (null != styleAdEntityList && styleAdEntityList.size() > 0) {
                // Picks an ad uniformly at random. For example, with 3 entries nextInt(3) yields
                // 0, 1 or 2. A null map or an empty list gives null.
                int index = new Random().nextInt(styleAdEntityList.size());

                return styleAdEntityList.get(index);
            }
        }
        return null;
    }

    /**
     * 展示广告
     */
    private void showAd(StyleAdEntity ad) throws Exception {
        if (null != ad) {
            // The result can arrive after the fragment is detached, and then it is dropped.
            if (!isAdded()) return;

            AppLogger.info("AdTmSplashFragment", " adInfo= " + ad.toString());
            // An ad missing its icon URL or subtitle is treated as invalid and handled as a load
            // failure.
            if (TextUtils.isEmpty(ad.mIconUrl) || TextUtils.isEmpty(ad.mSubTitle)) { // 判断广告是否有效
                if (!isAdded()) return;

                if (null != callback) {
                    AppLogger.debug("splash_loading_time", "Tm开屏广告请求时长 error：" + (System.currentTimeMillis() - startTime));
                    AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, startTime, ""));
                    AdTimeOutViewModel.clearAll(activity);
                    callback.onFailed();
                }
                return;
            }

            // Only the load timeout is cancelled, so the overall splash timeout started in
            // onCreateView keeps running.
            AdTimeOutViewModel.cancelTimeout(activity); // 取消广告超时
            AppLogger.debug("splash_loading_time", "Tm开屏广告请求时长 show：" + (System.currentTimeMillis() - startTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, startTime));

            // Stored before display reporting so that clicks from here on act on this ad.
            this.adEntity = ad;

            adManager.onAdDisplay(adEntity); // TMSDK广告上报
            AdReporter.reportExposure(adInfo); // 广告上报
            AdStatLog.reportAdWithExtras("", "", adInfo, null, new HashMap<String, String>() {
                {
                    put("pid", adInfo.pid);
                }
            });

            adsLayout.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adEntity.mIconUrl)) {
                ImageLoader.loadUrl(activity, adEntity.mIconUrl).centerCrop().placeholder(R.drawable.defaut_pic).into(adIcon);
            }

            // The button image follows the ad type, and any other type keeps the layout's default.
            if (adEntity.mAdType == StyleAdEntity.AD_TYPE.H5) {
                adButton.setBackgroundResource(R.drawable.icon_ad_view);
            } else if (adEntity.mAdType == StyleAdEntity.AD_TYPE.APP) {
                adButton.setBackgroundResource(R.drawable.icon_ad_download);
            }
            titleText.setText(adEntity.mMainTitle);
            subTitleText.setText(adEntity.mSubTitle);

            // Five seconds of display, after which onFinish leaves for the main page.
            startCountDown(5 * 1000); // 开始倒计时，超过倒计时到主页
        } else {
            if (callback != null) {
                if (!isAdded()) return;
                AppLogger.debug("splash_loading_time", "Tm开屏广告请求时长 error：" + (System.currentTimeMillis() - startTime));
                AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, startTime, ""));
                AdTimeOutViewModel.clearAll(activity);
                callback.onFailed();
            }
        }
    }

    /**
     * 广告加载错误
     */
    private boolean handleLoadError(Message msg) {
        // The timeout may fire after detach, and it is treated as handled without calling the
        // callback.
        if (!isAdded()) return true;
        if (callback != null) {
            AppLogger.debug("splash_loading_time", "Tm开屏广告请求时长 error：" + (System.currentTimeMillis() - startTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adInfo, startTime, "tm sdk error"));
            AdTimeOutViewModel.clearAll(activity);
            callback.onFailed();
        }
        return true;
    }

    /**
     * 启动activity并结束fragment
     */
    private void goToMain() {
        // Runs before the guards, so every call computes durations, even repeated ones.
        AdLoadingMonitor.getInstance().computeDurations();
        // With no activity nothing is done and hasJumped stays false, so a later call can still
        // complete the jump.
        if (getActivity() == null) return;
        if (hasJumped) return;
        hasJumped = true;
        if (!isFront) {
            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
            mainIntent.putExtra("uid", AccountUtils.getUserId());
            getActivity().startActivity(mainIntent); // 去主页
            AppLogger.info("AdTmSplashFragment", "goToMainActivity start main activity");
        }
        AdTimeOutViewModel.clearAll(activity);
        if (callback != null) callback.onFinished();
        // A dialog still open when leaving is dismissed so it does not outlive the splash.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        cancelCountDown(); // 取消倒计时
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(int time) {
        // Ticks every 500 ms for the given total.
        countDownTimer = new CountDownTimer(time, 500) { // 参数分别为：总时长 和 时间间隔
            @Override
            public void onTick(long millisUntilFinished) {
                // cancelCountDown nulls the field, so ticks that are still queued after a cancel
                // are ignored.
                if (countDownTimer == null) {
                    return;
                }
                // Rounds up to whole seconds for display. For example, 4500 ms gives 4 + 1 = 5,
                // and 900 ms gives 0 + 1 = 1.
                int tick = (int) (millisUntilFinished / 1000) + 1;
                Log.d("guide_tick", "tick = " + tick);
                skipText.setText(tick + "");
                currentTime = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                Log.d("guide_tick", "tick = " + 0);
                // A finish arriving after cancellation must not trigger the jump.
                if (countDownTimer == null) {
                    return;
                }
                goToMain();
            }
        };
        countDownTimer.start();
    }

    /**
     * 取消倒计时
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            // Nulling the field also disarms the guards inside the timer callbacks.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 回调接口
     */
    public interface SplashCallback {
        /**
         * Called from goToMain once the splash is left.
         */
        void onFinished();

        /**
         * Called when the SDK is not ready, the request errors or times out, or the ad is empty or
         * invalid.
         */
        void onFailed();
    }

}
