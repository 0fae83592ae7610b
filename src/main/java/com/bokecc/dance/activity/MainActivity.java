/*
 * Runs the app's four-page home screen: a ViewPager fed by HomePageAdapter holds the home,
 * fitness, tiny-video and mine pages, and a bottom RadioGroup follows it through the tab click
 * listeners, HomePageChangeListener and the select*Tab helpers. onCreate reads the launch intent
 * and any app-scheme URI into initialTab, builds the views, registers two broadcast receivers and
 * EventBus, and starts permission, download-relocation and startup-log work; onDestroy removes
 * those registrations and stops downloads. Badges on the mine and tiny-video tabs come from
 * network calls made in onResume, and also from EventBus and broadcast events. The back key uses a
 * two-second double-press window that one quit survey may interrupt, and fitness-quit events lead
 * to an ad or a share dialog.
 */
package com.bokecc.dance.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.log.ActionLogger;
import com.bokecc.badger.BadgeManager;
import com.bokecc.badger.OppoBadger;
import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.dialog.OpenNotifyDialog;
import com.bokecc.basic.dialog.quitsurvey.QuitSurveyDialog;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadQueueManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.file.DownloadData;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.InfoUploader;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ApkDownloadTask;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CrashLogHelper;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils2;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.NotificationUtils2;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StatusBarUtils;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.YouzanLoginHelper;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.experiment.ExperimentConfigStore;
import com.bokecc.basic.utils.experiment.ExperimentSync;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceIdStore;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.app.components.DownloadComponent;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.fragment.HomeFragment;
import com.bokecc.dance.fragment.MineFragmentNew;
import com.bokecc.dance.fragment.RecommendFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager;
import com.bokecc.dance.models.event.EventExpertStart;
import com.bokecc.dance.models.event.EventSquareHotBanner;
import com.bokecc.dance.models.rxbusevent.StopMusicEvent;
import com.bokecc.dance.player.manager.VideoPlayerManager;
import com.bokecc.dance.sdk.DownloadItem;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.ActivateTask;
import com.bokecc.dance.task.AppUpdateChecker;
import com.bokecc.dance.task.LogUploadTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.features.download.DownloadMigrator;
import com.bokecc.features.download.data.DownloadVideoData;
import com.bokecc.fitness.FitnessAdManager;
import com.bokecc.fitness.dialog.DialogFitTimePicAndAd;
import com.bokecc.fitness.dialog.FitQuestionDialog;
import com.bokecc.fitness.dialog.FitShareDialog;
import com.bokecc.fitness.fragment.FitnessCategoryListFragment;
import com.bokecc.fitness.models.FitnessQuestionEvent;
import com.bokecc.fitness.models.FitnessQuitEvent;
import com.bokecc.lifecycle.SyncService;
import com.bokecc.live.helper.TimerHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.android.downloader.DownTaskChange;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.ExperimentConfigModel;
import com.ixdatia.datasdk.model.FitShareModel;
import com.ixdatia.datasdk.model.FitTabModel;
import com.ixdatia.datasdk.model.HasNewFollowModel;
import com.ixdatia.datasdk.model.NotPlayUserModel;
import com.ixdatia.datasdk.model.QuitSurveyModel;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.datasdk.model.VideoPlayTimeModel;
import com.ixdatia.liblog.app.PageTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.youzan.androidsdk.YouzanSDK;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Most callbacks here work on the main thread and share the fields below. The exceptions are the
 * download relocation and syncDownloads, which run on io threads and touch only download data.
 */
public class MainActivity extends BaseActivity {
    /**
     * Built and registered in registerFollowReceiver and unregistered in onDestroy. Its listener
     * forwards a followed or unfollowed uid to homeFragment and asks mineFragment to reload user
     * info.
     */
    private FollowBroadcastReceiver followReceiver;
    /**
     * Only the request-code-17 branch of onRequestPermissionsResult reads releaseTask and
     * releaseInfo. That branch calls releaseTask.checkUpdate(releaseInfo) only when both are
     * non-null.
     */
    private AppUpdateChecker releaseTask;
    private ReleaseInfo releaseInfo;
    private View captureButton;
    /**
     * Time in milliseconds of the first press in the current exit window, or 0 when no window is
     * open. resetBackPressTime sets it back to 0 on every page change, so a press after switching
     * tabs starts a new window.
     */
    private long lastBackPressTime;
    private MainActivity.ActionReceiver actionReceiver;
    /**
     * pushDialog is the notification prompt built by showHomePushDialog, and the updateapp branch
     * of ActionReceiver returns early while it is showing. In the other direction,
     * showHomePushDialog returns early while installDialog is showing, so neither prompt opens
     * over the other.
     */
    private OpenNotifyDialog pushDialog;
    private AppInstallDialog installDialog;

    /**
     * Filled from the latest FitnessQuitEvent. requestFitShare divides fitnessSeconds by 60, the
     * session id goes with the share and time requests, and fitnessAdEnabled gates both the
     * interaction ad and the ad variant of the share dialog. fitnessAdView is created the first
     * time an ad is shown.
     */
    private FitnessAdManager fitnessAdView;
    private int fitnessSeconds;
    private String fitnessSessionId = "";
    private Boolean fitnessAdEnabled = false;

    /**
     * Static, so every instance shares it; each onCreate sets it back to false.
     */
    public static boolean mShowFollowGuide;
    /**
     * onStop sets this when the whole app has gone to the background. On the next onResume, if the
     * pager is on page 1, the fitness page display is reported again.
     */
    private boolean showFitShare = false;
    private LinearLayout searchLayout;

    /**
     * Bottom tab buttons. Pager pages 0 to 3 match radioHome, radioFit, radioTinyVideo and
     * radioMe, and each select*Tab helper leaves exactly one of them checked.
     */
    private RadioButton radioMe;

    private RadioButton radioFit;

    private RadioButton radioHome;

    private RadioButton radioTinyVideo;

    /**
     * HomePageAdapter.getItem fills these fields and returns the stored instance on later calls.
     * Every other method checks them for null first, because each one exists only after the
     * adapter has been asked for its page.
     */
    HomeFragment homeFragment;
    RecommendFragment recommendFragment;
    FitnessCategoryListFragment fitnessFragment;
    private MineFragmentNew mineFragment;

    private HomePageAdapter homePageAdapter;
    /**
     * Page index of the home page; onCreate uses it as the default for the "tab" extra.
     */
    public static final int DANCE_TAB = 0;
    public CustomViewPager main_viewPager;
    /**
     * tv_me_new is the mine tab's count label, point_me_new its red dot, and tv_tiny_video_new the
     * marker on the tiny-video tab. All are bound in findViews.
     */
    public TextView tv_tiny_video_new;
    private RelativeLayout liveGuideLayout;
    public TextView tv_capture_home;
    public View point_me_new;
    public TextView tv_me_new;
    private RadioGroup tabRadioGroup;

    private final int tabCountA = 7;
    private final int tabCountB = 6;
    /**
     * Page to open first, from 0 to 3. It comes from the "tab" extra, parseTabFromUri overrides it
     * for app-scheme links, and selectInitialTab applies it; any value other than 1, 2 or 3 opens
     * page 0.
     */
    private int initialTab;

    /**
     * fetchQuitSurvey fills this asynchronously. Until that response arrives, or when the model
     * has no list, onBackPressed shows the hint toast instead of the survey.
     */
    private QuitSurveyModel quitSurveyModel;

    private String tag3 = "MainActivity";

    /**
     * Set from the boolean "notification" extra. When it is true, initViewPager reads
     * EXTRA_WEBVIEW_TYPE before choosing the first page.
     */
    private boolean fromNotification3 = false;

    /**
     * True when the activity was started with the "isscheme" extra or an app-scheme URI. On exit,
     * onBackPressed then finishes the activity instead of bringing the launcher to the front.
     */
    private boolean fromScheme = false;
    /**
     * requestingPermission is true only while the batch prompt with code 18 is pending.
     * notifyDialogShowing covers the notification prompt from just before show until its dismiss
     * listener runs. Both are exposed through public getters.
     */
    private boolean requestingPermission = false;
    private boolean notifyDialogShowing = false;
    private long backPressInterval = 2000L;// 退出程序间隔

    /**
     * A random id per activity instance. It keys the PageTracker entries that reportLaunchSource
     * writes, including the reruns from onNewIntent.
     */
    private String pageId = UUID.randomUUID().toString();


    /**
     * Order matters here. reportLaunchSource and the two disable calls run before the base
     * onCreate. The intent extras are read before handleSchemeIntent(false), which may overwrite
     * initialTab and fromScheme, and all of this finishes before initViews, so selectInitialTab
     * inside initViewPager sees the final tab. EventBus registration comes after the views exist
     * because its subscribers change point_me_new.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        reportLaunchSource();
        disableDefaultAnimation();
        disableDefaultStatusBarLight();
        super.onCreate(savedInstanceState);
        // Start time for the debug log that reports how long setup took, up to
        // SyncService.addSyncAccount.
        long t = System.currentTimeMillis();
        setContentView(R.layout.activity_main);
        setSwipeEnable(false);
        //1.校验存储权限
        requestStoragePermission();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        StatUtils.countEvent(getApplicationContext(), "EVENT_BOTTOM_TAB_HOME_SHOW");
        fromNotification3 = getIntent().getBooleanExtra("notification", false);
        fromScheme = getIntent().getBooleanExtra("isscheme", false);
        initialTab = getIntent().getIntExtra("tab", MainActivity.DANCE_TAB);
        MainActivity.mShowFollowGuide = false;
        handleSchemeIntent(false);
        initViews();
        registerActionReceiver();
        registerFollowReceiver();
        DeviceInfo.getUserAgent(this.currentActivity);
        InfoUploader.upload(this.currentActivity);
        SyncService.addSyncAccount(this.currentActivity);
        AppLogger.debug(tag3, "time:" + (System.currentTimeMillis() - t));
        EventBus.getDefault().register(this.currentActivity);
        // The remaining calls start work that finishes later: a delayed log upload, the
        // quit-survey fetch, a background scan of finished downloads, and a one-time idle task.
        scheduleStartupLoad();
        fetchQuitSurvey();
        moveDownloadedVideos();
        registerIdleTask();
    }

    /**
     * queueIdle returns false, which removes the handler after its first run. The preference
     * cleanup therefore happens once, the first time the main thread's message queue goes idle
     * after onCreate.
     */
    private void registerIdleTask() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runIdleTasks();
                return false;
            }
        });
    }

    private void runIdleTasks() {
        AppPrefs.clearStartKey();
        AppPrefs.clearSearchTopKeyword();
    }

    /**
     * Both switches are read on the main thread. The download tasks are then loaded on an io
     * thread, and moveVideoFile runs for every task whose status is 3. videoCacheDelete is true
     * only when the experiment config and its download_video_cache entry both exist and is_del()
     * returns 1.
     */
    private void moveDownloadedVideos() {
        boolean migrated = ABParamManager.isDownloadVideoCache();
        ExperimentConfigModel config = ExperimentConfigStore.getConfig();
        final boolean videoCacheDelete = config != null && config.getDownload_video_cache() != null && config.getDownload_video_cache().is_del() == 1;
        AppComponents.getDownloader().loadTasks(new int[]{0}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<List<com.ixdatia.android.downloader.DownloadTask>>() {
            @Override
            public void accept(List<com.ixdatia.android.downloader.DownloadTask> downloadTasks) throws Exception {
                for (com.ixdatia.android.downloader.DownloadTask downloadTask : downloadTasks) {
                    if (downloadTask.getStatus() == 3) {
                        moveVideoFile(downloadTask, migrated, videoCacheDelete);
                    }
                }
            }
        });
    }

    /**
     * By default, only files whose path contains CCDownload/.videodownload move into
     * getCcDownloadDir. When both switches are on, the target becomes getDownloadDir and the test
     * is reversed, so every file outside that folder moves instead. Example: with both switches
     * on, a file under .../CCDownload/.videodownload/ stays, and a file b.mp4 stored anywhere else
     * goes to getDownloadDir()/b.mp4.
     */
    private void moveVideoFile(com.ixdatia.android.downloader.DownloadTask downloadTask, boolean migrated, boolean videoCacheDelete) {
        String destDir = FileUtils2.getCcDownloadDir();
        boolean isOlderVersion = downloadTask.getLocalPath().contains("CCDownload/.videodownload");
        if (videoCacheDelete && migrated) {
            destDir = FileUtils2.getDownloadDir();
            isOlderVersion = !isOlderVersion;
        }
        if (isOlderVersion) {
            File sd = new File(downloadTask.getLocalPath());
            if (sd.exists()) {
                String targetPath = destDir + "/" + sd.getName();
                // If the source already sits at the target path, copying would write the file onto
                // itself and the next step would then delete it, so the method returns first.
                if (new File(targetPath).getAbsolutePath().equals(sd.getAbsolutePath())) {
                    return;
                }
                FileUtils2.copyFileSilently(downloadTask.getLocalPath(), targetPath);
                File td = new File(targetPath);
                // The source is deleted only when the copy exists and has the same byte length. A
                // partial copy leaves the original file and the task record unchanged.
                if (td.exists() && td.length() == sd.length()) {
                    sd.delete();
                    try {
                        // After the move, the task and its DownloadVideoData tag both point at the
                        // new path, and queryTaskState blocks this io thread with blockingGet
                        // until it completes. Any exception is only printed.
                        DownloadVideoData downloadVideoData = (DownloadVideoData) downloadTask.getTag();
                        downloadTask.setLocalPath(targetPath);
                        downloadVideoData.setVideopath(targetPath);
                        AppComponents.getDownloader().queryTaskState(downloadTask).blockingGet();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Below Android 6.0, permissions are granted at install, so background init and the log sender
     * start at once. From 6.0 on, the runtime check is passed to TimerHelper with 500, and
     * requestAppPermissions performs it.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initBackgroundTasks();
            ActionLogger.LogSender.init(GlobalApplication.umeng_channel);
            return;
        }

        TimerHelper.startTimer(currentActivity, 500, new TimerHelper.TickListener() {
            @Override
            public void doNext(long number) {
                requestAppPermissions(number);
            }
        });
    }

    /**
     * Collects every permission not yet granted and asks for all of them in one request with code
     * 18, which onRequestPermissionsResult answers. Work that needs an already granted permission
     * starts here: the log sender when phone state is granted or on Android 10 and later, and
     * initBackgroundTasks when read storage is granted. Example: below Android 10 with only
     * location missing, the list has one entry, the log sender and background tasks start now, and
     * a one-permission prompt follows.
     */
    private void requestAppPermissions(long number) {
        AppLogger.debug(tag3, "申请权限");
        List<String> permissionList = new ArrayList<String>();
        // DeviceId
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            } else {
                ActionLogger.LogSender.init(GlobalApplication.umeng_channel);
            }
        } else {
            ActionLogger.LogSender.init(GlobalApplication.umeng_channel);
        }
        // 定位
        if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 存储权限 写
        if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 存储权限 读
        if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // 存储可用的时候再做一些初始化操作
            initBackgroundTasks();
        }
        // The flag is reset before the check, so a run with nothing to request leaves it false.
        requestingPermission = false;
        if (permissionList.size() != 0) {
            requestingPermission = true;
            String[] pArray = new String[permissionList.size()];
            permissionList.toArray(pArray);
            requestPermissions(pArray, 18);
        }
    }

    /**
     * Runs after device activation and prompts the user to turn notifications on while they are
     * off. Progress is kept in one preference string, written as TimeUtils.getCompactDate() + "_"
     * + count, and its date part is parsed with the pattern yyyyMMdd. The first prompt has no
     * record and always shows. Later prompts need days >= 7 and a count below 6, so while
     * notifications stay off the prompt appears at most six times.
     */
    private void showHomePushDialog() {
        TimerHelper.startTimer(currentActivity, 600, new TimerHelper.TickListener() {
            @Override
            public void doNext(long number) {
                // The timer callback may arrive after the activity has started finishing, and a
                // dialog must not attach to it then. A visible install dialog also takes priority
                // over this prompt.
                if (ScreenUtils2.isActivityFinishing(currentActivity)) {
                    return;
                }
                if (installDialog != null && installDialog.isShowing()) {
                    return;
                }
                if (!NotificationUtils2.isNotificationEnabled(currentActivity)) {
                    String lastShow = AppPrefs.getShowNotifyDialogDate(currentActivity);
                    boolean shouldShow = true;
                    int key = 0;
                    // Example: a record ending in _2 with days of 9 sets shouldShow to true and
                    // stores _3, while days of 3 shows nothing and keeps the record. A record that
                    // fails to parse is cleared and skipped, so the next call treats it as a first
                    // prompt.
                    if (!TextUtils.isEmpty(lastShow)) {
                        try {
                            StatUtils.countEvent(currentActivity, "EVENT_SYSTEM_PUSH_CLOSE");
                            shouldShow = false;
                            int days = TimeUtils.daysBetween(new Date(), TimeUtils.parseDate(lastShow.substring(0, lastShow.indexOf("_")), "yyyyMMdd"));
                            key = Integer.parseInt(lastShow.substring(lastShow.indexOf("_") + 1));
                            if (days >= 7 && key < 6) {
                                shouldShow = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppPrefs.setShowNotifyDialogDate(currentActivity, "");
                            shouldShow = false;
                        }
                    }
                    if (shouldShow) {
                        StatUtils.countEvent(currentActivity, "EVENT_HOMEPUSH_SHOW");
                        pushDialog = new OpenNotifyDialog(currentActivity, 2);
                        pushDialog.setActionListener(new View.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                SystemUtils2.openNotificationSettings(currentActivity);
                                StatUtils.countEvent(currentActivity, "EVENT_HOMEPUSH_CLICK");
                                pushDialog.dismiss();
                            }
                        });
                        pushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                notifyDialogShowing = false;
                            }
                        });
                        // The flag is raised before show, so isNotifyDialogShow reports true at
                        // once. show can throw when the window is gone, and the flag is then
                        // lowered again.
                        try {
                            notifyDialogShowing = true;
                            pushDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyDialogShowing = false;
                        }
                        // The record is written even when show threw, so a failed show still
                        // counts toward the six prompts.
                        AppPrefs.setShowNotifyDialogDate(currentActivity, TimeUtils.getCompactDate() + "_" + (key + 1));
                    }
                } else {
                    // Notifications are on, so the record is cleared, and the next period with
                    // notifications off starts again from the first prompt.
                    AppPrefs.setShowNotifyDialogDate(currentActivity, "");
                }
            }
        });
    }

    /**
     * Tags this activity's PageTracker entry by launch source. It uses "P038" when the data URI's
     * action parameter is "2", or, with no URI, when the from_keep_live extra is 1; any other data
     * URI gets "P040", and every other launch gets no page. markReady runs whenever an intent
     * exists, so a plain launch is still marked ready.
     */
    private void reportLaunchSource() {
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                if (TextUtils.equals(uri.getQueryParameter("action"), "2")) {
                    PageTracker.getInstance().setPage(pageId, "P038");
                } else {
                    PageTracker.getInstance().setPage(pageId, "P040");
                }
            } else if (getIntent().getIntExtra("from_keep_live", 0) == 1) {
                PageTracker.getInstance().setPage(pageId, "P038");
            }
            PageTracker.getInstance().markReady(pageId);
        }
    }

    /**
     * No page name is supplied here; reportLaunchSource tags the page through PageTracker instead.
     */
    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * The badge work is passed to TimerHelper with 200. Logged-in users get badge and message
     * refreshes, logged-out users lose the mine count label, and both fetch the tiny-video counts.
     * handleSchemeIntent(true) then handles a scheme URI that onNewIntent stored with setIntent
     * and switches tabs; an URI already handled was removed from the intent, so it does not run
     * twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        TimerHelper.startTimer(currentActivity, 200, new TimerHelper.TickListener() {
            @Override
            public void doNext(long number) {
                if (AccountUtils.isLoggedIn()) {
                    loadLoggedInData();
                } else {
                    hideMeBadge();
                }
                fetchTinyVideoMessages();
            }
        });
        handleSchemeIntent(true);

        // showFitShare means the app came back from the background. Returning to page 1 (fitness)
        // then reports the page display, just as a tab switch would.
        if (showFitShare && main_viewPager != null && main_viewPager.getCurrentItem() == 1) {
            EventLog.reportEvent2("e_followdance_page_display");
            StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_SQUARE_SHOW", "1");
        }
    }

    /**
     * Set to true by onPause and by pauseFitnessAd (tab switches and the capture button), and to
     * false by onResume. While it is true, requestFitShare shows no dialog.
     */
    private boolean paused = false;

    /**
     * Audio focus is abandoned with a null listener before the base onPause runs. Any failure goes
     * to CrashReport as a caught exception and does not stop the pause.
     */
    @Override
    protected void onPause() {
        this.paused = true;
        //释放音频焦点
        try {
            AudioManager mAudioManager = (AudioManager) GlobalApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(null);
        } catch (Throwable ex) {
            CrashReport.postCatchedException(ex);
        }

        super.onPause();
        pauseFitnessAd();
    }

    private void initViews() {
        findViews();
        scheduleRefresh();
    }

    /**
     * Every view field is bound before initViewPager runs, because the tab selection there checks
     * the radio buttons and sets their text sizes. The mine tab label depends on login state;
     * onRestart and the login broadcasts update it later.
     */
    private void findViews() {
        tv_me_new = (TextView) findViewById(R.id.tv_me_new);
        point_me_new = findViewById(R.id.v_new_point);
        tv_tiny_video_new = (TextView) findViewById(R.id.tv_tiny_video_new);
        tv_capture_home = findViewById(R.id.tv_capture_home);
        tabRadioGroup = (RadioGroup) findViewById(R.id.main_tab_RadioGroup);
        liveGuideLayout = (RelativeLayout) findViewById(R.id.rl_live_guide);
        radioHome = (RadioButton) findViewById(R.id.radio_home);
        radioFit = (RadioButton) findViewById(R.id.radio_fit);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_home);
        applyFitTabStyle(radioFit);
        radioMe = (RadioButton) findViewById(R.id.radio_me);
        radioTinyVideo = (RadioButton) findViewById(R.id.radio_tiny_video);
        if (AccountUtils.isLoggedIn()) {
            radioMe.setText(getString(R.string.home_me));
        } else {
            radioMe.setText(getString(R.string.home_nologin));
        }
        radioFit.setVisibility(View.VISIBLE);
        main_viewPager = (CustomViewPager) findViewById(R.id.pager);
        main_viewPager.setScroll(false);
        captureButton = findViewById(R.id.iv_capture_home);

        initViewPager();
        bindClickListeners();
        updateMeRedDot();
        refreshBadgeDot();
    }

    /**
     * Cached parse of the fit-tab preference, used by HomePageAdapter. It is parsed once, the
     * first time a page needs it while the preference is non-empty. applyFitTabStyle parses its
     * own local copy.
     */
    private FitTabModel fitTabModel = null;
    /**
     * Applies the tab name and icons that the fit-tab preference stores as JSON. With no stored
     * value, or a value that parses to null, the button keeps its layout defaults.
     */
    private void applyFitTabStyle(RadioButton radioFit) {
        if (radioFit == null) {
            return;
        }
        FitTabModel tabModel = null;
        if (!TextUtils.isEmpty(AppPrefs.getFitTabInfo(this))) {
            tabModel = JsonHelper.getInstance().fromJson(AppPrefs.getFitTabInfo(this), FitTabModel.class);
        }
        if (tabModel != null) {
            if (!TextUtils.isEmpty(tabModel.getFitness_tab_name())) {
                radioFit.setText(tabModel.getFitness_tab_name());
            }
            if (tabModel.getFitness_tab_icon() != null) {
                updateFitTabIconFromNet(currentActivity, tabModel.getFitness_tab_icon(), radioFit);
            }
        }
    }

    /**
     * Needs exactly two non-empty image paths, each passed through TextFormatUtils.addApiHost:
     * index 1 is the checked icon and index 0 the unchecked one. The second load starts only
     * inside the first one's callback, so the drawable is set on the button only after both
     * bitmaps arrive. If either bitmap is null, the button keeps its current icon. Bounds come
     * from the built-in home_fitness drawable, so the remote icons take its size.
     */
    public void updateFitTabIconFromNet(Context context, List<String> imageList, RadioButton radioButton) {
        if(imageList == null || imageList.size() != 2 || TextUtils.isEmpty(imageList.get(0)) || TextUtils.isEmpty(imageList.get(1))){
            return;
        }
        final StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable df = context.getResources().getDrawable(R.drawable.home_fitness);

        ImageLoader.loadCircularFromContext(context, TextFormatUtils.addApiHost(imageList.get(1)))
                .into(new ImageRequestBuilder.ImageLoadCallback() {
            @Override
            public void onResourceReady(final Bitmap bmp) {
                if (bmp == null) {
                    return;
                }
                try {
                    Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
                    // The checked state is added first. A StateListDrawable uses the first state
                    // that matches, and the negated state_checked entry added later covers the
                    // unchecked case.
                    stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);

                    ImageLoader.loadCircularFromContext(context, TextFormatUtils.addApiHost(imageList.get(0)))
                            .into(new ImageRequestBuilder.ImageLoadCallback() {
                        @Override
                        public void onResourceReady(final Bitmap bmp) {
                            if (bmp == null) {
                                return;
                            }
                            try {
                                Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
                                stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, drawable);
                                stateListDrawable.setBounds(0, 0, df.getMinimumWidth(), df.getMinimumHeight());
                                radioButton.setCompoundDrawables(null, stateListDrawable, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateMeRedDot(){
        if (AppPrefs.isHasStartExpert(currentActivity) && !AppPrefs.isHasExpertRedTab(currentActivity)) {
            point_me_new.setVisibility(View.GONE);
        } else {
            point_me_new.setVisibility(View.GONE);
        }
    }

    private void refreshBadgeDot() {
        boolean showNew = BadgeManager.with(currentActivity).needsUpdate();
        if (point_me_new != null && showNew) {
            point_me_new.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab button switches the pager without animation and sets the status bar dark mode: off
     * for home, on for the other three pages. Tapping the button of the page already shown scrolls
     * that page's list to the top; getUserVisibleHint decides whether the page is the one shown.
     */
    private void bindClickListeners() {
        liveGuideLayout.setOnClickListener(this::onLiveGuideClick);
        radioHome.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (homeFragment != null && homeFragment.getUserVisibleHint()) {
                    homeFragment.scrollCurrentToTop();
                }
                main_viewPager.setCurrentItem(0, false);
                StatusBarUtils.setStatusBarDarkMode(currentActivity, false);
            }
        });
        radioFit.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (fitnessFragment != null && fitnessFragment.getUserVisibleHint()) {
                    fitnessFragment.scrollCurrentListToTop();
                }
                main_viewPager.setCurrentItem(1, false);
                StatusBarUtils.setStatusBarDarkMode(currentActivity, true);
            }
        });
        radioTinyVideo.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // When the new-content marker is showing, a tap hides it and reloads the recommend
                // page instead of scrolling, because fetchTinyVideoMessages shows the marker only
                // when new items exist.
                if (tv_tiny_video_new.getVisibility() == View.VISIBLE) {
                    tv_tiny_video_new.setVisibility(View.GONE);
                    refreshTinyRecommendFragment();
                } else {
                    if (recommendFragment != null && recommendFragment.getUserVisibleHint()) {
                        recommendFragment.scrollToTop();
                    }
                }
                main_viewPager.setCurrentItem(2, false);
                StatusBarUtils.setStatusBarDarkMode(currentActivity, true);
            }
        });
        radioMe.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                showMineTab();
            }
        });
        // Before the recorder opens, the fitness ad is closed, which also sets paused.
        // StopMusicEvent is posted on RxBus to stop audio, and the click is logged through two
        // channels.
        captureButton.setOnClickListener(new DebouncedClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                pauseFitnessAd();
                // 停止所有音乐
                RxBus.getInstance().post(new StopMusicEvent());
                // 上报拍摄按钮点
                EventLog.reportEvent2("e_shoot_button_home");
                ActionLogger.LogSender.trackClick("拍摄按钮");
                openShootPage();
            }
        });
    }

    /**
     * Hides the live guide and stores KEY_LIVE_GUIDE_ENTER as true.
     */
    @SensorsDataInstrumented
    private void onLiveGuideClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        liveGuideLayout.setVisibility(View.GONE);
        AppPrefs.setPrefBoolean(this, "KEY_LIVE_GUIDE_ENTER", true);
    }

    /**
     * Opening the mine page hides both of its badges. If the red dot was visible, the expert
     * red-tab flag and the current red id are saved as seen, so later onExpertStarted and
     * fetchMessages calls keep the dot hidden.
     */
    private void showMineTab() {
        main_viewPager.setCurrentItem(3, false);
        if (tv_me_new.getVisibility() == View.VISIBLE) {
            tv_me_new.setVisibility(View.GONE);
        }
        if (point_me_new.getVisibility() == View.VISIBLE) {
            point_me_new.setVisibility(View.GONE);
            AppPrefs.setHasExpertRedTab(getApplicationContext(), true);
            String lastRedId = AppPrefs.getExpertRedId(getApplicationContext());
            if (!TextUtils.isEmpty(lastRedId)) {
                AppPrefs.setTabShown(getApplicationContext(), lastRedId, true);
            }
        }
        StatusBarUtils.setStatusBarDarkMode(currentActivity, true);
    }

    /**
     * Does nothing if the recommend page has not been built yet.
     */
    public void refreshTinyRecommendFragment() {
        if (recommendFragment != null) {
            recommendFragment.refresh();
        }
    }

    /**
     * Opens the video recorder with type "xiuwu" and from "1" as parameters.
     */
    private void openShootPage() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "xiuwu");
        params.put("from", "1");
        IntentUtils.openVideoRecord(currentActivity, params);
    }

    /**
     * 申请好权限回调
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For code 17, a grant of the first result re-runs the update check when releaseTask and
        // releaseInfo are both set, and then reads the stored IMEI. Code 18 is the batch from
        // requestAppPermissions. It is processed only when the permission and result arrays are
        // non-empty and the same length, because an interrupted request returns empty arrays.
        // requestingPermission is cleared in both cases.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (releaseTask != null && releaseInfo != null) {
                    releaseTask.checkUpdate(releaseInfo);
                }
                DeviceIdStore.getStoredImei();
            }
        } else if (requestCode == 18) {
            if (permissions.length > 0 && grantResults.length > 0 && permissions.length == grantResults.length) {
                for (int i = 0; i < permissions.length; i++) {
                    // A location grant refreshes the app's location. It then asks TimerHelper with
                    // 3000 to call updateLocationInfo, which syncs the experiment config again.
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            GlobalApplication.getGlobalApp().updateLocation();
                            TimerHelper.startTimer(currentActivity, 3000, new TimerHelper.TickListener() {
                                @Override
                                public void doNext(long number) {
                                    updateLocationInfo(number);
                                }
                            });
                        }
                    } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (homeFragment != null) {
                                homeFragment.checkDownloadNewDot();
                            }
                            initBackgroundTasks();
                            DeviceIdStore.getStoredImei();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ExperimentSync.Companion.sync(false);
                            }
                        }
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        // The log sender starts whatever the user answers, since
                        // requestAppPermissions held it back only until this prompt returned. A
                        // grant also triggers an experiment sync.
                        ActionLogger.LogSender.init(GlobalApplication.umeng_channel);
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            ExperimentSync.Companion.sync(false);
                            AppLogger.debug(tag3, "获取了电话标识权限");
                        }
                    }
                }
            }
            requestingPermission = false;
        }
    }

    /**
     * The tick number is not used; the only work is one experiment config sync.
     */
    private void updateLocationInfo(long number) {
        AppLogger.debug(tag3, "更新位置信息");
        ExperimentSync.Companion.sync(false);
    }

    /**
     * Each model file lives under getModelDir(), named by the MD5 of its URL plus ".model". A
     * model counts as ready only when that file exists and its own MD5 equals the expected digest.
     * Unless both models pass, both downloads start again with their expected digests. Until the
     * activity is destroyed, the progress stream re-queues either URL's task whenever a change of
     * type 1 arrives.
     */
    private void downloadFaceModels() {
        if (FileUtils2.isPathExisting(FileUtils2.getModelDir() +
                Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model") &&
                "f829adc234f2ed1f00052394c8af24d0".equals(Md5Utils.getInstance().md5OfFile(FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model")) &&
                FileUtils2.isPathExisting(FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model") &&
                "fb9c37451ccf90d1939714161c110e69".equals(Md5Utils.getInstance().md5OfFile(FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model"))) {
            AppLogger.debug(tag3, "downloadModel：已经下载过");
            return;
        }
        final DownloadData videoModelDownloadData = new DownloadData("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model", "f829adc234f2ed1f00052394c8af24d0");
        DownloadComponent.Companion2.getInstance().downloadFile(videoModelDownloadData);
        final DownloadData extraModelDownladData = new DownloadData("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model", "fb9c37451ccf90d1939714161c110e69");
        DownloadComponent.Companion2.getInstance().downloadFile(extraModelDownladData);

        DownloadComponent.Companion2.getInstance().getProgressObservable().filter(new Predicate<DownTaskChange>() {
            @Override
            public boolean test(DownTaskChange change) throws Exception {
                return change.getChange() == 1;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity)).subscribe(new Consumer<DownTaskChange>() {
            @Override
            public void accept(DownTaskChange tasks) throws Exception {
                for (com.ixdatia.android.downloader.DownloadTask dt : tasks.getTasks()) {
                    if (dt.getUrl().equals("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model")) {
                        AppLogger.debug(tag3, "重新下载：URL_FACE_VIDEO_MODEL");
                        DownloadComponent.Companion2.getInstance().downloadFile(videoModelDownloadData);
                    } else if (dt.getUrl().equals("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model")) {
                        AppLogger.debug(tag3, "重新下载：URL_FACE_EXTRA_MODEL");
                        DownloadComponent.Companion2.getInstance().downloadFile(extraModelDownladData);
                    }
                }
            }
        });
    }

    /**
     * Called once storage can be read: from requestStoragePermission below Android 6.0, from
     * requestAppPermissions when read storage is already granted, or from the permission result.
     * syncDownloads runs on an io thread and is disposed when the activity is destroyed; the
     * completion consumer does nothing.
     */
    private void initBackgroundTasks() {
        io.reactivex.Completable.fromAction(() -> {
            syncDownloads();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity)).subscribe(() -> emptyTask());

        VideoCacheManager.getInstance();
        downloadFaceModels();
    }

    /**
     * When neither downloader has an active entry, its pending entries are deleted, and the queue
     * manager's transfer info is reloaded from the database. Any exception from that cleanup is
     * swallowed so the migration check still runs; the migration sits outside the try, so its
     * exceptions leave fromAction as an error.
     */
    private void syncDownloads() throws Exception {
        try {
            if (!hasDownloadTasks()) {
                removeDownloadTasks();
            }
            if (!hasSdkDownloadItems()) {
                removeSdkDownloadItems();
                TransferInfoStore.getInstance().loadFromDatabase();
            }
        } catch (Exception e) {
        }

        if (ABParamManager.needsDownloadMigration()) {
            DownloadMigrator.migrate();
        }
        AppLogger.debug(tag3, "threadName:" + Thread.currentThread().getName());
    }

    /**
     * With an offscreen limit of 4 and four pages, every page stays alive once built, so tab
     * switches do not recreate fragments. From a notification, EXTRA_WEBVIEW_TYPE "12" forces page
     * 0 and its first sub tab; every other launch uses selectInitialTab. The change listener is
     * attached only after the first selection, so the select helpers set the buttons instead of
     * onPageSelected. An exception is printed and skips the rest of the setup.
     */
    private void initViewPager() {
        homePageAdapter = new HomePageAdapter(getSupportFragmentManager());
        try {
            if (main_viewPager != null) {

                main_viewPager.setAdapter(homePageAdapter);
                main_viewPager.setOffscreenPageLimit(4);

            }

            // 判断是否传递了参数
            if (fromNotification3) {
                selectHomeTab();
                String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
                if ("12".equals(type)) {
                    main_viewPager.setCurrentItem(0, false);
                    tabRadioGroup.check(R.id.radio_home);
                    if (homeFragment != null) {
                        homeFragment.selectFirstTab();
                    }
                } else {
                    selectInitialTab();
                }
            } else {
                selectInitialTab();
            }
            handleSpaceTab();
            // PagerTab 监听事件
            main_viewPager.setOnPageChangeListener(new HomePageChangeListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-zero space_type extra is used directly as a page index 200 ms later, and radio_me is
     * checked whatever that index is. Example: space_type 3 opens the mine page, and 0 or a
     * missing extra does nothing.
     */
    private void handleSpaceTab() {
        int spaceTab = currentActivity.getIntent().getIntExtra("space_type", 0);
        if (spaceTab != 0) {
            main_viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    main_viewPager.setCurrentItem(spaceTab, false);
                    tabRadioGroup.check(R.id.radio_me);
                }
            }, 200);
        }
    }

    // pager滑动关联切换
    public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }


        /**
         * Reads the pager's current item instead of the position argument. Each case logs the page
         * view, updates the radio buttons and posts StopMusicEvent; pages 0, 2 and 3 also close
         * the fitness ad, while page 1 keeps it. Landing on any page other than 0 releases every
         * video player, and every page change restarts the exit window.
         */
        @Override
        public void onPageSelected(int position) {
            int newPosition = main_viewPager.getCurrentItem();
            switch (newPosition) {
                case 0:
                    Log.i(tag3, "EVENT_HOME_HOME_NUM_FOUR main");
                    StatUtils.countEvent(getApplicationContext(), "EVENT_BOTTOM_TAB_HOME_SHOW");
                    selectHomeTab();
                    // 停止所有音乐
                    RxBus.getInstance().post(new StopMusicEvent());
                    pauseFitnessAd();
                    break;
                case 1:
                    EventLog.reportEvent2("e_followdance_page_display");
                    StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_SQUARE_SHOW", "1");
                    selectFitTab();
                    // 停止所有音乐
                    RxBus.getInstance().post(new StopMusicEvent());
                    break;
                case 2:
                    StatUtils.countEvent(currentActivity, "EVENT_BOTTOM_TAB_SMALL_VIDEO_SHOW");
                    selectTinyVideoTab();
                    // 停止所有音乐
                    RxBus.getInstance().post(new StopMusicEvent());
                    pauseFitnessAd();
                    break;
                case 3:
                    StatUtils.countEvent(currentActivity, "EVENT_XBGCW_MY_SHOW");
                    selectMineTab();
                    // 停止所有音乐
                    RxBus.getInstance().post(new StopMusicEvent());
                    pauseFitnessAd();
                    break;
            }
            // 释放视频 - 除开首页
            if (newPosition != 0) {
                VideoPlayerManager.releaseAll();
            }
            resetBackPressTime();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Posts EventSquareHotBanner before the base onRestart runs. It then repeats device activation
     * through TimerHelper with 200, which can show the notification prompt again, and resets the
     * mine label if the user logged out in the meantime.
     */
    @Override
    protected void onRestart() {
        LogUtils2.logDebug(tag3, "onRestart");
        EventBus.getDefault().post(new EventSquareHotBanner());
        super.onRestart();

        TimerHelper.startTimer(currentActivity, 200, new TimerHelper.TickListener() {
            @Override
            public void doNext(long number) {
                activateDevice();
            }
        });
        if (!AccountUtils.isLoggedIn() && radioMe != null) {
            radioMe.setText(getString(R.string.home_nologin));
        }

    }

    /**
     * Replaces the stored intent so that onResume's handleSchemeIntent and handleSpaceTab read the
     * new extras. Here the "tab" extra defaults to 0 and switches the pager directly; only a new
     * scheme URI goes through selectInitialTab, in onResume. A homeSubId other than -1 selects a
     * home sub tab, and only when the new page is 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.info(tag3, "onNewIntent");
        setIntent(intent);
        reportLaunchSource();
        int pos = intent.getIntExtra("tab", 0);
        int subId = intent.getIntExtra("homeSubId", -1);
        if (main_viewPager != null) {
            main_viewPager.setCurrentItem(pos, false);
        }
        if (pos == 0 && subId != -1) {
            if (homeFragment != null) {
                homeFragment.selectTabById(subId);
            }
        }
        handleSpaceTab();
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 1001, RESULT_OK starts MainActivity again with the returned extras, and
        // RESULT_CANCELED closes this activity. 1830 is accepted and ignored. 250 reloads the mine
        // page's user info.
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("onActivityResult:requestCode：" + requestCode + " -- resultCode:$" + resultCode);
        if (1001 == requestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(currentActivity, MainActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (1830 == requestCode) {

        } else if (250 == requestCode) {
            if (mineFragment != null) {
                mineFragment.refreshUserInfo();
            }
        }
    }

    /**
     * mineFragment.clearImage runs before the base onDestroy. After it, download state is saved,
     * both receivers and the EventBus registration are removed, and every download in both
     * managers is stopped.
     */
    @Override
    protected void onDestroy() {
        if (mineFragment != null) {
            mineFragment.clearImage();
        }

        super.onDestroy();

        saveDownloadData();
        unregisterActionReceiver();
        unregisterFollowReceiver();
        EventBus.getDefault().unregister(currentActivity);
        //暂停所有的下载
        DownloadQueueManager.getInstance().stopAll();
        DownloadManager.getInstance().stopAll();
    }

    /**
     * Default EventBus thread mode, so this runs on the posting thread. On a show event, the dot
     * appears if the expert red tab was never seen or the latest red id from fetchMessages is not
     * yet marked shown. On a hide event, the dot is hidden and both seen markers are saved, just
     * as opening the mine page does.
     */
    @Subscribe
    public void onExpertStarted(EventExpertStart event) {
        String lastRedId = AppPrefs.getExpertRedId(getApplicationContext());
        if (event.isShow) {
            if (!AppPrefs.isHasExpertRedTab(getApplicationContext())) {
                point_me_new.setVisibility(View.VISIBLE);
            }
            if(!TextUtils.isEmpty(lastRedId)) {
                if (!AppPrefs.isTabShown(getApplicationContext(), lastRedId)) {
                    point_me_new.setVisibility(View.VISIBLE);
                }
            }
        } else {
            point_me_new.setVisibility(View.GONE);
            AppPrefs.setHasExpertRedTab(getApplicationContext(), true);
            if(!TextUtils.isEmpty(lastRedId)) {
                AppPrefs.setTabShown(getApplicationContext(), lastRedId, true);
            }
        }
    }

    /**
     * Called from the exit path of onBackPressed and from onDestroy, so on exit it can run twice.
     * saveAllAsync gets no lifecycle owner, and any exception is dropped.
     */
    private void saveDownloadData() {
        Log.i(tag3, "saveDownloadData");
        try {
            TransferInfoStore.getInstance().saveAllAsync((LifecycleOwner) null);
        } catch (Exception e) {
        }
    }

    /**
     * First device activation after startup, through TimerHelper with 100; activation ends with
     * the notification prompt check.
     */
    private void scheduleRefresh() {
        TimerHelper.startTimer(currentActivity, 100, new TimerHelper.TickListener() {
            @Override
            public void doNext(long number) {
                activateDevice();
            }
        });
    }

    /**
     * The first press, or a press more than backPressInterval after the recorded one, opens a new
     * window and shows the quit survey or a hint toast. Example: a first press at 10 000 ms and a
     * second at 11 500 ms are within 2000, so the app exits; a second press at 12 500 ms opens a
     * new window instead. The exit path clears the launcher badge, releases the player, saves
     * downloads, finishes or brings the launcher forward, drops sticky EventBus events, and then
     * calls the base onBackPressed.
     */
    @Override
    public void onBackPressed() {
        AppLogger.debug("onBackPressed");
        if (lastBackPressTime == 0L || System.currentTimeMillis() - lastBackPressTime > backPressInterval) {
            lastBackPressTime = System.currentTimeMillis();
            // The survey is tried at most once per activity instance, and only after
            // fetchQuitSurvey has delivered a model with a list. The window's timestamp is already
            // set, so a quick second press still exits while the survey request is pending.
            if (!quitSurveyShown && quitSurveyModel != null && quitSurveyModel.getList() != null) {
                showQuitSurvey();
            } else {
                ToastUtil.getInstance().showToast5("再按一次退出程序");
            }
        } else {
            try {
                OppoBadger.badgeCount = 0;
                OppoBadger.applyBadgeCount(currentActivity, 0);
                //清理播放器缓存
                releasePlayer();
                //保存下载的状态
                saveDownloadData();
                // A scheme launch finishes the activity. Any other launch sends an
                // ACTION_MAIN/CATEGORY_HOME intent in a new task, which brings the launcher to the
                // front.
                if (fromScheme) {
                    finish();
                } else {
                    Intent backIntent = new Intent(Intent.ACTION_MAIN);
                    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    backIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(backIntent);
                }
                EventBus.getDefault().removeAllStickyEvents();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    // 挽留弹窗
    private void showQuitSurvey() {

        // Asks the server whether this user qualifies. The dialog appears only when both is_user
        // and is_user_all are 1, and only then is quitSurveyShown set. Any other answer, or a
        // failure, falls back to the exit hint, so the next press inside the window exits.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getNotPlayUser(), new SimpleResponseCallback<NotPlayUserModel>(){

            @Override
            public void onSuccess(NotPlayUserModel datas, ResponseInfo info) throws Exception {
                if (datas != null && datas.is_user() == 1 && datas.is_user_all() == 1) {
                    new QuitSurveyDialog(MainActivity.this, quitSurveyModel).show();
                    quitSurveyShown = true;
                } else {
                    ToastUtil.getInstance().showToast5("再按一次退出程序");
                }
            }

            @Override
            public void onFailure(String errormsg, int errorcode) throws Exception {
                ToastUtil.getInstance().showToast5("再按一次退出程序");
            }
        });
    }

    // 清理播放器缓存
    private void releasePlayer() {
        VideoPlayerManager.getInstance().release();
    }

    /**
     * Maps initialTab to a page: 2 to tiny video, 1 to fitness (which also logs the fitness page
     * display), 3 to mine, and any other value, including 0, to home. Example: a "tab" extra of 7
     * opens page 0.
     */
    private void selectInitialTab() {
        if (initialTab == 2) {
            tabRadioGroup.check(R.id.radio_tiny_video);
            main_viewPager.setCurrentItem(2, false);
        } else if (initialTab == 1) {
            EventLog.reportEvent2("e_followdance_page_display");
            StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_SQUARE_SHOW", "1");
            tabRadioGroup.check(R.id.radio_fit);
            main_viewPager.setCurrentItem(1, false);
        } else if (initialTab == 3) {
            tabRadioGroup.check(R.id.radio_me);
            main_viewPager.setCurrentItem(3, false);
        } else {
            selectHomeTab();
            main_viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Each select helper checks one button in the group, sets the checked flag on all four buttons
     * by hand, and sets every label to 11 dip. The four helpers differ only in which button ends
     * up checked.
     */
    private void selectHomeTab() {
        tabRadioGroup.check(R.id.radio_home);
        radioHome.setChecked(true);
        radioTinyVideo.setChecked(false);
        radioMe.setChecked(false);
        radioFit.setChecked(false);
        radioHome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioTinyVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioMe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioFit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
    }
    private void selectFitTab() {
        tabRadioGroup.check(R.id.radio_fit);
        radioHome.setChecked(false);
        radioTinyVideo.setChecked(false);
        radioMe.setChecked(false);
        radioFit.setChecked(true);
        radioHome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioTinyVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioMe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioFit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
    }

    private void selectTinyVideoTab() {
        tabRadioGroup.check(R.id.radio_tiny_video);
        radioHome.setChecked(false);
        radioTinyVideo.setChecked(true);
        radioMe.setChecked(false);
        radioFit.setChecked(false);
        radioHome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioTinyVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioMe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioFit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
    }

    private void selectMineTab() {
        tabRadioGroup.check(R.id.radio_me);
        radioHome.setChecked(false);
        radioTinyVideo.setChecked(false);
        radioMe.setChecked(true);
        radioFit.setChecked(false);
        radioHome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioTinyVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioMe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        radioFit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
    }

    /**
     * Runs ActivateTask through TaskExecutor with "MainActivity" as its argument. The Handler
     * takes the looper of the calling thread, and any message it receives runs showHomePushDialog.
     */
    private void activateDevice() {
        TaskExecutor.executeTask(new ActivateTask(getApplicationContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showHomePushDialog();
            }
        }), new String[]{"MainActivity"});
    }

    /**
     * Login is checked again after refreshBadgeDot. The follow and message requests go out only
     * for a logged-in user.
     */
    private void loadLoggedInData() {
        refreshBadgeDot();
        if (!AccountUtils.isLoggedIn()) {
            return;
        }
        fetchHasNewFollow();
        fetchMessages();
    }

    /**
     * Skipped when the home fragment reports its current tab's dot as hidden. A has_new_follow of
     * "1" refreshes the followed list on the home page; failures are ignored.
     */
    private void fetchHasNewFollow() {
        if (this.homeFragment != null && this.homeFragment.isCurrentTabDotHidden()) {
            return;
        }
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getHasNewFollow().enqueue(new CommonCallBack<HasNewFollowModel>() {
            @Override
            public void deliverSuccess(Call<BaseModel<HasNewFollowModel>> call, BaseModel<HasNewFollowModel> data) {

                if (data != null && data.getDatas() != null && !TextUtils.isEmpty(data.getDatas().getHas_new_follow())) {
                    if ("1".equals(data.getDatas().getHas_new_follow())) {
                        if (homeFragment != null) {
                            homeFragment.refreshMyAttention();
                        }
                    } else {
                        "0".equals(data.getDatas().getHas_new_follow());
                    }
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<HasNewFollowModel>> call, Throwable t) {
            }
        });
    }

    /**
     * Drives the mine tab from the message summary. A non-empty activity_id becomes the stored
     * expert red id, and is_red_dot 1 shows the dot unless that id is already marked shown. A
     * positive total appears on the tab (unless the mine page is open) and in the fragment, capped
     * as "99+" above 99; the launcher badge and the stored count use total minus txdfeed. Example:
     * total 120 and txdfeed 20 give the label "99+" and a badge of 100.
     */
    private void fetchMessages() {
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getBasicService2().getMessages(""), new SimpleResponseCallback<com.ixdatia.datasdk.model.Message>() {
            @Override
            public void onSuccess(com.ixdatia.datasdk.model.Message message, ResponseInfo info) throws Exception {
                if (message != null) {
                    if (!TextUtils.isEmpty(message.activity_id)) {
                        AppPrefs.setExpertRedId(getApplicationContext(), message.activity_id);
                    }
                    if (message.is_red_dot == 1 && !TextUtils.isEmpty(message.activity_id)) {
                        if(!AppPrefs.isTabShown(getApplicationContext(), message.activity_id)) {
                            point_me_new.setVisibility(View.VISIBLE);
                        }
                    }
                    if (message.total > 0) {
                        if (!isMineTabShowing()) {
                            tv_me_new.setVisibility(View.VISIBLE);
                        }
                        if (message.total > 99) {
                            tv_me_new.setText("99+");
                            if (mineFragment != null) {
                                mineFragment.newMessageView.setText("99+");
                                mineFragment.newMessageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tv_me_new.setText("" + message.total);
                            if (mineFragment != null) {
                                mineFragment.newMessageView.setText("" + message.total);
                                mineFragment.newMessageView.setVisibility(View.VISIBLE);
                            }
                        }
                        // 整个APP合计未读数量 = total - txdfeed(小视频评论数)
                        OppoBadger.applyBadgeCount(currentActivity, message.total - message.txdfeed);
                        AppPrefs.setMessageNum(getApplicationContext(), message.total - message.txdfeed);
                    } else {
                        // A total of 0 or less hides the tab label and sets the launcher badge to
                        // zero. The fragment's own label keeps its last text.
                        tv_me_new.setVisibility(View.GONE);
                        OppoBadger.applyBadgeCount(currentActivity, 0);
                    }
                    // The flower label changes only when the balance is positive, so a balance of
                    // 0 leaves the previous text in place.
                    if (message.flower_balance > 0) {
                        if (mineFragment != null) {
                            mineFragment.newFlowerView.setText(message.flower_balance + "朵");
                        }
                    }
                    if (mineFragment != null) {
                        mineFragment.setLiveTips(message.live_course);
                    }
                }
            }

            @Override
            public void onFailure(String errormsg, int errorcode) throws Exception {
            }
        });
    }

    /**
     * The untyped response goes through a Gson round trip into a JsonObject, so its fields can be
     * read by name. For logged-out users, message_num drives the launcher badge and both count
     * labels, and an unparsable number counts as 0. The tiny-video marker shows when
     * lite_video_new_dance_num is larger than the count stored by
     * AppPrefs.getCountTinyVideoMessage, where an empty stored value counts as 0.
     */
    private void fetchTinyVideoMessages() {
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getBasicService2().getTinyVideoMessages(), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object obj, ResponseInfo info) throws Exception {
                if (obj != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(gson.toJson(obj), JsonObject.class);
                    String lite_video_new_dance_num = jsonObject.get("lite_video_new_dance_num").getAsString();
                    // 用户未登录时显示消息数
                    if (!AccountUtils.isLoggedIn()) {
                        try {
                            String messageNum = jsonObject.get("message_num").getAsString();
                            if (!TextUtils.isEmpty(messageNum)) {
                                int totalNum = 0;
                                try {
                                    totalNum = Integer.valueOf(messageNum);
                                } catch (NumberFormatException e) {
                                }
                                OppoBadger.applyBadgeCount(currentActivity, totalNum);
                                if (totalNum != 0) {
                                    tv_me_new.setText(totalNum + "");
                                    tv_me_new.setVisibility(View.VISIBLE);
                                } else {
                                    tv_me_new.setVisibility(View.GONE);
                                }
                                if (mineFragment != null) {
                                    if (totalNum != 0) {
                                        mineFragment.newMessageView.setText(totalNum + "");
                                        mineFragment.newMessageView.setVisibility(View.VISIBLE);
                                    } else {
                                        mineFragment.newMessageView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            OppoBadger.applyBadgeCount(currentActivity, 0);
                        }
                    }
                    String lastNewDanceNum = AppPrefs.getCountTinyVideoMessage(currentActivity);
                    // Example: a server value of 15 and a stored value of 12 give 3, so the marker
                    // shows with empty text. A server value of 12 gives 0 and hides it, and a
                    // server value that is not a number also hides it.
                    int currentNum = !TextUtils.isEmpty(lastNewDanceNum) ? Integer.parseInt(lastNewDanceNum) : 0;
                    int currentRealNum;
                    try {
                        currentRealNum = Integer.parseInt(lite_video_new_dance_num) - currentNum;
                    } catch (NumberFormatException e) {
                        currentRealNum = 0;
                    }
                    if (currentRealNum > 0) {
                        tv_tiny_video_new.setVisibility(View.VISIBLE);
                        tv_tiny_video_new.setText("");
                    } else {
                        tv_tiny_video_new.setVisibility(View.GONE);
                    }
                }
            }

            // On failure, a logged-out user's launcher badge is set to 0. The tab labels stay as
            // they are.
            @Override
            public void onFailure(String errormsg, int errorcode) throws Exception {
                // 用户未登录时显示消息数
                if (!AccountUtils.isLoggedIn()) {
                    OppoBadger.applyBadgeCount(currentActivity, 0);
                }
            }
        });
    }

    private void hideMeBadge() {
        if (tv_me_new != null) {
            tv_me_new.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for the four app broadcasts that ActionReceiver handles. A registration failure is
     * only printed.
     */
    private void registerActionReceiver() {
        actionReceiver = new MainActivity.ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.logoutorlogout");
        filter.addAction("com.bokecc.dance.logoutorlogin");
        filter.addAction("com.bokecc.dance.refreshhome");
        filter.addAction("com.bokecc.dance.userregister");
        try {
            registerReceiver(actionReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * A followed or unfollowed uid updates the home page's follow state and reloads the mine
     * page's user info. The login-follow callback does nothing.
     */
    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bokecc.dance.profile.follow");
        intentFilter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, intentFilter);
        followReceiver.setListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onLoginFollow() {

            }

            @Override
            public void onFollow(String uid) {
                if (homeFragment != null) {
                    homeFragment.onFollowChanged(uid);
                }
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
            }

            @Override
            public void onUnfollow(String uid) {
                if (homeFragment != null) {
                    homeFragment.onUnFollowChanged(uid);
                }
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
            }
        });
    }

    private void unregisterFollowReceiver() {
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    /**
     * Acts only on intents that carry data and whose scheme equals the app's tangdouscheme string.
     * It marks the launch as a scheme launch, reads the tab, and clears the data so a later
     * onResume does not handle the same link again. onCreate passes false because initViewPager
     * selects the tab afterwards; onResume passes true to switch at once.
     */
    private void handleSchemeIntent(boolean reselectTab) {
        String scheme = getIntent().getScheme();
        if (!TextUtils.isEmpty(scheme) && getIntent().getData() != null) {
            String appScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(appScheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    fromScheme = true;
                    parseTabFromUri(uri);
                    getIntent().setData(null);
                    if (reselectTab) {
                        selectInitialTab();
                    }
                }
            }
        }
    }

    /**
     * Maps the tab query parameter: main to 0, square and fitness both to 1, tinyvideo to 2, mine
     * to 3. A missing or unknown value leaves initialTab as the intent extra set it. Example: a
     * link ending in ?tab=mine opens page 3.
     */
    private void parseTabFromUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String tab = uri.getQueryParameter("tab");
        if (!TextUtils.isEmpty(tab)) {
            if ("main".equals(tab)) {
                initialTab = 0;
            } else if ("square".equals(tab)) {
                initialTab = 1;
            } else if ("fitness".equals(tab)) {
                initialTab = 1;
            } else if ("tinyvideo".equals(tab)) {
                initialTab = 2;
            } else if ("mine".equals(tab)) {
                initialTab = 3;
            }
        }
    }

    /**
     * Receives the broadcasts registered in registerActionReceiver on the main thread. Each
     * handled case returns, and any other action falls through to default, which reloads the home
     * page.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                // Login and registration do the same work: they relabel the mine tab, reload user
                // info, log in through YouzanLoginHelper, and run device activation again.
                case "com.bokecc.dance.logoutorlogin":
                    if (radioMe != null) {
                        radioMe.setText(getString(R.string.home_me));
                    }
                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }

                    YouzanLoginHelper.loginYouzan(currentActivity);

                    activateDevice();
                    return;
                // Logout relabels the tab, hides both mine badges (the launcher badge is set to 0
                // only if the count label was visible), clears the state of every user download
                // task, reloads user info, logs out of YouzanSDK, and runs activation again.
                // Errors while clearing tasks are ignored.
                case "com.bokecc.dance.logoutorlogout":
                    if (radioMe != null) {
                        radioMe.setText(getString(R.string.home_nologin));
                    }
                    if (tv_me_new != null && tv_me_new.getVisibility() == View.VISIBLE) {
                        tv_me_new.setVisibility(View.GONE);
                        OppoBadger.applyBadgeCount(currentActivity, 0);
                    }
                    if (point_me_new != null && point_me_new.getVisibility() == View.VISIBLE) {
                        point_me_new.setVisibility(View.GONE);
                    }
                    //清空下载状态
                    try {
                        List<DownloadTask> downloadTasks = DownloadManager.getInstance(context).getUserTasks();
                        for (int i = 0; i < downloadTasks.size(); i++) {
                            DownloadManager.getInstance(context).clearTaskState(downloadTasks.get(i));
                        }
                    } catch (Exception e) {
                    }
                    // 退出改变MineFragment的UI
                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }
                    try {
                        YouzanSDK.userLogout(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    activateDevice();
                    return;
                // Reloads home data and user info. When logged in, it also overwrites the cached
                // follow list with an empty string under CACHE_KEY_ALL_FOLLOW_1 plus the user id.
                case "com.bokecc.dance.refreshhome":
                    if (homeFragment != null) {
                        homeFragment.refreshData();
                    }
                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }

                    if (AccountUtils.isLoggedIn()) {
                        ObjectCache.saveObject("", "CACHE_KEY_ALL_FOLLOW_1" + AccountUtils.getUserId());
                    }
                    return;
                case "com.bokecc.dance.userregister":
                    if (radioMe != null) {
                        radioMe.setText(getString(R.string.home_me));
                    }
                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }

                    YouzanLoginHelper.loginYouzan(currentActivity);

                    activateDevice();
                    return;
                // The update prompt is skipped while the notification prompt is up. For a release
                // whose force is not 1, a stored cancel time that falls on today (read as epoch
                // milliseconds) suppresses it, and a value that does not parse counts as not
                // today. The dialog is then told whether the APK is already downloaded, which
                // chooses the install branch below.
                case "com.bokecc.dance.updateapp":
                    try {
                        // 已弹出提示框
                        if (pushDialog != null && pushDialog.isShowing()) {
                            return;
                        }
                        String appPath = intent.getStringExtra("apppath");
                        final ReleaseInfo info = (ReleaseInfo) intent.getSerializableExtra("info");
                        final boolean hasDownload = intent.getBooleanExtra("hasDownload", false);

                        final String fileSize = intent.getStringExtra("file_size");
                        final String downDuration = intent.getStringExtra("down_duration");
                        // 非强制更新，当天取消更新的时候，需要屏蔽弹窗
                        if (info != null && info.force != 1) {
                            String time = AppPrefs.getAutoUpdateCancelTime(currentActivity.getApplicationContext());
                            if (!TextUtils.isEmpty(time)) {
                                boolean isToday = false;
                                try {
                                    isToday = DateUtils.isToday(Long.valueOf(time));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (isToday) {
                                    return;
                                }
                            }
                        }
                        installDialog = AppInstallDialog.create(currentActivity);
                        installDialog.bind(new View.OnClickListener() {
                                                   @Override
                                                   @SensorsDataInstrumented
                                                   public void onClick(View v) {
                                                       SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                       AppLogData appLog = new AppLogData();
                                                       // A finished download installs straight from
                                                       // appPath. Otherwise the dialog closes, the APK is
                                                       // downloaded first, and the install runs from
                                                       // DeviceInfo.storageDir plus the returned name. Both
                                                       // paths send an app_upgrade event, with type "0" for
                                                       // direct install and "1" for install after download.
                                                       if (hasDownload) {
                                                           try {
                                                               IntentUtils.checkAndInstallApk(appPath);

                                                               appLog.put("down_duration", downDuration);
                                                               appLog.put("url", info.url);
                                                               appLog.put("file_size", fileSize);
                                                               appLog.put("target_version", info.version);
                                                               appLog.put("md5", info.md5);
                                                               appLog.put("type", "0"); // 直接安装
                                                               appLog.put("code", Integer.valueOf(0));
                                                               AppComponents.getLog().logMap("app_upgrade", appLog.getDurations());

                                                           } catch (Exception e) {
                                                               e.printStackTrace();
                                                           }
                                                       } else {
                                                           installDialog.dismiss();
                                                           // The listener keeps the last progress text and logs
                                                           // it as file_size when the download finishes. The
                                                           // duration timer starts just before the task runs
                                                           // with the release URL and the app name as
                                                           // arguments.
                                                           ApkDownloadTask downloadApkAsynctask = new ApkDownloadTask(currentActivity, new ApkDownloadTask.DownloadListener2() {
                                                               private String progressText;

                                                               @Override
                                                               public void onProgress(int progress, String msg, String progressText) {
                                                                   this.progressText = progressText;
                                                               }

                                                               @Override
                                                               public void onFinish(String path) {
                                                                   IntentUtils.checkAndInstallApk(DeviceInfo.storageDir + path);

                                                                   appLog.endDuration("down_duration");
                                                                   appLog.put("url", info.url);
                                                                   appLog.put("file_size", this.progressText);
                                                                   appLog.put("target_version", info.version);
                                                                   appLog.put("md5", info.md5);
                                                                   appLog.put("type", "1"); // 弹框安装
                                                                   appLog.put("code", Integer.valueOf(0));
                                                                   AppComponents.getLog().logMap("app_upgrade", appLog.getDurations());

                                                               }
                                                           });
                                                           appLog.startDuration2("down_duration");
                                                           TaskExecutor.executeTask(downloadApkAsynctask, new String[]{info.url, currentActivity.getString(R.string.app_name)});
                                                       }
                                                   }
                                               },
                                info).show();
                        installDialog.setInstallReady(hasDownload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    if (homeFragment != null) {
                        homeFragment.refreshData();
                    }
            }
        }
    }

    /**
     * True only when page 3 is showing. fetchMessages uses it to keep the tab count hidden while
     * the mine page is open.
     */
    private boolean isMineTabShowing() {
        return main_viewPager != null && main_viewPager.getCurrentItem() == 3;
    }

    // 重置返回按钮的时间
    private void resetBackPressTime() {
        lastBackPressTime = 0L;
    }

    /**
     * These getters report whether the notification prompt is up, whether the batch permission
     * prompt is pending, and whether page 0 is showing; the last one is false before the pager is
     * bound.
     */
    public boolean isNotifyDialogShow() {
        return notifyDialogShowing;
    }

    public boolean isRequestPermission() {
        return requestingPermission;
    }

    public boolean isShowHomePage() {
        return main_viewPager != null && main_viewPager.getCurrentItem() == 0;
    }

    /**
     * Set once the survey dialog has shown and never cleared, so the survey appears at most once
     * per activity instance.
     */
    private boolean quitSurveyShown = false;

    /**
     * hasDownloadTasks and hasSdkDownloadItems report whether either downloader has anything
     * active, and a null list counts as none. The remove helpers delete every pending entry one by
     * one, and syncDownloads calls them only when the matching check is false.
     */
    private boolean hasDownloadTasks() {
        List<DownloadTask> taskList = DownloadManager.getInstance().getActiveTasks();
        if (taskList != null && taskList.size() > 0) {
            return true;
        }
        return false;
    }

    private void removeDownloadTasks() {
        List<DownloadTask> downloadInfoList = DownloadManager.getInstance().getPendingTasks();
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (int i = 0; i < downloadInfoList.size(); i++) {
                DownloadManager.getInstance().deleteTask(downloadInfoList.get(i));
            }
        }
    }

    private boolean hasSdkDownloadItems() {
        List<DownloadItem> items = DownloadQueueManager.getInstance().getActiveItems();
        if (items != null && items.size() > 0) {
            return true;
        }
        return false;
    }
    private void removeSdkDownloadItems() {
        List<DownloadItem> downloadItemList = DownloadQueueManager.getInstance().getPendingItems();
        if (downloadItemList != null && downloadItemList.size() > 0) {
            for (int i = 0; i < downloadItemList.size(); i++) {
                DownloadQueueManager.getInstance().deleteItem(downloadItemList.get(i));
            }
        }
    }

    /**
     * Serves four pages and builds each fragment at most once. The fragment is stored in the
     * activity field, so later getItem calls and the rest of the activity reach the same instance.
     */
    public class HomePageAdapter extends FragmentStatePagerAdapter {

        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                if (fitnessFragment != null) {
                    return fitnessFragment;
                }

                // Page 1's title comes from the stored fit-tab config when it has a name;
                // otherwise the default 在家跳 is used.
                if (!TextUtils.isEmpty(AppPrefs.getFitTabInfo(MainActivity.this)) && fitTabModel == null) {
                    fitTabModel = JsonHelper.getInstance().fromJson(AppPrefs.getFitTabInfo(MainActivity.this), FitTabModel.class);
                }

                String type = "在家跳";
                if (fitTabModel != null && !TextUtils.isEmpty(fitTabModel.getFitness_tab_name())) {
                    type = fitTabModel.getFitness_tab_name();
                }

                fitnessFragment = FitnessCategoryListFragment.newInstance(type);
                return fitnessFragment;
            } else if (position == 2) {
                if (recommendFragment != null) {
                    return recommendFragment;
                }

                recommendFragment = RecommendFragment.newInstance();
                return recommendFragment;
            } else if (position == 3) {
                if (mineFragment != null) {
                    return mineFragment;
                }
                mineFragment = MineFragmentNew.FACTORY.newInstance();
                return mineFragment;

            } else {
                if (!TextUtils.isEmpty(AppPrefs.getFitTabInfo(MainActivity.this)) && fitTabModel == null) {
                    fitTabModel = JsonHelper.getInstance().fromJson(AppPrefs.getFitTabInfo(MainActivity.this), FitTabModel.class);
                }

                if (fitTabModel != null && !TextUtils.isEmpty(fitTabModel.getFitness_tab_name())) {
                    fitTabModel.getFitness_tab_name();
                }

                if (homeFragment != null) {
                    return homeFragment;
                }
                homeFragment = HomeFragment.newInstance();
                // A switch between home sub tabs restarts the exit window, just as a bottom tab
                // switch does.
                homeFragment.setTabSelectListener(new HomeFragment.TabSelectListener() {
                    @Override
                    public void onPageChanged() {
                        resetBackPressTime();
                    }
                });
                return homeFragment;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Left empty, so the state saved by FragmentStatePagerAdapter is not restored; pages come
         * from getItem and the stored fields instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever the adapter is
         * notified, so each page is fetched again through getItem.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Also sets paused, so a share response that arrives after a tab switch or a capture tap is
     * dropped in requestFitShare.
     */
    private void pauseFitnessAd() {
        paused = true;
        if (fitnessAdView != null) {
            fitnessAdView.close();
        }
    }

    /**
     * Needs the ad flag from the last quit event, the experiment switch, page 1 showing, and the
     * fitness page already built. The first call creates FitnessAdManager on
     * rl_interaction_ad_container, and later calls reuse it and call loadAd.
     */
    private void showFitnessAd() {
        if (fitnessAdEnabled && ABParamManager.isFitnessAdEnabled() && main_viewPager.getCurrentItem() == 1) {
            if (fitnessFragment != null) {
                if (fitnessAdView == null) {
                    fitnessAdView = new FitnessAdManager(this, (ViewGroup) findViewById(R.id.rl_interaction_ad_container), true);
                } else {
                    fitnessAdView.loadAd();
                }
            }
        }
    }

    /**
     * Stores the session numbers first, because both branches read them. Code 1 shows the
     * interaction ad at once; any other code requests the share dialog 500 ms later, on a Handler
     * bound to the main thread, since this subscriber runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFitnessQuit(FitnessQuitEvent event) {
        fitnessSeconds = event.count;
        fitnessSessionId = event.text;
        fitnessAdEnabled = event.flag;
        if (Integer.valueOf(event.code) == 1) {
            showFitnessAd();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFitShare();
                }
            }, 500);
        }
    }

    /**
     * At most one question dialog per calendar day: a stored time earlier on the same day returns
     * at once. The dialog shows 500 ms later only if there are questions, and only then is the
     * time saved, so an empty event does not use up the day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFitnessQuestion(FitnessQuestionEvent event) {
        long lastQuestionTime = AppPrefs.getFitQuestionTime(currentActivity);
        if (lastQuestionTime > 0L && DateUtils2.isSameDay(lastQuestionTime, System.currentTimeMillis())) {
            return;
        }
        List questions = event.questions;
        String videoId = event.videoId;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (questions != null && questions.size() > 0) {
                    AppPrefs.setFitQuestionTime(currentActivity, System.currentTimeMillis());
                    new FitQuestionDialog(currentActivity, new FitQuestionDialog.Listener() {
                    }, videoId, questions).show();
                }
            }
        }, 500);
    }

    /**
     * Sends whole minutes, fitnessSeconds / 60 rounded down: 150 seconds sends 2 and 59 sends 0. A
     * null result or a paused activity shows nothing. When ads are allowed by both the experiment
     * and the quit event, the picture-and-ad dialog is used, and its login-share callback goes
     * through requestFitShareOrTime; otherwise the plain share dialog is used.
     */
    private void requestFitShare() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getFitShare(fitnessSeconds / 60, fitnessSessionId), new SimpleResponseCallback<FitShareModel>(){
            @Override
            public void onSuccess(FitShareModel datas, ResponseInfo info) throws Exception {
                if (datas == null || paused) {
                    return;
                }
                if (ABParamManager.isFitnessAdEnabled() && fitnessAdEnabled) {
                    new DialogFitTimePicAndAd(currentActivity, fitnessSeconds, new DialogFitTimePicAndAd.ShareCallback() {
                        @Override
                        public void onShareSuccess() {
                        }

                        @Override
                        public void onLoginShare() {
                            requestFitShareOrTime();
                        }

                        @Override
                        public void onClose() {

                        }
                    }, datas, "4").show();
                } else {
                    new FitShareDialog(currentActivity, fitnessSeconds, new FitShareDialog.ShareListener() {
                        @Override
                        public void onClose() {

                        }
                    }, datas, "4").show();
                }
            }

            @Override
            public void onFailure(String errormsg, int errorcode) throws Exception {
            }
        });
    }

    /**
     * With at least a full minute (60 seconds or more), pullFitnessTime reports the time first and
     * then requests the share whether that report succeeds or fails. Shorter sessions request the
     * share directly.
     */
    private void requestFitShareOrTime() {
        if (fitnessSeconds / 60 >= 1) {
            pullFitnessTime();
        } else {
            requestFitShare();
        }
    }

    private void pullFitnessTime() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().pullVideoFitnessTime(fitnessSeconds, fitnessSessionId), new SimpleResponseCallback<VideoPlayTimeModel>() {
            @Override
            public void onSuccess(VideoPlayTimeModel datas, ResponseInfo info) throws Exception {
                requestFitShare();
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                requestFitShare();
            }
        });
    }

    /**
     * Runs only when both storage permissions were already granted at startup and the app-log
     * switch is on. After 5 seconds, on the main thread and unless the activity has been destroyed
     * first, it calls startStartupTasks. Permissions granted later in the same run do not schedule
     * it.
     */
    private void scheduleStartupLoad() {
        int select = ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (select == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED
                && ABParamManager.isAppLogSwitchOn()) {
            Observable.timer(5, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity))
                    .subscribe(time -> startStartupTasks(time));
        }
    }

    /**
     * Turns logging on with a minimum level of 2, dumps the error log, and starts LogUploadTask
     * through TaskExecutor with no arguments. The timer value is not used.
     */
    private static void startStartupTasks(Long time) throws Exception {
        // 日志
        AppLogger.setLogEnabled(true);
        AppLogger.setMinLevel(2);
        CrashLogHelper.dumpErrorLog();
        // 上传日志
        TaskExecutor.executeTask(new LogUploadTask(), new Void[0]);
    }

    /**
     * Records whether the whole app went to the background, not just this activity being covered;
     * onResume reads the result through showFitShare.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(!AppUtils.isAppInForeground()){
            showFitShare = true;
        }else{
            showFitShare = false;
        }
    }

    /**
     * Keeps the latest survey model for onBackPressed. A failure leaves the previous value in
     * place, which is null at first.
     */
    private void fetchQuitSurvey() {
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getBasicService2().getQuitSurvey(), new SimpleResponseCallback<QuitSurveyModel>() {
            @Override
            public void onSuccess(QuitSurveyModel model, ResponseInfo info) throws Exception {
                quitSurveyModel = model;
            }

            @Override
            public void onFailure(String errormsg, int errorcode) throws Exception {
            }
        });
    }

    /**
     * Completion callback for the syncDownloads Completable; nothing else happens when it
     * finishes.
     */
    private static void emptyTask() throws Exception {
    }
}
