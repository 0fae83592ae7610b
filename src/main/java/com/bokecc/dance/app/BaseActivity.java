/*
 * Serves as the common base for screens: onCreate applies the entry transition, makes sure logging
 * is set up, counts instances, reads any deep-link scheme and notification extras, and registers
 * the page with PageTracker when AppPrefs.isHasShowPrivateAlertNew is true. onResume and onPause
 * bracket page tracking and statistics. onResume also recomputes the session value after onStop
 * has stored a pause time, and looks on the clipboard for a code between two '$' signs that
 * triggers a server lookup. Touch dispatch feeds a GestureDetector so horizontal flings reach a
 * SwipeListener or go back. Permission requests share one pending callback between reqPermission
 * and onRequestPermissionsResult, while RxJava disposables, a loading dialog and a broadcast
 * receiver are held here and released in onDestroy.
 */
package com.bokecc.dance.app;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.bokecc.basic.dialog.DialogFansActivities;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.ActivityTransitions;
import com.bokecc.basic.utils.ClipboardUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.CommonUtils2;
import com.bokecc.basic.utils.DeviceCheck;
import com.bokecc.basic.utils.InputMethodUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.NotificationUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StatusBarUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.popup.PopupToast;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.manager.AdSdkManager;
import com.bokecc.dance.activity.SplashActivity;
import com.bokecc.dance.broadcastReceiver.CommonBroadcastReceiver;
import com.bokecc.dance.serverlog.VideoDisplayReporter2;
import com.bokecc.dance.xmpush.PushUtils;
import com.ixdatia.datasdk.model.FansActivities;
import com.ixdatia.liblog.app.LogManager;
import com.ixdatia.liblog.app.PageTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseActivity extends AppCompatActivity implements DisposableManager, CommonBroadcastReceiver.Listener {
    /**
     * Set to this instance in onCreate; used for the finishing check in progressDialogHide, the
     * input-method cleanup in onDestroy and the clipboard web view.
     */
    protected BaseActivity currentActivity;
    /**
     * Cleared by onStop when it records a pause time; while false, the next onResume recomputes
     * the session and sets it back to true.
     */
    protected boolean needsSessionCheck = true;
    /**
     * Static, so shared by every subclass; incremented once per onCreate and the new total goes to
     * the debug log.
     */
    private static AtomicInteger activityCount = new AtomicInteger();
    /**
     * The runtime subclass's simple name, used as the log tag.
     */
    public String tag = "" + this.getClass().getSimpleName();
    private final Object lock = new Object();

    // swipe
    private GestureDetector gestureDetector;
    private SwipeListener swipeListener;
    private boolean swipeEnabled = true;
    /**
     * Views added by addChildSlideView; a touch that lands inside any of them bypasses the swipe
     * detector in dispatchTouchEvent.
     */
    private List<View> slideViews = new ArrayList<>();
    /**
     * Read from the "notification" extra in handleNotificationIntent.
     */
    protected boolean fromNotification = false;

    // animation
    protected int transitionType = 0;
    /**
     * Read in onCreate, so a subclass must call disableDefaultAnimation before calling this
     * class's onCreate for the entry animation to be skipped; while true, ordinary
     * overridePendingTransition calls are ignored.
     */
    private boolean defaultAnimationEnabled = true;
    /**
     * Like defaultAnimationEnabled, this is checked in onCreate, so disableDefaultStatusBarLight
     * only takes effect if called before this class's onCreate runs.
     */
    private boolean statusBarLightEnabled = true;
    private ActivityTransitions transitionHelper = new ActivityTransitions();

    private LoadingDialog progressDialog;
    /**
     * The single pending permission callback; a second reqPermission call replaces it, so only the
     * latest caller hears the system's answer.
     */
    private PermissionCallback permissionCallback;
    private PopupToast toastHelper;
    // common receiver
    private CommonBroadcastReceiver commonReceiver;
    /**
     * Created once and reused by every registerReceiver call rather than rebuilt.
     */
    private IntentFilter receiverFilter;

    // scheme start app
    protected boolean hasScheme;
    /**
     * Value of the "app_scheme_open" extra, false when absent.
     */
    protected boolean appSchemeOpen;
    /**
     * The "type" query parameter of the scheme URI, or null.
     */
    protected String schemeType;
    public static boolean isScreenLocked(Context context) {
        final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return !km.inKeyguardRestrictedInputMode();
    }

    /**
     * Order matters: the transition and logger are set up before the first log line, and the
     * gesture detector and toast helper are created here because touch dispatch, onResume, onPause
     * and onDestroy use them without null checks. parseSchemeUri runs before
     * handleNotificationIntent, so a notification launch overwrites any scene taken from the URI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (defaultAnimationEnabled) {
            applyEnterTransition();
        }
        initLogger();
        AppLogger.info(tag, "onCreate:" + getLocalClassName());
        if (statusBarLightEnabled) {
            StatusBarUtils.INSTANCE.setMiuiStatusBarDarkMode(this, true);
        }

        synchronized (lock) {
            int count = activityCount.addAndGet(1);
            CommonUtils.logDebug(tag, "Activity Count=" + count);
        }
        currentActivity = this;

        // 侧滑
        gestureDetector = new GestureDetector(new SwipeGestureListener());

        // scheme
        parseSchemeUri();
        handleNotificationIntent();

        // pop up toast
        toastHelper = new PopupToast(this);

        // Push start-up and page tracking only run when this preference is set; a failure in the
        // push call goes to the crash reporter instead of stopping onCreate.
        if (AppPrefs.isHasShowPrivateAlertNew(this)) {
            try {
                PushAgent.getInstance(this).onAppStart();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }


            // With an empty name, registration is posted to the handler so getPageName is read
            // again after onCreate returns; a non-empty name is registered at once.
            if (TextUtils.isEmpty(getPageName())) {
                handler.post(this::logPageStart);
            } else {
                PageTracker.getInstance().setPage(pageUniqueKey, getPageName());
            }
        }
    }

    /**
     * Runs from the posted task: registers the page and, if the activity is already RESUMED by
     * then, also starts it, matching the startPage call that onResume makes.
     */
    private void logPageStart() {
        PageTracker.getInstance().setPage(pageUniqueKey, getPageName());
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            PageTracker.getInstance().startPage(pageUniqueKey);
        }
    }

    /**
     * An empty array reports granted at once. Otherwise the loop stops at the first permission not
     * yet held; a held RECORD_AUDIO with no usable microphone reports denied and returns when a
     * callback is present. If all are held the callback hears true immediately, otherwise the
     * system dialog is requested with code 4897 and the answer arrives in
     * onRequestPermissionsResult. Example: {CAMERA held, STORAGE not} breaks on STORAGE and
     * requests both.
     */
    public void reqPermission(@NonNull String[] permissions, PermissionCallback callback) {
        if (CommonUtils2.isEmpty(permissions)) {
            if (callback != null) {
                callback.onResult(permissions, true);
            }
            return;
        }
        boolean reqPermission = false;
        for (String permission : permissions) {
            reqPermission = ActivityCompat.checkSelfPermission(GlobalApplication.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED;

            if (reqPermission) {
                break;
            }

            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                if (!DeviceCheck.isMicrophoneAvailable()) {
                    if (callback != null) {
                        callback.onResult(permissions, false);
                        return;
                    }
                }
            }
        }
        // Stored before the request so onRequestPermissionsResult can reach it; it is also stored
        // when no request is made.
        this.permissionCallback = callback;
        if (reqPermission) {
            ActivityCompat.requestPermissions(this, permissions, 4897);
        } else {
            if (callback != null) {
                callback.onResult(permissions, true);
            }
        }
    }

    protected boolean hasPermissionCallback() {
        return permissionCallback != null;
    }

    /**
     * Code 4897 with a non-empty result is handled here: any denied entry reports false. When all
     * are granted, a RECORD_AUDIO entry is checked against the microphone once more and reports
     * false if it is unusable; otherwise the callback hears true and is cleared. The callback is
     * cleared only on that success path, so after a denial hasPermissionCallback still returns
     * true. Any other code, or an empty result, goes to super and reports false to the stored
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4897 && grantResults.length != 0) {
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_DENIED) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    if (permissionCallback != null) {
                        permissionCallback.onResult(permissions, false);
                    }
                    return;
                }
            }

            for (String permission : permissions) {
                if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    if (!DeviceCheck.isMicrophoneAvailable()) {
                        if (permissionCallback != null) {
                            permissionCallback.onResult(permissions, false);
                        }
                        return;
                    }
                    break;
                }
            }

            if (permissionCallback != null) {
                permissionCallback.onResult(permissions, true);
            }
            permissionCallback = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (permissionCallback != null) {
                permissionCallback.onResult(permissions, false);
            }
        }
    }

    public static interface PermissionCallback {
        void onResult(String[] permissions, boolean granted);
    }


    /**
     * Static, so the last parseSchemeUri run or setIsSchemeOpen call decides what isSchemeOpen
     * returns for every screen.
     */
    protected static boolean schemeOpened;

    public static boolean isSchemeOpen() {
        return schemeOpened;
    }

    public static void setIsSchemeOpen(boolean open) {
        schemeOpened = open;
    }

    public void showToast(String text, float duration, int statSource) {
        toastHelper.showDefault(text, duration, statSource);
    }

    /**
     * True only when this screen came in through the scheme and either its type parameter is "0"
     * or the "app_scheme_open" extra was false.
     */
    public boolean isSchemeOpenApp() {
        return hasScheme && ("0".equals(schemeType) || !appSchemeOpen);
    }

    /**
     * Compares the intent scheme with R.string.tangdouscheme. On a match it makes sure the ad SDK
     * is initialized; then, with non-null data, it records the type and any non-empty scene query
     * parameter and returns the URI. Every other case, including a thrown exception, resets
     * hasScheme and the shared schemeOpened flag and returns null.
     */
    protected Uri parseSchemeUri() {
        try {
            appSchemeOpen = getIntent().getBooleanExtra("app_scheme_open", false);
            String scheme = getIntent().getScheme();
            String tddscheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(tddscheme)) {
                if (!AdSdkManager.getSharedInstance().isInitialized()) {
                    AdSdkManager.getSharedInstance().forceInit(getApplication());
                }

                Uri uri = getIntent().getData();
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    schemeType = type;
                    String scene = uri.getQueryParameter("scene");
                    if (!TextUtils.isEmpty(scene)) {
                        GlobalApplication.open_scene = scene;
                    }
                    schemeOpened = true;
                    hasScheme = true;
                    return uri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        schemeOpened = false;
        hasScheme = false;
        return null;
    }

    /**
     * Re-enables page tracking whenever this screen launches another, which reportPageFinish
     * checks before dropping the page.
     */
    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        PageTracker.getInstance().setEnabled(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        PageTracker.getInstance().setEnabled(true);
    }

    /**
     * The cast is unchecked, so a wrong type argument fails with ClassCastException where the
     * caller assigns the result.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts page tracking and resumes the toast helper first. The session is recomputed when
     * onStop cleared needsSessionCheck or GlobalApplication.session is 1; exceptions from that or
     * from statistics are only printed. The clipboard check runs last, on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().startPage(pageUniqueKey);
        toastHelper.resume();
        try {
            if (!needsSessionCheck || GlobalApplication.session == 1) {
                updateSession();
                needsSessionCheck = true;
            }
            StatUtils.pageStart(this, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkClipboardFansCode();
    }

    /**
     * Mirrors onResume: ends the page, reports the toast close and statistics, then lets
     * reportPageFinish decide whether to drop the page entry.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.getInstance().endPage(pageUniqueKey);
        toastHelper.reportClose();
        try {
            StatUtils.pageEnd(this, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportPageFinish(pageUniqueKey);
    }

    /**
     * Removes the page only when the activity is finishing and tracking is disabled; because
     * launching another activity re-enables tracking, a screen that started another keeps its
     * entry.
     */
    protected void reportPageFinish(String pageUniqueKey) {
        if (isFinishing() && !PageTracker.getInstance().isEnabled()) {
            PageTracker.getInstance().removePage(pageUniqueKey);
        }
    }

    /**
     * Stores the current time as the pause time and clears needsSessionCheck when the app is not
     * in the foreground or isScreenLocked returns false; updateSession reads that time on the next
     * resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!AppUtils.isAppInForeground() || !isScreenLocked(this.getApplication())) {
            needsSessionCheck = false;
            AppPrefs.setActivityPauseTime(getApplicationContext(),
                    TimeUtils.getCurrentDateTime());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The toast is cancelled before super.onDestroy; disposal and cache clearing swallow their
     * exceptions so that input-method cleanup and receiver unregistration still run.
     */
    @Override
    protected void onDestroy() {
        toastHelper.cancel();
        super.onDestroy();

        try {
            dispose();
        } catch (Exception e) {

        }
        try {
            VideoDisplayReporter2.clearCache(this);
        } catch (Exception e) {

        }

        InputMethodUtils2.fixInputMethodLeak(currentActivity);

        unregisterCommonReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 收起加载中的弹框
     */
    public void progressDialogHide() {
        if (currentActivity != null
                && !currentActivity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * 加载中的弹框
     */
    public void progressDialogShow(String statusText) {
        // The dialog is created on first use and reused afterwards; in both branches the status
        // text is set after show.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, true);
            progressDialog.show();
            progressDialog.setStatusText(statusText);
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            progressDialog.setStatusText(statusText);
        }
    }

    /**
     * Compares now with the stored pause time; only when diffSecond exceeds 30 is
     * GlobalApplication.session replaced with a new value from TimeUtils.secondsBetween. Example:
     * 31 replaces it, 30 keeps the old value.
     */
    private void updateSession() {
        String pauseTime = AppPrefs.getActivityPauseTime(
                getApplicationContext());
        Date currentTime = new Date();
        Date pauseDateTime = TimeUtils.parseDateTime(pauseTime);

        int diffSecond = TimeUtils.secondsBetween(currentTime, pauseDateTime);
        Log.i(tag, "diffSecond_" + diffSecond);
        if (diffSecond > 30) {
            Date session = TimeUtils.parseDateTime("");
            Date currentTime1 = new Date();
            GlobalApplication.session = TimeUtils
                    .secondsBetween(currentTime1, session);
        }

        Log.i(tag, "GlobalApplication.session_" + GlobalApplication.session);
    }

    /**
     * The exit animation is applied after super.finish so it replaces the default close
     * transition; it is skipped once disableDefaultAnimation has been called.
     */
    @Override
    public void finish() {
        super.finish();
        if (defaultAnimationEnabled) {
            transitionHelper.applyExitAnimation(this, transitionType);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (defaultAnimationEnabled) {
            transitionHelper.applyExitAnimation(this, transitionType);
        }
    }

    /**
     * A null activity counts as finishing.
     */
    public boolean isActivityFinishing(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    public interface SwipeListener {
        //swipe right listener
        public void onSwipeRight();

        //swipe left listener
        public void onSwipeLeft();
    }

    /**
     * Affects both dispatchTouchEvent and onTouchEvent.
     */
    public void setSwipeEnable(boolean enable) {
        swipeEnabled = enable;
    }

    /**
     * Views are only ever added, so each stays referenced for the activity's lifetime.
     */
    public void addChildSlideView(View view) {
        this.slideViews.add(view);
    }

    /**
     * swipe listener setter
     *
     * @param swipeListener -> interface implementation.
     */
    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Every event goes to the gesture detector unless swipes are off or the touch lies inside a
     * registered slide view; if the detector consumes it, dispatch ends there, otherwise the
     * normal path runs. Any exception is printed and the event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            boolean shouldIgnore = false;
            for (View view : slideViews) {
                shouldIgnore = shouldIgnore || isTouchPointInView(view, new Point((int) ev.getX(), (int) ev.getY()));
            }
            if (swipeEnabled && !shouldIgnore && gestureDetector.onTouchEvent(ev)) {
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Bounds come from getLocationOnScreen plus the measured size and include all four edges; a
     * null view or point gives false. Example: a view at (0,100) measuring 200x50 contains
     * (200,150) but not (201,150).
     */
    public static boolean isTouchPointInView(View view, Point point) {
        if (view == null || point == null) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (point.x >= left && point.x <= right && point.y >= top && point.y <= bottom) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The thresholds are converted from dp once, when the listener is built in onCreate: 120 dp of
     * horizontal travel, at most 100 dp of vertical drift, and 200 dp converted to pixels as the
     * minimum horizontal speed per second.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int minDistance = CommonUtils.dpToPx(BaseActivity.this, 120f);
        private final int maxOffset = CommonUtils.dpToPx(BaseActivity.this, 100f);
        private final int minVelocity = CommonUtils.dpToPx(BaseActivity.this, 200f);

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float yOffset = Math.abs(e1.getY() - e2.getY());
                float distance = e1.getX() - e2.getX();

                if (yOffset > maxOffset)
                    return false;

                //Swipe to left direction
                if (distance > minDistance && Math.abs(velocityX) > minVelocity) {
                    if (swipeListener != null) {
                        swipeListener.onSwipeRight();
                    }
                } else if (-distance > minDistance && Math.abs(velocityX) > minVelocity) {  //Swipe to right direction
                    if (swipeListener != null) {
                        swipeListener.onSwipeLeft();
                    }
                    onBackPressed();
                }

            } catch (Exception e) {
                AppLogger.error("Global_Gesture", "Error on gestures");
            }
            return false;
        }
    }


    /**
     * Empty defaults for the broadcast listener; subclasses override only the events they need.
     */
    @Override
    public void onUserLogin() {

    }

    @Override
    public void onUserRegister() {

    }

    @Override
    public void onFollowUI(String uid) {

    }

    @Override
    public void onUnFollowUI(String uid) {

    }

    @Override
    public void onUserLogout() {

    }

    /**
     * Created lazily by addDisposable; dispose clears it but keeps the container, so disposables
     * added afterwards are still tracked.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(io.reactivex.disposables.Disposable disposable) {
        // CompositeDisposable.remove also disposes the item it takes out.
        if (disposable == null) {
            return;
        }
        if (disposables != null) {
            disposables.remove(disposable);
        }
    }

    /**
     * Called from onDestroy; disposes every tracked subscription.
     */
    public void dispose() {
        if (disposables != null && disposables.size() > 0) {
            disposables.clear();
        }
    }

    /**
     * Runs only when the "notification" extra is true. The click is reported by push_channel:
     * "umeng" or an empty channel sends the click report, "ongoing" removes the notification with
     * that job_id, and any other channel does neither. It then records the push through PushUtils,
     * stores job id and channel in GlobalApplication, sets open_scene to "1" and makes sure the ad
     * SDK is initialized.
     */
    private void handleNotificationIntent() {
        fromNotification = getIntent().getBooleanExtra("notification", false);
        if (fromNotification) {
            String type = getIntent().getStringExtra("");
            String JPushID = getIntent().getStringExtra("job_id");
            String push_channel = getIntent().getStringExtra("push_channel");
            String rsource = getIntent().getStringExtra("rsource");
            String umessage = getIntent().getStringExtra("umessage");
            String param = TextUtils.isEmpty(getIntent().getStringExtra("")) ? "" : getIntent().getStringExtra("");

            String push_id = getIntent().getStringExtra("push_id");
            String push_cate = getIntent().getStringExtra("push_cate");
            String push_mode = getIntent().getStringExtra("push_mode");
            String push_api = getIntent().getStringExtra("push_api");
            String log = getIntent().getStringExtra("");

            if (!TextUtils.isEmpty(push_channel)) {
                if ("umeng".equals(push_channel)) {
                    PushUtils.sendUmengClick(this, umessage);
                } else if ("ongoing".equals(push_channel)) {
                    NotificationUtils.removeNotificationByJobId(this, JPushID);
                }
            } else {
                PushUtils.sendUmengClick(this, umessage);
            }
            PushUtils.addNotification2(type, param, JPushID, "", push_channel, rsource, push_id, push_cate, push_mode, push_api, log);
            GlobalApplication.pushJobId = JPushID;
            GlobalApplication.pushChannel = push_channel;
            GlobalApplication.open_scene = "1";

            if (!AdSdkManager.getSharedInstance().isInitialized()) {
                AdSdkManager.getSharedInstance().forceInit(getApplication());
            }

            // This local key hides the field of the same name; it registers a separate tracker
            // page that is marked ready at once.
            String pageUniqueKey = UUID.randomUUID().toString();
            PageTracker.getInstance().setPage(pageUniqueKey, "");
            PageTracker.getInstance().markReady(pageUniqueKey);
        }
    }

    protected DialogFansActivities fansDialog;

    /**
     * Skipped on SplashActivity. The code is the text between the first and last '$' and must be
     * exactly codeLength characters long. Example: "xx$AB12CD34$yy" gives index1 2 and index2 11,
     * and 11-2-1 = 8, so "AB12CD34" is sent. Text with a single '$' gives equal indexes, a length
     * of -1, and is ignored.
     */
    private void checkClipboardFansCode() {
        if (currentActivity instanceof SplashActivity) {
            return;
        }
        String clipboardText = null;
        try {
            CharSequence c = ClipboardUtil.INSTANCE.getClipboardText();
            if (c != null) {
                clipboardText = c.toString();
                AppLogger.info(tag, " clipboard str = " + clipboardText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String prefix = "$";
        if (!TextUtils.isEmpty(clipboardText) && clipboardText.contains(prefix)) {
            int index1 = clipboardText.indexOf(prefix);
            int index2 = clipboardText.lastIndexOf(prefix);
            if (index1 == -1 || index2 == -1 || (index2 - index1 - 1) != codeLength) {
                return;
            }

            String pureStr = clipboardText.substring(index1 + 1, index2);

            ApiRequestHelper.getInstance().requestWithCallback(this,
                    ApiRequestHelper.getBasicService2().getFansActivities(pureStr),
                    new SimpleResponseCallback<FansActivities>() {
                        @Override
                        public void onSuccess(FansActivities response, ResponseInfo responseInfo) throws Exception {
                            handleFansActivities(response, responseInfo);
                        }

                        @Override
                        public void onFailure(String reason, int errorCode) throws Exception {
                        }

                        // Jump type "0" shows nothing, "3" opens the H5 URL in a web view, and any
                        // other type shows the dialog, which is built from the first model and
                        // reused afterwards. For any non-null model the clipboard is then replaced
                        // with a new plain-text clip, so the same code is not looked up again on
                        // the next resume.
                        public void handleFansActivities(FansActivities model, ResponseInfo responseCallbackInfo) throws Exception {
                            if (model != null) {
                                if (!"0".equals(model.getJump_type())) {
                                    if ("3".equals(model.getJump_type())) {
                                        IntentUtils.openWebViewWithTitle(currentActivity, "", model.getH5url(), "");
                                    } else {
                                        if (fansDialog == null) {
                                            fansDialog = new DialogFansActivities(BaseActivity.this, model);
                                        }
                                        if (!fansDialog.isShowing()) {
                                            fansDialog.show();
                                        }
                                    }
                                }
                                try {
                                    ClipData clip = ClipData.newPlainText("label", "");
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    if (cmb != null) {
                                        cmb.setPrimaryClip(clip);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The three fragment helpers use commitAllowingStateLoss, so they do not throw after
     * onSaveInstanceState, but the change can be lost if the state is later restored.
     */
    public void addFragment(int containerViewId, Fragment fragment) {
        if (fragment != null && !fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commitAllowingStateLoss();
        }
    }

    public void showFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    public void hideFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Unregisters any earlier receiver before creating a new one. The filter is reused, so it
     * still holds whatever actions earlier calls added. An exception is only printed and can leave
     * commonReceiver set but not registered.
     */
    public void registerReceiver(int type) {
        try {
            if (commonReceiver != null) {
                this.unregisterReceiver(commonReceiver);
            }

            commonReceiver = new CommonBroadcastReceiver(this);
            if (receiverFilter == null) {
                receiverFilter = new IntentFilter();
            }
            commonReceiver.addActions(receiverFilter, type);

            this.registerReceiver(commonReceiver, receiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerReceiver() {
        this.registerReceiver(0);
    }

    /**
     * Called from onDestroy; clearing the field lets a later call skip the unregister.
     */
    private void unregisterCommonReceiver() {
        try {
            if (commonReceiver != null) {
                this.unregisterReceiver(commonReceiver);
                commonReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // notch
    public void matchNotchScreen() {
        if (ScreenUtils.hasNotch(this)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ScreenUtils.setStatusBarColor(this, android.R.color.black);
            }
        }
    }

    // StatusBar
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    // 日志启动相关配置
    private void initLogger() {
        try {
            LogManager.getInstance().checkInit();
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().init(new AppLogConfig());
        }
    }

    /**
     * Built with no looper argument, so it posts to the main thread that constructs the activity;
     * used only to defer logPageStart.
     */
    private Handler handler = new Handler();

    // 界面动画
    private void applyEnterTransition() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("custom_trans_animation")) {
                transitionType = 3;
            } else {
                transitionType = intent.getIntExtra("activity_trans_type", transitionType);
            }
        }
        transitionHelper.applyEnterAnimation(this, transitionType);
    }

    /**
     * Goes around the override below, so a subclass can apply its own transition even while the
     * default animation is on.
     */
    public void superOverridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Ignored while defaultAnimationEnabled is true, so other calls cannot replace the
     * ActivityTransitions animations.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (!defaultAnimationEnabled) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public void disableDefaultAnimation() {
        defaultAnimationEnabled = false;
    }

    public void disableDefaultStatusBarLight() {
        statusBarLightEnabled = false;
    }

    /**
     * Empty by default; a subclass that returns a name gets its page registered directly in
     * onCreate instead of through the deferred task.
     */
    protected String getPageName() {
        return "";
    }

    /**
     * Random for each instance; the same key ties together setPage, startPage, endPage and
     * removePage for this screen.
     */
    public final String pageUniqueKey = UUID.randomUUID().toString();

    // fansCode
    private final int codeLength = 8;
    private final String codeDelimiter = "$";

    /** The deep link this screen was opened with, or null. */
    protected Uri getIntentUri() {
        return getIntent().getData();
    }
}
