/*
 * Runs the startup splash. It first waits for privacy consent, then requests the splash ad and
 * starts several prefetches: experiments, fit tab, fit user info, experiment config and home tabs.
 * The ad response selects one display path: an H5, video or own-ad fragment, a single third-party
 * fragment, or an ordered fallback list that loadNextThirdAd consumes one entry at a time and that
 * ends in loadWrapAd or the default background. Ad fragment failure callbacks lead back into
 * loadNextThirdAd, while request errors and empty responses go to showDefaultBackgroundThenJump,
 * which waits 500 ms on the shared handler before jumpToNextPage. State is shared through the
 * adDataInfo field, which each attempt overwrites, and through a cached splash image file that one
 * response writes and the next launch displays.
 */
package com.bokecc.dance.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.PrivateAlertDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.NotificationUtils2;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.basic.utils.experiment.ExperimentConfigStore;
import com.bokecc.basic.utils.experiment.ExperimentSync;
import com.bokecc.basic.utils.image.ImageRequestBuilder.ImageLoadCallback;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.manager.AdSdkManager;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.AdBaiduFragment;
import com.bokecc.dance.fragment.AdFragment;
import com.bokecc.dance.fragment.AdGDTFragment;
import com.bokecc.dance.fragment.AdH5Fragment;
import com.bokecc.dance.fragment.AdHuaWeiSplashFragment;
import com.bokecc.dance.fragment.AdMiSplashFragment;
import com.bokecc.dance.fragment.AdOppoSplashFragment;
import com.bokecc.dance.fragment.AdTmSplashFragment;
import com.bokecc.dance.fragment.AdTouTiaoSplashFragment;
import com.bokecc.dance.fragment.AdVideoSplashFragment;
import com.bokecc.dance.fragment.AdVivoSplashFragment;
import com.bokecc.dance.fragment.SplashNativeAdFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.serverlog.ServerClock;
import com.bokecc.dance.serverlog.ServerLogManager;
import com.bokecc.features.push.AppInnerPushManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.app.SplashApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.ExperimentConfigModel;
import com.ixdatia.datasdk.model.FitTabModel;
import com.ixdatia.datasdk.model.FitUserInfoModel;
import com.ixdatia.datasdk.model.HomeTabInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.app.PageTracker;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;

public class SplashActivity extends BaseActivity implements AdFragment.VideoAdListener {
    /**
     * Read only by jumpToNextPage, where a non-null value with a non-empty show_url can send a new
     * user to a web page instead of MainActivity.
     */
    private ActiveModel activeModel = null;
    private final static String LOG_TAG = "SplashActivity";
    private FrameLayout flContent;
    private ImageView shoufaImage;
    /**
     * Kept so onBackPressed can cancel the fragment's countdown; h5Fragment and nativeAdFragment
     * below serve the same purpose, and each stays null unless its show method ran.
     */
    private AdVideoSplashFragment videoSplashFragment;
    private AdH5Fragment h5Fragment;
    private SplashNativeAdFragment nativeAdFragment;
    /**
     * Set in onCreate from isNewInstall before the marker is written, so it is true only on the
     * launch where the stored value was still empty.
     */
    private boolean isNewUser = false; // 是否是新用户
    /**
     * Comes from the launching intent's extra; when true the enter transition is skipped,
     * experiment config is not loaded, and jumpToNextPage only finishes instead of opening another
     * screen.
     */
    private boolean isFront = false;
    /**
     * Non-null only when the privacy dialog was created during this launch; loadNextThirdAd relies
     * on that to decide whether the over-time shortcut applies.
     */
    private PrivateAlertDialog guideDialog;

    /**
     * Shown over the default background when no cached splash image exists, and made invisible
     * while a cached image is displayed.
     */
    private ImageView frontgroundImage;
    private ImageView backgroundImage; // 展示可能存在的缓存图片

    /**
     * Holds the latest splash response; loadNextThirdAd and loadWrapAd overwrite its third_id,
     * appid and pid for each attempt, and finish passes it to reportDuration even when no response
     * has arrived and it is still null.
     */
    private AdDataInfo adDataInfo;

    @Override
    protected String getPageName() {
        return "";
    }

    @Override
    public void onViewCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Load tracking starts before any window setup, so the measured span includes the privacy
        // check and layout inflation.
        AdLoadingMonitor.getInstance().start();
        disableDefaultAnimation();
        Log.d(LOG_TAG, "onCreate");
        // A window feature must be requested before any content is added, which is why this comes
        // before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 若该Activity不是根Activity,并且Intent.action包含“android.intent.action.MAIN"则直接退出
        if (!isTaskRoot()) {
            // Typical case: the launcher icon is tapped while the app's task already holds other
            // activities, and finishing here returns the user to that stack instead of running the
            // splash on top of it.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)
                        && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && action.equals(Intent.ACTION_MAIN)) {
                    AppLogger.info(LOG_TAG, "isTaskRoot");
                    // The page key is dropped from PageTracker because this activity ends without
                    // showing anything.
                    PageTracker.getInstance().removePage(pageUniqueKey);
                    finish();
                    return;
                }
            }
        }

        // Swipe-to-dismiss is disabled, so the splash ends only through the finish and jump paths
        // below.
        setSwipeEnable(false);
        // From Lollipop on, only the status bar is made translucent; older releases get a
        // full-screen window instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_splash);
        // Paired with AdTimeOutViewModel.reportDuration, which the overridden finish calls.
        AdTimeOutViewModel.recordStart(this);

        isFront = getIntent().getBooleanExtra("isFront", false);
        if (isFront) {
            // When the splash is shown over an already running app, no enter animation is played.
            overridePendingTransition(0, 0);
        }

        // Order matters: isNewInstall reads the stored marker before setIsNewUser writes it, so
        // isNewUser reflects the state from before this launch.
        isNewUser = isNewInstall();
        AppPrefs.setIsNewUser("1");

        AppConfig.isTestEnv = isNewUser;

        // currentActivity serves the callbacks below as context and as the target of
        // runOnUiThread.
        currentActivity = this;

        initViews();

        // All network loading waits on this check, because startLoading runs either directly from
        // it or only after the user agrees.
        checkPrivacyAlert();

    }

    /**
     * Fans out the startup requests; only the splash ad request drives navigation, and the other
     * requests just store their results.
     */
    private void startLoading() {
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            // The callback is registered before fetchExperiments is called, so fit user info is
            // loaded once the experiment sync reports completion.
            ExperimentSync.Companion.setCallback(new ExperimentSync.Companion.Callback2(){
                @Override
                public void onComplete() {
                    loadFitUserInfo();
                }
            });
            ExperimentSync.Companion.fetchExperiments(true);
            requestSplashAd();
            loadFitTab();
            // Experiment config is fetched only on a normal launch, not when the splash is shown
            // over a running app.
            if (!isFront){
                loadExperimentConfig();
            }
        } else {
            // Without a network, no ad is requested and the splash moves on after the standard 500
            // ms delay.
            showDefaultBackgroundThenJump();
        }
        // Home tabs and the notification check run whether or not a network is available.
        loadHomeTabs();
        countPushClosed();
    }

    /**
     * The consent flag stored in AppPrefs selects the path; before consent, SDK initialisation and
     * startLoading are deferred to the dialog's onAgree callback.
     */
    private void checkPrivacyAlert() {
        if (!AppPrefs.isHasShowPrivateAlertNew(currentActivity)) {
            // The load monitor is told that permission is not yet granted while the dialog is up;
            // the else branch enables it.
            AdLoadingMonitor.getInstance().disablePermission();
            guideDialog = new PrivateAlertDialog(currentActivity);
            guideDialog.show();
            guideDialog.setCallback(new PrivateAlertDialog.PrivacyClickListener() {
                @Override
                public void onDisagree() {
                    // Declining stores nothing, so the privacy dialog appears again whenever
                    // checkPrivacyAlert runs later.
                    showPrivacyGuideDialog();
                }

                @Override
                public void onAgree() {
                    // The flag is stored first, so any later call of checkPrivacyAlert takes the
                    // else branch; the push, analytics and other SDK initialisations run only
                    // after this consent.
                    AppPrefs.setHasShowPrivateAlertNew(currentActivity, true);
                    AdSdkManager.getSharedInstance().initIfAllowed(getApplication());
                    GlobalApplication.initUMPush();
                    AppInnerPushManager.getInstance().ensureCountdown();
                    startLoading();
                    GlobalApplication.initGeTui();
                    GlobalApplication.initSensors();
                    GlobalApplication.initTBS();
                    GlobalApplication.initYouzan();
                    GlobalApplication.initBeta();
                    GlobalApplication.initSense();
                    AppComponents.getApm();
                    ServerLogManager.schedulePeriodicFlush();
                    ServerClock.init();
                }
            });
        } else {
            AdLoadingMonitor.getInstance().enablePermission();
            AdSdkManager.getSharedInstance().initIfAllowed(getApplication());
            startLoading();
        }

    }

    private void showPrivacyGuideDialog() {
        // The first listener calls checkPrivacyAlert again, which shows the privacy dialog once
        // more because the flag is still unset; the second listener closes the splash through
        // onClose.
        DialogFactory.createStyledGeneral2Dialog(this, new DialogInterface.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                checkPrivacyAlert();
            }
        }, new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                onClose();
            }
        }, "", "", "", "", true, R.layout.layout_general_dialog_guide, false, false);
    }

    @Override
    public void onClose() {
        // Also reached from the guide dialog's second button; the call goes through the overridden
        // finish, so load reporting still runs.
        finish();
    }

    private void initViews() {
        // Decides the first visible frame: if a splash image from an earlier response is cached,
        // it is shown at once; fl_content is hidden in both branches.
        flContent = findViewById(com.ixdatia.fitness.R.id.fl_content);
        frontgroundImage = findViewById(R.id.iv_frontground);
        backgroundImage = findViewById(com.ixdatia.fitness.R.id.iv_background);
        shoufaImage = findViewById(R.id.iv_shoufa);
        // shoufaImage stays hidden unless the version and channel check below matches.
        shoufaImage.setVisibility(View.GONE);

        // If the string lookup or the check throws, the stack trace is printed and shoufaImage
        // simply stays hidden.
        try {
            String shoufa_version = getResources().getString(R.string.shoufa_version);
            if (!TextUtils.isEmpty(GlobalApplication.umeng_channel) && !TextUtils.isEmpty(DeviceInfo.appVersion)
                    && DeviceInfo.appVersion.equals(shoufa_version) && GlobalApplication.umeng_channel.equals("")) {
                shoufaImage.setImageResource(R.drawable.icon_huawei_logo);
                shoufaImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (FileUtils2.isFileExistsSafely(getSplashImagePath())) {
            flContent.setVisibility(View.GONE);
            GlideUtils.displayFile(new File(getSplashImagePath()), backgroundImage);
            // INVISIBLE rather than GONE keeps the foreground view's space in the layout.
            frontgroundImage.setVisibility(View.INVISIBLE);
        } else {
            flContent.setVisibility(View.GONE);
        }
    }

    private void countPushClosed() {
        // Counts one event per splash launch when the app's notifications are disabled; nothing is
        // sent when they are enabled.
        if (!NotificationUtils2.isNotificationEnabled(getApplicationContext())) {
            StatUtils.countEvent(getApplicationContext(), "EVENT_PUSH_CLOSE");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and the granted and denied cases take the same route.
        // With a network, the splash ad and experiments are requested; without one, the default
        // background is shown. An empty result array does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int result = grantResults[0];
            if (result == PackageManager.PERMISSION_GRANTED) {//有获取标识码权限
                AppLogger.info(LOG_TAG, "有获取标识码权限  111 ");
                if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {//需要request接口
                    requestSplashAd();
                    ExperimentSync.Companion.fetchExperiments(true);
                } else {//不需要request接口
                    showDefaultBackgroundThenJump();
                }

            } else if (result == PackageManager.PERMISSION_DENIED) {//取消获取标识码权限
                AppLogger.info(LOG_TAG, "没有获取标识码权限  222 ");
                if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {//需要request接口
                    requestSplashAd();
                    ExperimentSync.Companion.fetchExperiments(true);
                } else {//不需要request接口
                    showDefaultBackgroundThenJump();
                }
            }
        }
    }

    /**
     * 视频广告
     */
    private void showVideoSplashAd(AdDataInfo adDataInfo) {
        // The fragment is added to ll_container under the LOG_TAG tag, and commitAllowingStateLoss
        // lets the add go through even after state was saved. Like the other show methods, an
        // exception here calls jumpToNextPage directly, without the 500 ms delay.
        try {
            videoSplashFragment = AdVideoSplashFragment.newInstance(adDataInfo, isFront);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(com.ixdatia.fitness.R.id.ll_container, videoSplashFragment, LOG_TAG);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * 优量汇广告
     */
    private void showGdtAd(AdDataInfo adDataInfo) {
        try {
            // A failure callback moves on to the next entry of third_params_copy; when none
            // remain, loadNextThirdAd falls back to the wrap ad or the default splash.
            AdGDTFragment.addToActivity(this, isFront, com.ixdatia.fitness.R.id.ll_container, adDataInfo, new AdGDTFragment.GdtAdCallback() {
                @Override
                public void onAdFailed() {
                    loadNextThirdAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * 百度广告
     */
    private void showBaiduAd(AdDataInfo adDataInfo) {
        try {
            // The finish listener is wired to loadNextThirdAd, so the end of this ad also goes
            // through the next-ad step instead of jumping directly.
            AdBaiduFragment.show(this, isFront, com.ixdatia.fitness.R.id.ll_container, adDataInfo, new AdBaiduFragment.SplashFinishListener() {
                @Override
                public void onFinished() {
                    loadNextThirdAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * h5 广告
     */
    private void showH5Ad(AdDataInfo adDataInfo) {
        try {
            // The field is assigned from the return value, and the callback reads that field:
            // while the fragment is still attached it handles the jump home itself, otherwise the
            // default background path runs.
            h5Fragment = AdH5Fragment.addToActivity(this, isFront, com.ixdatia.fitness.R.id.ll_container, adDataInfo, new AdH5Fragment.H5AdCallback() {
                @Override
                public void onAdEnd() {
                    if (h5Fragment.isAdded()) {
                        h5Fragment.jumpToHome(SplashActivity.this);
                    } else {
                        showDefaultBackgroundThenJump();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * 自有广告
     */
    private void showNativeAd(AdDataInfo adDataInfo) {
        try {
            // Closing this ad simply finishes the activity; the reference is kept for
            // onBackPressed. loadTdAd also uses this method to show an ad it has loaded.
            nativeAdFragment = SplashNativeAdFragment.show(this, isFront, com.ixdatia.fitness.R.id.ll_container, adDataInfo, new SplashNativeAdFragment.AdCloseListener() {
                @Override
                public void onClose() {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * 穿山甲广告
     */
    private void showToutiaoAd(AdDataInfo adDataInfo) {
        try {
            // Two callbacks: a load failure moves to the next list entry, and once the ad is
            // visible fl_content is hidden.
            AdTouTiaoSplashFragment.addFragment(this, com.ixdatia.fitness.R.id.ll_container, isFront, adDataInfo, new AdTouTiaoSplashFragment.SplashCallback() {
                @Override
                public void onLoadFailed() {
                    loadNextThirdAd();
                }

                @Override
                public void onAdShown() {
                    flContent.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * oppo广告
     */
    private void showOppoAd(AdDataInfo adDataInfo) {
        try {
            // A fallback from this fragment moves on to the next list entry; showVivoAd below
            // follows the same pattern.
            AdOppoSplashFragment.addToActivity(this, com.ixdatia.fitness.R.id.ll_container, isFront, adDataInfo, new AdOppoSplashFragment.SplashCallback() {
                @Override
                public void onFallback() {
                    loadNextThirdAd();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }

    }

    /**
     * vivo广告
     */
    private void showVivoAd(AdDataInfo adDataInfo) {
        try {
            AdVivoSplashFragment.show(this, com.ixdatia.fitness.R.id.ll_container, isFront, adDataInfo, new AdVivoSplashFragment.SplashFallbackListener() {
                @Override
                public void onFallback() {
                    loadNextThirdAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * Tm 开屏广告
     */
    private void showTmAd(AdDataInfo adDataInfo) {
        try {
            // A failure moves on to the next entry, while a normal end finishes the activity
            // directly rather than going through jumpToNextPage.
            AdTmSplashFragment.showSplash(this, com.ixdatia.fitness.R.id.ll_container, isFront, adDataInfo, new AdTmSplashFragment.SplashCallback() {
                @Override
                public void onFailed() {
                    loadNextThirdAd();
                }

                @Override
                public void onFinished() {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * 华为开屏广告
     */
    private void showHuaweiAd(AdDataInfo adDataInfo) {
        try {
            // onDone leads to loadNextThirdAd; showMiAd below has the same contract.
            AdHuaWeiSplashFragment.addFragment(this, com.ixdatia.fitness.R.id.ll_container, isFront, adDataInfo, new AdHuaWeiSplashFragment.AdHuaWeiSplashCallback() {
                @Override
                public void onDone() {
                    loadNextThirdAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }

    /**
     * 小米开屏广告
     */
    private void showMiAd(AdDataInfo adDataInfo) {
        try {
            AdMiSplashFragment.addFragment(this, com.ixdatia.fitness.R.id.ll_container, isFront, adDataInfo, new AdMiSplashFragment.AdMiSplashCallback() {
                @Override
                public void onDone() {
                    loadNextThirdAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToNextPage();
        }
    }


    /**
     * Created during construction on the main thread, so the delayed jumps posted to it run on the
     * main thread; onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending delayed jump, so jumpToNextPage cannot run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * This activity does nothing in these VideoAdListener callbacks.
     */
    public void onError() {

    }

    @Override
    public void onProgress(int duration) {
    }

    @Override
    public void onOver() {

    }

    @Override
    public void onNoWifiClick() {

    }

    @Override
    public void onSeeMore() {

    }

    @Override
    public void onBackPressed() {
        // Any running countdown in the kept fragments is stopped before the default back handling;
        // an exception from a cancel is printed and does not block super.onBackPressed.
        try {
            if (videoSplashFragment != null) {
                videoSplashFragment.cancelCountDown();
            }
            if (h5Fragment != null) {
                h5Fragment.cancelCountDown();
            }
            if (nativeAdFragment != null) {
                nativeAdFragment.cancelCountDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键和 HOME 键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes both keys here, without passing them to the default key
            // handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // The tracker is unpaused before super.onResume; an activity that is already finishing,
        // such as one ended by the task-root check, skips resuming stats.
        PageTracker.getInstance().setPaused(false);
        super.onResume();
        if (isFinishing()) return;
        StatUtils.resumeStats(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtils.pauseStats(this);
    }

    /**
     * 获取开屏广告数据
     */
    private void requestSplashAd() {
        // When ads are cleared for the app, no request is made and the default splash is shown.
        if (GlobalApplication.getGlobalApp().isClearAd()) {
            showDefaultBackgroundThenJump();
            return;
        } else {
            // Marks the end of the pre-request phase; the success callback then marks the end of
            // ad loading.
            AdLoadingMonitor.getInstance().markLoadEnd();
            // The request is enqueued asynchronously; every outcome below ends either in an ad
            // fragment or in showDefaultBackgroundThenJump.
            SplashApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                    .getSplashAd("1").enqueue(new CommonCallBack<AdDataInfo>() {
                @Override
                public void deliverSuccess(Call<BaseModel<AdDataInfo>> call, BaseModel<AdDataInfo> result) {
                    AdLoadingMonitor.getInstance().markLoadingAdEnd();
                    // A null body and a null datas count the same empty-request event.
                    if (result == null) {
                        StatUtils.countEvent(currentActivity, "EVENT_OPENSCREEN_REQUEST_EMPTY");
                        showDefaultBackgroundThenJump();
                    } else {
                        adDataInfo = result.getDatas();
                        if (adDataInfo == null) {
                            StatUtils.countEvent(currentActivity, "EVENT_OPENSCREEN_REQUEST_EMPTY");
                            showDefaultBackgroundThenJump();
                        } else {
                            // Dispatch priority: a non-empty ad_page means H5, then type 1 means
                            // video, then ad_source 1 means an own ad, 2 means third party, and
                            // any other source is handled only for third_id 116. Example: empty
                            // ad_page, type 0, ad_source 2 with two third_params goes to
                            // loadNextThirdAd.
                            if (!TextUtils.isEmpty(adDataInfo.ad_page)) {
                                showH5Ad(adDataInfo);
                            } else if (adDataInfo.type == 1) {
                                showVideoSplashAd(adDataInfo);
                            } else {

                                if (adDataInfo.ad_source == 1) {
                                    // An own ad needs an image URL; without one, the default
                                    // splash is used.
                                    if (TextUtils.isEmpty(adDataInfo.pic_url)) {
                                        AppLogger.info(LOG_TAG, "开屏广告图片地址为空");
                                        showDefaultBackgroundThenJump();
                                    } else {
                                        showNativeAd(adDataInfo);
                                    }
                                } else if (adDataInfo.ad_source == 2) {

                                    // 第三方广告
                                    if (adDataInfo != null && adDataInfo.third_params != null && !adDataInfo.third_params.isEmpty()) {
                                        // The list is copied so loadNextThirdAd can consume
                                        // entries with remove(0) while third_params keeps its full
                                        // order.
                                        adDataInfo.third_params_copy = new ArrayList<>(adDataInfo.third_params.size());
                                        adDataInfo.third_params_copy.addAll(adDataInfo.third_params);
                                        loadNextThirdAd();
                                    } else if (adDataInfo.third_id == 101) {
                                        if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid)) {
                                            showGdtAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else if (adDataInfo.third_id == 103) {
                                        if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid)) {
                                            showBaiduAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else if (adDataInfo.third_id == 105) {
                                        if (!TextUtils.isEmpty(adDataInfo.pid)) {
                                            showToutiaoAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else if (adDataInfo.third_id == 106) {
                                        if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid) && SystemUtils2.isOppoSupported()) {
                                            showOppoAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else if (adDataInfo.third_id == 107) {
                                        if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid) && SystemUtils2.isVivoSupported()) {
                                            showVivoAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else if (adDataInfo.third_id == 108) {
                                        if (!TextUtils.isEmpty(adDataInfo.pid)) {
                                            showTmAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else if (adDataInfo.third_id == 112) {
                                        // 直接显示缺省开屏
                                        showDefaultBackgroundThenJump();
                                    } else {
                                        showDefaultBackgroundThenJump();
                                    }
                                } else {
                                    // For any other ad_source, only third_id 116 with a pid on a
                                    // supported device is shown.
                                    if (adDataInfo.third_id == 116) {
                                        if (!TextUtils.isEmpty(adDataInfo.pid) && SystemUtils2.isHuaweiSupported()) {
                                            showHuaweiAd(adDataInfo);
                                        } else {
                                            showDefaultBackgroundThenJump();
                                        }
                                    } else {
                                        showDefaultBackgroundThenJump();
                                    }
                                }

                            }

                            // Runs after the dispatch above for every response with non-null
                            // datas. A non-empty starting_up_img is downloaded for the next
                            // launch, while an empty one deletes the cached file, so the next
                            // launch shows the default background.
                            if (!TextUtils.isEmpty(adDataInfo.starting_up_img)) {
                                cacheSplashImage(SplashActivity.this, adDataInfo.starting_up_img);
                            } else {
                                if (FileUtils2.isFileExistsSafely(getSplashImagePath())) {
                                    // 清除缓存文件
                                    FileUtils2.deleteFileByPath(getSplashImagePath());
                                }
                            }


                        }

                    }
                }

                @Override
                public void deliverFailure(Call<BaseModel<AdDataInfo>> call, Throwable t) {
                    // A transport failure and a server error message count different events, but
                    // both lead to the default splash.
                    StatUtils.countEvent(currentActivity, "EVENT_OPENSCREEN_REQUEST_EMPTY");
                    showDefaultBackgroundThenJump();
                }

                @Override
                public void onErrorMessage(String errorMessage) {
                    StatUtils.countEvent(currentActivity, "EVENT_OPENSCREEN_ACREQUEST_FAIL");
                    showDefaultBackgroundThenJump();
                }
            });
        }
    }

    private void showDefaultBackgroundThenJump() {
        // Posted to the UI thread because the request and ad callbacks that call it may arrive on
        // other threads.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cached image that initViews already shows is left in place; only when no file
                // exists is the bundled default drawn.
                if (!FileUtils2.isFileExistsSafely(getSplashImagePath())) {
                    flContent.setVisibility(View.GONE);
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageResource(R.drawable.default_images_background);
                    frontgroundImage.setVisibility(View.VISIBLE);
                }

                // 延迟 500ms 后跳转
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpToNextPage();
                    }
                }, 500);


            }
        });

    }

    private void jumpToNextPage() {
        // The survey web page opens at most once, because markNewUserSurveyShowed is stored right
        // after opening it and later launches take the MainActivity branch.
        if (isFront) {
            finish();
        } else {
            if (isNewUser && !AppPrefs.isNewUserSurveyShowed(this) && (null != activeModel) && !TextUtils.isEmpty(activeModel.getShow_url())) {
                IntentUtils.openSystemWebView(this, "", activeModel.getShow_url(), null);
                AppPrefs.markNewUserSurveyShowed(this);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                // The current user id is passed along as the uid extra.
                intent.putExtra("uid", AccountUtils.getUserId());
                startActivity(intent);
            }
            // Both branches finish the splash, which runs the reporting in the overridden finish.
            finish();

        }
    }

    private boolean isNewInstall() {
        // An empty or missing stored value means onCreate has not yet written the marker on any
        // earlier launch; onCreate writes it right after this call.
        String isNewUser = AppPrefs.getIsNewUser(this);
        if (TextUtils.isEmpty(isNewUser)) {
            AppLogger.info(LOG_TAG, "是新安装用户");
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Load data is reported and the monitor is reset before super.finish, and the duration
        // report and exit animation follow; onClose, jumpToNextPage and several ad callbacks all
        // end here.
        AdLoadingMonitor.getInstance().reportAndReset();
        super.finish();
        AdTimeOutViewModel.reportDuration(this, adDataInfo);
        // Called after super.finish, this sets no enter animation and gift_out as the exit
        // animation.
        overridePendingTransition(0, R.anim.gift_out);
    }


    /**
     * 下载开屏图片并缓存到本地文件
     */
    private void cacheSplashImage(final Context context, String imageUrl) {
        String cacheDir = FileUtils2.getSplashCacheDir(context);
        // This path must match getSplashImagePath, because initViews and
        // showDefaultBackgroundThenJump test that file.
        String filePath = cacheDir + "/splash_background_img.jpg";
        final File imageFile = new File(filePath);
        AppLogger.info("", "splash_background_img.jpg");
        GlideUtils.loadUrlBitmap(imageUrl, new ImageLoadCallback() {
            @Override
            public void onResourceReady(final Bitmap resource) {
                try {

                    // The bitmap is written on the io scheduler, away from the image callback's
                    // thread, and the returned value is ignored.
                    Single.fromCallable(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            FileUtils2.saveBitmapToFile(imageFile, resource);
                            return 1;
                        }

                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private String getSplashImagePath() {
        // The path is resolved against currentActivity, so it needs onCreate to have set that
        // field first.
        String cacheDir = FileUtils2.getSplashCacheDir(currentActivity);
        return cacheDir + "/splash_background_img.jpg";
    }

    private void loadHomeTabs() {
        // The tab list is converted to JSON and cached; a failure leaves the earlier cache
        // untouched.
        ApiRequestHelper.getInstance().requestWithCallback(SplashActivity.this, ApiRequestHelper.getBasicService2().getTabInfo(0), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseInfo info) throws Exception {
                List<HomeTabInfo> tabs = (List<HomeTabInfo>) data;
                saveHomeTabs(tabs, info);
            }

            public void saveHomeTabs(List<HomeTabInfo> tabs, ResponseInfo info) throws Exception {
                String tabInfo = JsonHelper.getInstance().toJson(tabs);
                if (!TextUtils.isEmpty(tabInfo)) {
                    DeviceInfo.deviceKey = tabInfo;
                    // The cache write runs on the io scheduler and is disposed when the activity
                    // is destroyed.
                    io.reactivex.Completable.fromAction(() -> cacheHomeTabs(tabInfo)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity)).subscribe();
                }
            }

            private void cacheHomeTabs(String tabInfo) throws Exception {
                ObjectCache.saveObject(tabInfo, "CACHE_KEY_HOME_TAB");
                AppLogger.debug(LOG_TAG, "缓存：CACHE_KEY_HOME_TAB");
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {

            }
        });
    }

    // 按顺序加载第三方广告列表中的下一个，列表用完时走保量或默认开屏
    private void loadNextThirdAd() {
        // The over-time shortcut applies only when no privacy dialog was created in this launch;
        // it skips the remaining entries and tries the wrap ad.
        if (AdLoadingMonitor.getInstance().isOverMaxDuration() && guideDialog == null) {
            Log.i(LOG_TAG, "广告加载超时跳过广告保量逻辑 === ");
            loadWrapAd();
            return;
        }
        // When no list is left, a configured max duration leads to loadWrapAd; otherwise the
        // default splash is shown.
        if (adDataInfo == null || adDataInfo.third_params_copy == null || adDataInfo.third_params_copy.size() <= 0) {
            if (AdLoadingMonitor.getInstance().isMaxDurationConfigured()) {
                loadWrapAd();
            } else {
                showDefaultBackgroundThenJump();
            }
        } else {
            // Each call consumes exactly one entry. Example: with a copy of [101, 105], the first
            // call takes 101 and runs showGdtAd; its failure calls back here and takes 105, and if
            // that also fails the list is empty and the branch above runs.
            AdDataInfo.Third curr = adDataInfo.third_params_copy.remove(0);
            if (null == curr) {
                if (AdLoadingMonitor.getInstance().isMaxDurationConfigured()) {
                    loadWrapAd();
                } else {
                    showDefaultBackgroundThenJump();
                }
                return;
            }

            // The entry's fields overwrite the shared adDataInfo, so the show methods and loadTdAd
            // read the current attempt's ids from it.
            adDataInfo.third_id = curr.third_id;
            adDataInfo.appid = curr.appid;
            adDataInfo.pid = curr.pid;
            adDataInfo.is_template = curr.is_template;
            adDataInfo.timeout = curr.timeout;

            // Clears the previous attempt's views; runOnUiThread runs this at once when already on
            // the main thread and posts it otherwise.
            runOnUiThread(() -> removeAdContainerViews());
            // One request report is sent for each attempt.
            AdStatLog.reportAdRequest("", "" + adDataInfo.third_id, adDataInfo.pid);
            Log.i(LOG_TAG, "protectCount === " + curr.third_id);

            // Unlike the dispatch in requestSplashAd, id 100 is handled here through loadTdAd, ids
            // 106 and 107 need only a pid plus device support, and 116 and 117 check appid. Id 112
            // and any unknown id go straight to the default splash.
            if (adDataInfo.third_id == 100) {
                if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid)) {
                    loadTdAd(false);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 101) {
                if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid)) {
                    showGdtAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 103) {
                if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid)) {
                    showBaiduAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 105) {
                if (!TextUtils.isEmpty(adDataInfo.pid)) {
                    showToutiaoAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 112) {
                // 直接显示兜底
                showDefaultBackgroundThenJump();
            } else if (adDataInfo.third_id == 108) {
                if (!TextUtils.isEmpty(adDataInfo.pid)) {
                    showTmAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 107) {
                if (!TextUtils.isEmpty(adDataInfo.pid) && SystemUtils2.isVivoSupported()) {
                    showVivoAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 106) {
                if (!TextUtils.isEmpty(adDataInfo.pid) && SystemUtils2.isOppoSupported()) {
                    showOppoAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 116) {
                if (!TextUtils.isEmpty(adDataInfo.appid) && SystemUtils2.isHuaweiSupported()) {
                    showHuaweiAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else if (adDataInfo.third_id == 117) {
                if (!TextUtils.isEmpty(adDataInfo.appid) && SystemUtils2.isMiSupported()) {
                    showMiAd(adDataInfo);
                } else {
                    showDefaultBackgroundThenJump();
                }
            } else {
                showDefaultBackgroundThenJump();
            }
        }
    }

    private void removeAdContainerViews() {
        ViewGroup viewGroup = (ViewGroup) findViewById(com.ixdatia.fitness.R.id.ll_container);
        viewGroup.removeAllViews();
    }

    private void loadFitTab() {
        // The tab model is stored in prefs as JSON; a null model or a failure leaves prefs
        // unchanged.
        ApiRequestHelper.getInstance().requestWithCallback(SplashActivity.this, ApiRequestHelper.getBasicService2().getFitTabInfo(), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseInfo info) throws Exception {
                FitTabModel fitTabModel = (FitTabModel) data;
                saveFitTabInfo(fitTabModel, info);
            }

            public void saveFitTabInfo(FitTabModel fitTabModel, ResponseInfo info) throws Exception {
                if (fitTabModel != null) {
                    AppPrefs.setFitTabInfo(currentActivity, JsonHelper.getInstance().toJson(fitTabModel));
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {

            }
        });
    }

    private void loadFitUserInfo() {
        AppLogger.info(LOG_TAG, " getFitUserInfo ");
        // Runs from the ExperimentSync completion callback set in startLoading; it stores the user
        // info as JSON and its fit_exe value as the user tag.
        ApiRequestHelper.getInstance().requestWithCallback(SplashActivity.this, ApiRequestHelper.getBasicService2().getFitUserInfo(), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseInfo info) throws Exception {
                FitUserInfoModel fitUserInfoModel = (FitUserInfoModel) data;
                saveFitUserInfo(fitUserInfoModel, info);
            }

            public void saveFitUserInfo(FitUserInfoModel fitUserInfoModel, ResponseInfo info) throws Exception {
                if (fitUserInfoModel != null) {
                    AppPrefs.setFitUserInfo(currentActivity, JsonHelper.getInstance().toJson(fitUserInfoModel));
                    AppPrefs.setFitUserTag(currentActivity, fitUserInfoModel.getFit_exe());
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {

            }
        });
    }

    private void loadExperimentConfig() {
        // The model is handed to ExperimentConfigStore, and failures are only logged.
        ApiRequestHelper.getInstance().requestWithCallback(SplashActivity.this, ApiRequestHelper.getBasicService2().getExperimentConfig(), new SimpleResponseCallback(){
            @Override
            public void onSuccess(Object data, ResponseInfo info) throws Exception {
                ExperimentConfigModel model = (ExperimentConfigModel) data;
                saveExperimentConfig(model, info);
            }

            public void saveExperimentConfig(ExperimentConfigModel experimentConfigModel, ResponseInfo info) throws Exception {
                AppLogger.debug("experimentConfigModel:"+experimentConfigModel.toString());
                ExperimentConfigStore.saveConfig(experimentConfigModel);
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                AppLogger.debug("getExperimentConfig error:"+msg);
            }
        });
    }

    private void loadTdAd(boolean isFinish) {
        // Start time used in the AdLoadingModel records below.
        long time = System.currentTimeMillis();
        TDVideoModel model = new TDVideoModel();
        // The loader gets a separate AdDataInfo that carries only pid, appid and third_id from the
        // current attempt.
        AdDataInfo dataInfo = new AdDataInfo();
        dataInfo.pid = adDataInfo.pid;
        dataInfo.appid = adDataInfo.appid;
        dataInfo.third_id = adDataInfo.third_id;
        model.setAd(dataInfo);
        FeedAdLoader feedAdLoader = new FeedAdLoader(currentActivity, model);
        feedAdLoader.loadAd(new FeedAdLoader.AdLoadListener() {

            @Override
            public <T> void onLoaded(T advertData, AdDataInfo adDataInfo) {
                T nativeResponse = advertData;
                // Only a VideoModel with a non-null ad counts as a hit; it is shown as an own ad
                // with third_id set to 100, and any other result is recorded as no data.
                if (nativeResponse instanceof VideoModel) {
                    VideoModel item = (VideoModel) nativeResponse;
                    if (item.getAd() != null) {
                        AdDataInfo ad = item.getAd();
                        ad.third_id = 100;
                        showNativeAd(ad);
                        return;
                    }
                }
                AdLoadingMonitor.getInstance().addRecord(
                        new AdLoadingModel(adDataInfo, time, "td ad load no data"));

                // isFinish is true when called from loadWrapAd and ends on the default splash;
                // when false, loading continues through the list.
                if (isFinish) {
                    showDefaultBackgroundThenJump();
                } else {
                    loadNextThirdAd();
                }
            }

            @Override
            public void onFailed(AdDataInfo adDataInfo, AdDataInfo.ADError error) {
                AdLoadingMonitor.getInstance().addRecord(
                        new AdLoadingModel(adDataInfo, time, "td ad load error"));
                if (isFinish) {
                    showDefaultBackgroundThenJump();
                } else {
                    loadNextThirdAd();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measures cold start once: when focus arrives, mStartTime is set and prefs allow
        // recording today, the elapsed time is logged only if it is between 0 and 20000 ms.
        // Example: a start at 1000 and focus at 3500 logs 2500, then mStartTime is reset to 0 so
        // later focus changes log nothing.
        if (hasFocus && GlobalApplication.mStartTime != 0) {
            if (!AppPrefs.shouldTdlogRecord(this, "app_cold_lunch")) return;
            long duration = System.currentTimeMillis() - GlobalApplication.mStartTime;
            if (duration > 0 && duration < 20000) {
                AppComponents.getLog().logKeyValues("app_cold_lunch", "duration", duration);
                GlobalApplication.mStartTime = 0;
                AppPrefs.recordTdlogDay(this, "app_cold_lunch");
            }
        }
    }

    private void loadWrapAd() {
        // Last fallback: an empty stored pid shows the default splash; otherwise the shared
        // adDataInfo is rewritten to id 100 with that pid, and loadTdAd(true) makes any failure
        // end on the default splash instead of returning to the list.
        String pid = AppPrefs.getPrefString(GlobalApplication.getAppContext(), "KEY_SPLASH_WRAP_AD");
        if (TextUtils.isEmpty(pid)) {
            showDefaultBackgroundThenJump();
        } else {
            adDataInfo.pid = pid;
            adDataInfo.appid = "ixdatia";
            adDataInfo.third_id = 100;
            loadTdAd(true);
        }
    }
}
