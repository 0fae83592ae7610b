/*
 * Bootstraps the process-wide application object. onCreate stores the singleton, installs an
 * RxJava error handler and sets a per-process WebView data suffix. Only in the package's main
 * process does it then resolve the distribution channel, set constants and start the SDKs,
 * services, receivers and listeners; many of these return early unless
 * AppPrefs.isHasShowPrivateAlertNew is true. Logging, push setup, channel reporting and launch
 * timing run afterwards in every process. A ForegroundWatcher callback keeps the static session
 * fields (isAppBack, mTimeBack, sessionFront, pushJobId, open_scene) in step with foreground and
 * background switches, and it schedules the splash re-show and the start report.
 */
package com.bokecc.dance.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDexApplication;

import com.bokecc.basic.download.ad.AdDownloadManager;
import com.bokecc.basic.location.LocationData;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.LogUtils2;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.AssetCopier;
import com.bokecc.basic.utils.CrashHandler;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.basic.utils.ChannelUtil;
import com.bokecc.basic.utils.ForegroundWatcher;
import com.bokecc.basic.utils.drawable.StreamDrawableDecoder;
import com.bokecc.basic.utils.drawable.ByteBufferDrawableDecoder;
import com.bokecc.basic.utils.experiment.ExperimentSync;
import com.bokecc.basic.utils.stack.ActivityStack;
import com.bokecc.badger.OppoBadger;
import com.bokecc.badger.BadgeUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.SplashActivity;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.manager.AdSdkManager;
import com.bokecc.dance.ads.third.InstalledAppAdTracker;
import com.bokecc.dance.ads.third.TencentScoreShopClient;
import com.bokecc.dance.app.components.ActivityMonitor;
import com.bokecc.dance.models.event.EventMainFrontBack;
import com.bokecc.dance.models.event.EventScoreTaskInstalled;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.serverlog.ServerClock;
import com.bokecc.dance.serverlog.ServerLogManager;
import com.bokecc.dance.services.LifecycleService;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.xmpush.UMPushIntentService;
import com.bokecc.features.push.AppInnerPushManager;
import com.bokecc.getui.PushInitializer;
import com.bokecc.lifecycle.KeepLiveHelper;
import com.bokecc.live.socket.LiveSocketManager;
import com.bokecc.projection.ui.DeviceItem;
import com.bokecc.log.ActionLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bun.miitmdid.core.JLibrary;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.liblog.app.LogManager;
import com.ixdatia.liblog.app.PageTracker;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdkx5.YouZanSDKX5Adapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.OkHttpClient;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;

public class GlobalApplication extends MultiDexApplication {
    public static final String TAG = "TD_GlobalApplication";
    public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
    /**
     * Assigned at the top of onCreate's try block. getAppContext, getGlobalApp and the static init
     * methods all read it, so they see null if called before onCreate has run.
     */
    private static GlobalApplication instance;
    public static Handler LoginHandler;

    /**
     * Replaced by updateLocation only when it first creates mLocationProviderGD, so later location
     * restarts keep the same data object.
     */
    public static LocationData mLocationData = new LocationData();
    public static LocationProvider mLocationProviderGD = null;
    public static boolean isOtherLoginOrShare = false;
    /**
     * Cleared at the end of the first showSplashIfNeeded run, so the first foreground event after
     * a cold start only records lastShowSplashTime and never relaunches SplashActivity.
     */
    private boolean firstLaunch = true;
    public static String share_id = "";
    public static String share_tid = "";
    public static boolean isfollow = false;
    public static int setpid = 1;
    public static int session = 1;
    /**
     * Zero until the first foreground runnable stores the current time. A splash re-show then
     * needs at least 3 * 60 * 1000 = 180000 ms since this value.
     */
    private static long lastShowSplashTime;
    public static String sessionAll;
    public static int mRandNumber;
    /**
     * Regenerated on foreground only after more than 30 seconds in the background. The value is
     * the current millis followed by the first five characters of a random UUID, for example
     * 1234567890123 plus a1b2c.
     */
    public static String sessionFront;
    /**
     * Cleared to "" in onBackground and again after sendPushStartDelayed sends its report, so each
     * start report carries only the push attribution set since the last switch.
     */
    public static String pushJobId = "";//推送的jobId
    public static String pushChannel = "";//推送渠道
    /**
     * Reset to "0" on background and after each start report. sendPushStartDelayed overrides it
     * with "7" when pushJobId contains "ongoingpush".
     */
    public static String open_scene = "0";//0默认
    public static String umeng_channel = "";// 渠道
    public static String umeng_channel_ID = "";// 渠道id
    private List<DeviceItem> projectionDevices;

    public static final String KEY_WHITE = "white.png";
    public static final String KEY_TRANS = "transparent.png";
    public static final String KEY_WATER_MASK = "icon_logo_ixdatia.png";
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    /**
     * Starts at -1. onBackground sets it to 1, and onForeground turns 1 into 2. The 30-second
     * session rule can therefore only fire once the app has been backgrounded at least once.
     */
    public static int isAppBack = -1;//1,后台，2前台
    /**
     * Set first thing in onCreate; reportLaunchDuration subtracts it from the time at the end of
     * onCreate.
     */
    public static long mStartTime = 0;//记录app启动时间


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the try block, so the common request parameters are installed even if later
        // initialisation throws.
        ApiClient.setGlobalCommonFunc(RpcClient.paramFunc);
        mStartTime = System.currentTimeMillis();
        // Any Throwable from the steps below is caught here, logged and, with consent, sent to
        // CrashReport instead of crashing the process. The steps after the one that failed are
        // skipped.
        try {
            // Must come first because nearly every helper below reads the singleton through
            // getAppContext or instance.
            instance = this;

            // RxJava errors that reach the global plugin hook are passed to logAndReportError
            // instead of RxJava's default handling, which hands them to the thread's
            // uncaught-exception handler.
            RxJavaPlugins.setErrorHandler(GlobalApplication::logAndReportError);
            // WebView.setDataDirectorySuffix only has effect before the process first uses
            // WebView, so it runs before any SDK that might create one.
            setWebViewDataSuffix();

            // The SDK, service and receiver setup below runs only in the process whose name equals
            // the package name. Secondary processes skip straight to the logger and push setup.
            if (isMainProcess()) {
                Log.d(TAG, " onCreate in main");
                // Runs before initConstants, which copies umeng_channel into DeviceInfo.deviceTag.
                loadChannel(getApplicationSelf());

                initConstants();
                initCacheData();

                initAsyncTask();
                initSense();
                disableKeepAliveOnOldOs();
                // Started only after initConstants has filled DeviceInfo, and it is itself gated
                // on the consent flag.
                updateLocation();

                // 初始化错误捕获 收集错误信息
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

                // Hands SdkInitTask to TaskExecutor so TransferInfoStore is created off the main
                // thread while the rest of onCreate continues.
                runStartupTasks();

                initTBS();
                initBeta();
                startLifecycleService();
                // Registers the drawable decoders here; initGlide later prepends the OkHttp
                // network loader to the same Glide registry.
                initGlideDecoders();
                // 初始化有赞
                initYouzan();
                // 解除Android P隐藏API的限制
                unlockHiddenApi();
                // 启动保活
                KeepLiveHelper.startKeepLive(getApplicationSelf());
                // 激活后台接口
                ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                        ApiRequestHelper.getTDLogService().backstage(""), (SimpleResponseCallback) null);
                // 前后台切换监听
                registerAppFrontBackListener();
                // 初始化oaid
                initMiitId();
                // 监听app安装
                rigisterAppInstallReceiver();

                initGeTui();
                // Called only for its side effect; the returned object is discarded.
                AppComponents.getApm();
                ActivityMonitor.getInstance();
                initSensors();

                AdSdkManager.getSharedInstance().initIfAllowed(instance);
                // This step and the next block both depend on the same consent flag. The
                // countdown, periodic server-log flush and ServerClock start are skipped entirely
                // when the flag is false.
                if (AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
                    AppInnerPushManager.getInstance().ensureCountdown();
                }
                if (AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
                    AppComponents.getApm();
                    ServerLogManager.schedulePeriodicFlush();
                    ServerClock.init();
                }
                LiveSocketManager.INSTANCE.start();
                initGlide();

                // Both the page tracker and the calendar view take "now" from ServerClock instead
                // of the device clock.
                PageTracker.getInstance().setTimeSupplier(ServerClock::currentServerTime);
                com.haibin.calendarview.CalendarUtil.setCurrentDateSupplier(GlobalApplication::currentServerDate);
            }

            // These three run in every process. Outside the main process umeng_channel_ID stays ""
            // unless loadChannel ran, so registerUmengChannel then does nothing.
            initLogger();
            initUMPush();
            registerUmengChannel(umeng_channel_ID, umeng_channel);

            // Runs last so the measured duration covers all of onCreate's work in this process.
            reportLaunchDuration();
        } catch (Throwable e) {
            AppLogger.errorWithCaller( "app init error");
            // Even the failure report respects the consent flag; without consent the error is only
            // logged and printed.
            if (AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
                CrashReport.postCatchedException(e);
            }
            e.printStackTrace();
        }

    }

    /**
     * The full stack trace is always written to AppLogger, and it is forwarded to CrashReport only
     * when the consent flag is set.
     */
    private static void logAndReportError(Throwable e) throws Exception {
        AppLogger.error("GlobalApplication", Log.getStackTraceString(e));
        if (AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Wraps ServerClock's millisecond value in a Date for the calendar view's date supplier.
     */
    private static Date currentServerDate() {
        return new Date(ServerClock.currentServerTime());
    }

    /**
     * Public, static and gated on consent, so it can be called again once the flag is set; before
     * that it only logs and returns.
     */
    public static void initSensors() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initSensors");
            return;
        }
        ActionLogger.LogSender.init(instance);
    }

    /**
     * 初始化个推
     */
    public static void initGeTui() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initGeTui");
            return;
        }
        PushInitializer.start(instance);
    }

    /**
     * Prepending puts the OkHttp-backed loader ahead of Glide's default GlideUrl loader. The try
     * is needed because createOkHttpClient declares Exception, and a failure leaves Glide on its
     * defaults.
     */
    private void initGlide() {
        try {
            Glide.get(getAppContext()).getRegistry()
                    .prepend(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(createOkHttpClient()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only on API 21 and above. The custom decoders are prepended, so Glide tries them before its
     * built-in InputStream and ByteBuffer to Drawable decoders.
     */
    private void initGlideDecoders() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StreamDrawableDecoder drawableDecoder = new StreamDrawableDecoder(instance);
            ByteBufferDrawableDecoder byteBufferDrawableDecoder = new ByteBufferDrawableDecoder(instance);
            Glide.get(instance).getRegistry().prepend(InputStream.class, Drawable.class, drawableDecoder)
                    .prepend(ByteBuffer.class, Drawable.class, byteBufferDrawableDecoder);
        }
    }

    /**
     * The Beta hotfix fields and the listener are assigned before Bugly.init below. With consent
     * missing, none of Bugly is started.
     */
    public static void initBeta() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initBeta");
            return;
        }
        // 设置是否开启热更新能力
        Beta.enableHotfix = true;
        // 设置是否自动下载补丁
        Beta.canAutoDownloadPatch = true;
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true;
        // 设置是否提示用户重启
        Beta.canNotifyUserRestart = false;
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFileUrl) {
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
            }

            @Override
            public void onDownloadSuccess(String patchFilePath) {
            }

            @Override
            public void onDownloadFailure(String msg) {
            }

            // Keeps a running count of applied patches in AppPrefs by reading the stored value and
            // writing it back plus one. For example, a stored 2 becomes 3.
            @Override
            public void onApplySuccess(String msg) {
                int success = AppPrefs.getBuglyApplySuccess(instance);
                AppPrefs.setBuglyApplySuccess(instance, success + 1);
            }

            @Override
            public void onApplyFailure(String msg) {
            }

            @Override
            public void onPatchRollback() {
            }
        };
        /***** 初始化Bugly *****/
        Bugly.setIsDevelopmentDevice(getAppContext(), DeviceInfo.debugMode);
        // DeviceInfo.debugMode has already been set to false by initConstants earlier on the
        // main-process path.
        Bugly.init(getAppContext(), getAppContext().getString(R.string.BUGLY_APPID), DeviceInfo.debugMode);
        // Bugly设置自定义的用户id
        try {
            // Wrapped separately so a failure to read the device id does not undo the Bugly
            // initialisation above.
            Bugly.setUserId(getAppContext(), DeviceInfo.getDeviceId(getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so Beta.unInit is not reached there.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Beta.unInit();
    }

    /**
     * The TBS settings map is applied before initX5Environment starts the core.
     * setDownloadWithoutWifi(false) keeps core downloads off mobile data. The callback only logs
     * whether the X5 core ended up in use.
     */
    public static void initTBS() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initTBS");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(false);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                AppLogger.info("app", " onViewInitFinished is " + isX5Core);
            }
        };
        QbSdk.initX5Environment(getAppContext(), cb);
    }

    /**
     * 在后台线程执行 SdkInitTask
     */
    private void runStartupTasks() {
        // The one-element array holding an empty string becomes doInBackground's params, which
        // initSdk ignores.
        TaskExecutor.executeTask(new SdkInitTask(getApplicationSelf()), new String[]{""});
    }

    /**
     * Inner, non-static task, so each instance holds a reference to the application. Its only work
     * is forcing TransferInfoStore.getInstance on the background thread.
     */
    public class SdkInitTask extends AsyncTask<String, Void, Boolean> {

        private Context context;

        public SdkInitTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPostExecuteResult(result);
        }

        protected void onPostExecuteResult(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return initSdk(params);
        }

        /**
         * Returns true when the store is obtained and false when it throws. onPostExecute passes
         * the result only to AsyncTask's own onPostExecute, so nothing acts on it.
         */
        protected Boolean initSdk(String... params) {
            try {
                TransferInfoStore.getInstance();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * String.replace removes every "new" in the background path before deletion. If
     * getBackgroundDir returned /x/bgnew/, the directory deleted would be /x/bg/. Each step has
     * its own try, so a failed delete does not stop the asset copy.
     */
    private void initCacheData() {
        try {
            FileUtils2.deleteDirectory(FileUtils2.getBackgroundDir().replace("new", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 将一些默认图片copy到缓冲目录下
            AssetCopier.copyDefaultImages(getApplicationSelf());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after loadChannel, because deviceTag copies umeng_channel. DeviceInfo.initDeviceId
     * is called only after userId holds the package name.
     */
    private void initConstants() {
        // 应用相关的常量
        DeviceInfo.appVersionCode = 262;
        DeviceInfo.appVersion = "7.2.5";
        DeviceInfo.debugMode = false;
        DeviceInfo.deviceTag = umeng_channel;
        DeviceInfo.userId = getApplicationSelf().getPackageName();
        DeviceInfo.initDeviceId(getApplicationSelf());

        StatUtils.debugMode = false;
        DeviceInfo.debugMode = false;

        CommonUtils.logEnabled = false;
        AppLogger.configure(true, false, 4);
    }

    /**
     * Consent-gated; the loader call is made only for its side effect, and its result is dropped.
     */
    public static void initSense() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initSense");
            return;
        }
        AppComponents.getDynamicLoader().getObserveSenseLib();
    }

    /**
     * 初始化友盟推送
     */
    public static void initUMPush() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initUMPush");
            return;
        }
        AppLogger.debug("initUMPush,真正初始化友盟");
        UMConfigure.init(getAppContext(), getAppContext().getResources().getString(R.string.UMENG_APPKEY),
                umeng_channel, UMConfigure.DEVICE_TYPE_PHONE, getAppContext().getResources().getString(R.string.UMENG_MESSAGE_SECRET));
        initPushAgent();
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
    }

    /**
     * Notification display limits are set in their own try, so a failure there does not stop
     * handler and vendor registration. Registration with PushAgent comes before the vendor channel
     * registrations and the log redirection.
     */
    private static void initPushAgent() {
        final PushAgent pushAgent = PushAgent.getInstance(getAppContext());
        /**
         * 通知栏显示消息条数设置
         */

        try {
            pushAgent.setDisplayNotificationNumber(3);
            /**
             * 通知栏点亮和消息声音提醒
             */
            pushAgent.setNotificationPlaySound(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // new Handler() binds to the Looper of the thread delivering the message, so the
                // click tracking and the toast of msg.custom run on that thread's queue.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "push  OnClick");
                        //自定义消息的点击统计
                        UTrack.getInstance(getAppContext())
                                .trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public Notification getNotification(Context context,
                                                UMessage msg) {
                // builder_id 1 returns a notification from an empty Notification.Builder; any
                // other id falls back to the library's default notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        return builder.getNotification();
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        /**
         * 客户端通知打开回调
         */

        final UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        AppLogger.info(TAG, "mPushAgent.register");
        // On success the token is saved with AppPrefs.setXgToken and UPDATE_STATUS_ACTION is
        // broadcast so listeners can refresh. On failure the error is only logged and nothing is
        // retried here.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回device token
                Log.i(TAG, "PushAgent device token: " + deviceToken);
                AppPrefs.setXgToken(instance, deviceToken);
                Intent intent = new Intent(UPDATE_STATUS_ACTION);
                GlobalApplication.getAppContext().sendBroadcast(intent);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // 注册失败会返回错误信息
                Log.i(TAG, "PushAgent register fail= " + errCode + " --> " + errDesc);
            }
        });

        pushAgent.setPushIntentServiceClass(UMPushIntentService.class);
        MiPushRegistar.register(getAppContext(), getAppContext().getString(R.string.XIAOMI_ID),
                getAppContext().getString(R.string.XIAOMI_KEY));
        HuaWeiRegister.register(instance);
        OppoRegister.register(getAppContext(), getAppContext().getResources().getString(R.string.OPUSH_APPKEY),
                getAppContext().getResources().getString(R.string.OPUSH_MESSAGE_SECRET));
        VivoRegister.register(getAppContext());

        // Sends the push library's log output to Log.d under TAG; the tag passed to setTag is
        // ignored.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(getAppContext(), newLogger);
    }

    /**
     * Loading AsyncTask here, on the main thread, makes its static initialisation happen on this
     * thread before any background thread first touches the class.
     */
    public void initAsyncTask() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ex) {
            LogUtils2.logDebug(ex);
            ex.printStackTrace();
        }
    }

    // 定位
    public void updateLocation() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getApplicationSelf())) {
            AppLogger.debug("未同意隐私协议updateLocation");
            return;
        }
        if (mLocationProviderGD == null) {
            mLocationData = new LocationData();
            mLocationProviderGD = new LocationProvider(getApplicationSelf());
        }
        mLocationProviderGD.restartLocation();
        AppLogger.debug("location：开始定位");
    }

    /**
     * FROYO is API 8, so this sets http.keepAlive to false only on releases older than that; on
     * newer systems it does nothing.
     */
    private void disableKeepAliveOnOldOs() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns the Application itself, or null before onCreate has assigned instance.
     */
    public static Context getAppContext() {
        return instance;
    }

    /**
     * Null-safe variant: returns null instead of throwing when the singleton is not yet set.
     */
    public static Resources getAppResources() {
        if (instance == null) {
            return null;
        }
        return instance.getResources();
    }

    public static void clearLoginHandler() {
        LoginHandler = null;
    }

    /**
     * Nothing is sent for an empty channel id. Otherwise "ac" and "c" are packed, empty values are
     * stripped by MapUtils, and the request is fired without a callback.
     */
    private void sendChannelReport(String channelID, String urlAc) {
        if (!TextUtils.isEmpty(channelID)) {
            Map<String, Object> params = new HashMap<>();
            params.put("ac", urlAc);
            params.put("c", channelID);
            MapUtils.removeEmptyValues(params);
            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                    ApiRequestHelper.getBasicService2().sendsemId(params), (SimpleResponseCallback) null);
        }
    }

    /**
     * Lazily resolves the channel when nothing has set it yet. After loadChannel the value is
     * never empty, because failures fall back to "fitness".
     */
    public String getchannel() {
        if (TextUtils.isEmpty(umeng_channel)) {
            loadChannel(instance);
        }
        return umeng_channel;
    }

    /**
     * The channel string is split on "_": "abc_42" gives channel "abc" and id "42", and "a_b_c"
     * keeps only "a" and "b". "_42" leaves an empty name, so the channel becomes "fitness" with id
     * "42". "abc_" splits to one element, so split[1] throws and the catch sets "fitness", leaving
     * the id unchanged.
     */
    private void loadChannel(Context c) {
        try {
            String channel = ChannelUtil.getChannel(c);
            if (!TextUtils.isEmpty(channel)) {
                if (channel.contains("_")) {
                    String[] split = channel.split("_");
                    channel = split[0];
                    umeng_channel_ID = split[1];
                }
                if (!TextUtils.isEmpty(channel)) {
                    umeng_channel = channel;
                } else {
                    umeng_channel = "fitness";
                }
            } else {
                umeng_channel = "fitness";
            }
        } catch (Exception e) {
            umeng_channel = "fitness";
            e.printStackTrace();
        }
    }

    /**
     * Reports at most once while the AppPrefs guide flag stays set: "bdsem" is sent with ac "sem",
     * and any other or empty name with ac "channel". The flag is set right after the request is
     * queued, without waiting for its result.
     */
    private void registerUmengChannel(String channelId, String channelName) {
        Log.d("TDGlobalApplication", "GlobalApplication registerUmeng channelid " + channelId + " channel " + channelName);
        try {
            if (!TextUtils.isEmpty(channelId)) {
                if (TextUtils.isEmpty(channelName) || !channelName.equals("bdsem")) {
                    if (!AppPrefs.isGuide(getApplicationSelf())) {
                        sendChannelReport(channelId, "channel");
                        AppPrefs.setGuide(getApplicationSelf(), true);
                    }
                } else {
                    if (!AppPrefs.isGuide(getApplicationSelf())) {
                        sendChannelReport(channelId, "sem");
                        AppPrefs.setGuide(getApplicationSelf(), true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the ActivityManager name first and then /proc. If either lookup throws, the method
     * answers true, so the main-process initialisation still runs.
     */
    private boolean isMainProcess() {
        try {
            String name = getProcessName(getApplicationSelf());
            if (!TextUtils.isEmpty(name) && getApplicationSelf().getPackageName().equals(name)) {
                return true;
            }
            String processNameByPid = getProcessNameByPid(Process.myPid());
            return !TextUtils.isEmpty(processNameByPid) && getApplicationSelf().getPackageName().equals(processNameByPid);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns the name of the running process entry whose pid matches this process. It gives null
     * when the system returns no list or no entry matches.
     */
    private String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == Process.myPid() && processInfo.processName != null) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. The arguments there are NUL-separated, so the
     * line can end in NUL characters; trim strips them because it removes every character up to
     * U+0020.
     */
    private static String getProcessNameByPid(int pid) {
        String processName = null;
        BufferedReader mBufferedReader = null;
        try {
            mBufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = mBufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (mBufferedReader != null)
                    mBufferedReader.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * Only on API 28 and above, and only in processes whose name differs from the package name, is
     * the process name used as the WebView data directory suffix. The main process keeps the
     * default directory.
     */
    private void setWebViewDataSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(instance);
            if (TextUtils.isEmpty(processName)) {
                processName = getProcessNameByPid(Process.myPid());
            }
            if (!getApplicationSelf().getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Always true; no state affects the answer.
     */
    public boolean isClearAd() {
        return true;
    }

    @NonNull
    public static GlobalApplication getGlobalApp() {
        return instance;
    }

    /**
     * Set on every background switch; onForeground compares it with the current time to apply the
     * 30000 ms session rule.
     */
    public static long mTimeBack;

    public static long mTimeBackForRed;

    /**
     * Registered once from onCreate. Example: backgrounded at T and foregrounded at T+45s gives
     * 45000 > 30000, so sessionFront is regenerated; at T+10s it is kept. Each foreground also
     * stores the compact startup date, schedules the splash check and start report, syncs
     * experiments and reports logs.
     */
    private void registerAppFrontBackListener() {
        new ForegroundWatcher().register(instance, new ForegroundWatcher.ForegroundCallback() {
            @Override
            public void onForeground() {
                AppLogger.error(TAG, "regitAppFront " + " onFront:");
                if (isAppBack == 1) {
                    isAppBack = 2;
                    BadgeUtils.clearBadge(getAppContext());
                }
                //点吊起切回前台
                if (isAppBack == 2 && (System.currentTimeMillis() - mTimeBack > 30000)) {
                    sessionFront = System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 5);
                    AppLogger.debug(TAG, "GlobalApplication.sessionFront2:" + sessionFront);
                }
                AppPrefs.setPrefString(getAppContext(), "KEY_LAST_STARTUP_TIME", TimeUtils.getCompactDate());
                showSplashIfNeeded();
                sendPushStartDelayed();
                // 实验上报
                ExperimentSync.Companion.sync();
                // 日志上报
                ActionLogger.LogSender.report();

                // When the stored badge count is zero, zero is applied to the launcher badge again
                // on every return to the foreground.
                if (OppoBadger.badgeCount == 0) {
                    OppoBadger.applyBadgeCount(instance, 0);
                }
            }

            // Marks the app as backgrounded and clears the push attribution. A later foreground
            // that no push path fills reports an empty job id and scene "0".
            @Override
            public void onBackground() {
                BaseActivity.setIsSchemeOpen(false);
                isAppBack = 1;
                mTimeBack = System.currentTimeMillis();
                mTimeBackForRed = System.currentTimeMillis();
                pushJobId = "";
                pushChannel = "";
                open_scene = "0";
                AppLogger.info(TAG, "regitAppFront " + "onBack: ");
            }
        });
    }

    /**
     * The report is sent 2000 ms after foregrounding, so attribution values written during that
     * window are included. The fields are cleared right after sending, so the next report starts
     * fresh.
     */
    private void sendPushStartDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pushJobId.contains("ongoingpush")) {
                    open_scene = "7";
                }
                //报活
                ApiRequestHelper.getInstance().requestRaw(null, ApiRequestHelper.getTDLogService().sendStart(pushJobId, open_scene, pushChannel), null);
                AppLogger.error(TAG, "regitAppFront " + " onFront: " + " 报活  - pushJobId = " + pushJobId);
                pushJobId = "";
                pushChannel = "";
                open_scene = "0";
            }
        }, 2000);
    }

    /**
     * The first run after process start only records the time and clears firstLaunch. If
     * isOtherLoginOrShare is set, one re-show is skipped and the flag is cleared. Otherwise the
     * splash opens only when none of the listed activities are on the stack, the app was not
     * opened by scheme, and 180000 ms have passed. For example, 120000 ms since the last show
     * means no splash.
     */
    private void showSplashIfNeeded() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //冷启动或第一次启动的时候，不需要
                if (!firstLaunch) {
                    if (!isOtherLoginOrShare) {
                        long time = System.currentTimeMillis() - lastShowSplashTime;
                        AppLogger.info(TAG, "时间差：" + time);
                        AppLogger.info("推送进前台", "isOtherLoginOrShare 2  ：" + isOtherLoginOrShare);
                        if (!ActivityStack.containsActivity(instance, "SplashActivity") && // 已打开的activity不是启动界面
                                !ActivityStack.containsActivity(instance, "VideoRecordActivity") &&
                                !ActivityStack.containsActivity(instance, "VideoRecordXWActivity") &&
                                !ActivityStack.containsActivity(instance, "VideoEditorActivity") &&
                                !ActivityStack.containsActivity(instance, "VideoEditorXWActivity") &&
                                !ActivityStack.containsActivity(instance, "VideoCoverActivity") &&
                                !ActivityStack.containsActivity(instance, "VideoPreviewActivity") &&
                                !ActivityStack.containsActivity(instance, "AccountPayActivity") &&
                                !ActivityStack.containsActivity(instance, "LivePlayActivity") &&
                                !ActivityStack.containsActivity(instance, "HomeStudyActivity") &&
                                !ActivityStack.containsActivity(instance, "LivePushActivity") &&
                                !BaseActivity.isSchemeOpen() && // 非外链打开的app
                                (lastShowSplashTime == 0 || time >= 3 * 60 * 1000)) {
                            AppLogger.debug("GlobalApplication", "lastShowSplash: " + lastShowSplashTime);
                            try {
                                PageTracker.getInstance().setPaused(true);
                                Intent intent = new Intent(instance, SplashActivity.class);
                                intent.putExtra("isFront", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                instance.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //记录展示时间，SPLASH间隔3分钟
                            lastShowSplashTime = System.currentTimeMillis();

                            // Only when MainActivity is already on the stack does it get an
                            // EventMainFrontBack to react to the splash re-show.
                            if (ActivityStack.containsActivity(instance, "MainActivity")) {
                                EventBus.getDefault().post(new EventMainFrontBack());
                            }
                        }
                    } else {
                        isOtherLoginOrShare = false;
                    }
                }
                if (lastShowSplashTime == 0) {
                    lastShowSplashTime = System.currentTimeMillis();
                }
                firstLaunch = false;
            }
        }, 300);
    }

    /**
     * Lets other code push the next splash re-show at least 180000 ms into the future.
     */
    public void resetLastShowSplash() {
        lastShowSplashTime = System.currentTimeMillis();
    }

    /**
     * startService can throw, for example IllegalStateException when background services are not
     * allowed. The error becomes a Throwable carrying only the message, sent to CrashReport only
     * with consent, and the nested try keeps that reporting from throwing out of onCreate.
     */
    private void startLifecycleService() {
        Log.d(TAG, " startLifecycleService begin");
        try {
            Intent intent = new Intent(getAppContext(), LifecycleService.class);
            getAppContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "启动LifecycleService失败：" + e.getLocalizedMessage();
            try {
                if (AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
                    CrashReport.postCatchedException(new Throwable(msg));
                }
            } catch (Exception e0) {
                e0.printStackTrace();
            }
        }
        Log.d(TAG, " startLifecycleService end");
    }

    /**
     * Consent-gated. It passes the X5 adapter to the SDK, which ties it to the TBS core set up by
     * initTBS.
     */
    public static void initYouzan() {
        if (!AppPrefs.isHasShowPrivateAlertNew(getAppContext())) {
            AppLogger.debug("未同意隐私协议initYouzan");
            return;
        }
        // 初始化有赞sdk
        YouzanSDK.init(getAppContext(), getAppContext().getString(R.string.youzan_client_id),
                new YouZanSDKX5Adapter());
    }

    /**
     * On API 28 and above it makes two reflective calls, each in its own try so the second runs
     * even if the first throws. The first makes a PackageParser$Package constructor accessible.
     * The second sets ActivityThread.mHiddenApiWarningShown to true on the current ActivityThread.
     */
    private void unlockHiddenApi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            try {
                Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
                java.lang.reflect.Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThreadMethod = clazz.getDeclaredMethod("currentActivityThread");
                currentActivityThreadMethod.setAccessible(true);
                Object currentActivityThread = currentActivityThreadMethod.invoke(null);
                // 拿到原始的 mHiddenApiWarningShown 字段
                Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs LogEventReporter as the reporter for LogManager; it runs in every process.
     */
    private void initLogger() {
        LogManager.getInstance().setReporter(new LogEventReporter());
    }

    /**
     * The step flag is written as 1 before JLibrary.InitEntry and as 2 after the request. If the
     * process dies in between, the next launch reads step 1, needsMiitInit returns true, and the
     * else branch sets oaidDisabled instead of retrying. Below API 26 oaid is always disabled.
     */
    private void initMiitId() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppPrefs.getNeedGetOaid(getAppContext()) == 1 && !needsMiitInit()) {
                    AppPrefs.setNeedGetOaidStep(getAppContext(), 1);
                    JLibrary.InitEntry(getAppContext());
                    new OaidListener().requestOaid(getAppContext());
                    AppPrefs.setNeedGetOaidStep(getAppContext(), 2);
                } else {
                    DeviceInfo.oaidDisabled = true;
                }
            } else {
                DeviceInfo.oaidDisabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True on API 29 and above when SystemUtils2 reports the restriction, or whenever a previous
     * attempt stopped at step 1.
     */
    private boolean needsMiitInit() {
        return (SystemUtils2.isOaidRestricted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                || AppPrefs.getNeedGetOaidStep(getAppContext()) == 1;
    }

    /**
     * Stores the given list reference as is, without copying; getProjectionDevices returns that
     * same reference.
     */
    public void setLeDevices(List<DeviceItem> leDevices) {
        projectionDevices = leDevices;
    }

    public List<DeviceItem> getProjectionDevices() {
        return projectionDevices;
    }

    /**
     * 广播监听APP安装成功
     */
    private TDInstallAppBroadcast installAppReceiver;

    /**
     * Registered on the application context, so it lives as long as the process. The "package"
     * data scheme is required because package broadcasts carry a package: URI, and a filter
     * without a scheme would not match them.
     */
    public void rigisterAppInstallReceiver() {
        installAppReceiver = new TDInstallAppBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        instance.registerReceiver(installAppReceiver, intentFilter);
    }

    /**
     * Handles both added and replaced packages the same way. It notifies AdDownloadManager,
     * reports a matching score-shop ad, deletes the cached APK and tells the installed-app
     * tracker.
     */
    public class TDInstallAppBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())
                    || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, intent.getAction())) {
                if (intent.getData() != null) {
                    // getSchemeSpecificPart strips the "package:" prefix from the data URI,
                    // leaving just the package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    Log.d("TDInstallAppBroadcast_", "安装的app的包名是-------->" + packageName);
                    AdDownloadManager.getInstance().onInstallEnd(packageName);

                    // 积分商城下载安装上报
                    TencentScoreShopClient.AdReportInfo info = TencentScoreShopClient.findAdInfoByKey(packageName);
                    if (info != null) {
                        AppLogger.info("ad_report_post3", "packageName" + " : " + packageName);
                        // When buildParams returns null, the POST report, unregister and flower
                        // request are all skipped for this package.
                        Map<String, String> reportParams = TencentScoreShopClient.buildParams(info, instance, "7");
                        if (reportParams != null) {
                            AdReporter.sendPostRequest(TencentScoreShopClient.getReportUrl(), reportParams);
                            // Unregistered right after the report is posted, so a later reinstall
                            // of the same package finds no info and is not reported again.
                            TencentScoreShopClient.unregister(info.adType);
                            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                                    ApiRequestHelper.getBasicService2().scoreDownloadFlower(info.extra), new SimpleResponseCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object bean, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                            //执行统计
                                            StatUtils.countEvent(instance, "SCORE_SHOP_DOWNLOADED_INSTALL_COMPLETE");
                                            //执行事件
                                            EventScoreTaskInstalled event = new EventScoreTaskInstalled();
                                            event.packageName = info.adKey;
                                            EventBus.getDefault().post(event);
                                        }

                                        @Override
                                        public void onFailure(String message, int status) throws Exception {
                                        }
                                    });
                        }
                    }

                    // The cached APK path is storageDir plus "addownload/" plus the package name
                    // and ".apk"; the file is removed only when it exists.
                    String apkName = DeviceInfo.storageDir + "addownload/" + packageName + ".apk";
                    File file = new File(apkName);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The field is initialised at construction, so this is skipped only if other
                    // code has set it to null.
                    if (mTmAdInStalledApp != null) {
                        mTmAdInStalledApp.reportInstall(packageName, apkName);
                    }
                }
            }
        }
    }

    /**
     * Builds a default OkHttp client with no custom timeouts or interceptors; it is used only as
     * Glide's network stack.
     */
    private OkHttpClient createOkHttpClient() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().build();

        return client;

    }

    private Application getApplicationSelf() {
        return this;
    }

    /**
     * Created with the application object, so the install receiver can use it as soon as it is
     * registered.
     */
    public InstalledAppAdTracker mTmAdInStalledApp = new InstalledAppAdTracker();

    /**
     * 启动耗时计算相关
     */
    private void reportLaunchDuration() {
        if (!AppPrefs.shouldTdlogRecord(getAppContext(), "application_lunch")) {
            return;
        }
        String processName = getProcessName(getAppContext());
        if (!TextUtils.isEmpty(processName) && processName.equals("com.bokecc.dance")) {//只记录主进程的
            long startTime = System.currentTimeMillis() - mStartTime;
            if (startTime > 0 && startTime < 10 * 1000) {
                AppComponents.getLog().logKeyValues("application_lunch", "duration", startTime);
                AppPrefs.recordTdlogDay(getAppContext(), "application_lunch");
            }
        }
    }
}
