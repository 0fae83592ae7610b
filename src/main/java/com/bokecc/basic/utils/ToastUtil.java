/*
 * Shows short or long messages from any thread by moving the work onto the main looper. Unless
 * forced, a message goes to the current BaseActivity's own toast method. Otherwise a centred
 * custom toast is inflated with the application context, replacing any previous one held in the
 * toast field. On API 24 and 25, each custom toast's internal handler is swapped by reflection for
 * a ToastHandler that catches exceptions thrown while the system handles toast messages.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.dance.R;
import com.bokecc.dance.app.components.ActivityMonitor;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;

public class ToastUtil {

    /** Created with the class, so Kotlin callers reading the field directly never see null. */
    public static volatile ToastUtil instance = new ToastUtil();
    /**
     * The custom toast last shown. It is replaced on each custom show and only touched from
     * showToastNow, which always runs on the main thread.
     */
    private Toast toast = null;

    /**
     * The field is already set at class load, so the locked branch runs only if a caller has set
     * the public field to null.
     */
    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }


    public void showToast4(final String msg, final int duration) {
        showToast2(msg, duration, false, 0);
    }

    public void showToast3(final String msg, final int duration, boolean isForceToast) {
        showToast2(msg, duration, isForceToast, 0);
    }

    public void showToast2(final String msg, final int duration, boolean isForceToast, final int textSize) {
        // On the main thread the toast is shown at once. From another thread it is posted to a
        // Handler on the main looper, so the call returns before anything shows.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastNow(msg, duration, isForceToast, textSize);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> showToastOnMain(msg, duration, isForceToast, textSize));
    }

    private void showToastOnMain(String msg, int duration, boolean isForceToast, int textSize) {
        showToastNow(msg, duration, isForceToast, textSize);
    }

    private void showToastNow(String msg, int duration, boolean isForceToast, int textSize) {
        try {
            // Null or empty messages are dropped silently.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final Activity currentActivity = ActivityMonitor.getInstance().getCurrentActivity();
            // Without isForceToast, an active BaseActivity shows the text itself and no system
            // toast is made.
            if (!isForceToast && currentActivity instanceof BaseActivity) {
                ((BaseActivity) currentActivity).showToast(msg, textSize, duration);
                return;
            }
            Context appContext = GlobalApplication.getAppContext();
            View toastView = LayoutInflater.from(appContext).inflate(R.layout.popup_toast, null);
            // Cancelling the previous toast stops a quick run of messages from queueing up one
            // after another.
            if (toast != null) {
                toast.cancel();
            }
            // Using the application context means the toast keeps no reference to an activity.
            toast = new Toast(appContext);
            TextView toastText = (TextView) toastView.findViewById(R.id.text);
            toastText.setText(msg);
            if (textSize > 0) {
                // textSize is in dp; zero or negative keeps the layout's own size.
                toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
            toast.setView(toastView);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER,0,0);
            // The handler swap has to happen before show, so that the messages handled for this
            // toast pass through the wrapper.
            hookToastHandler(toast);
            toast.show();
        } catch (Exception e) {
            Log.i("ToastUtil", "showToast: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Deprecated
    public void showToastResWithDuration(Context context, int _res, int duration) {
        // The context argument is unused; the string is resolved through the application context.
        showToast4(GlobalApplication.getAppContext().getResources().getString(_res), duration);
    }

    @Deprecated
    public void showToastSafe(Context context, final String msg) {
        try {
            showToast4(msg, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast5(String msg) {
        showToastSafe(null, msg);
    }

    @Deprecated
    public void showLongToastSafe(Context context, final String msg) {
        // Duration 1 equals Toast.LENGTH_LONG.
        showToast4(msg, 1);
    }

    public void showLongToast(String msg) {
        showToast4(msg, 1);
    }

    @Deprecated
    public void showToastRes(Context context, int _res) {
        showToast4(GlobalApplication.getAppContext().getString(_res), Toast.LENGTH_SHORT);
    }

    @Deprecated
    public void showLongToastRes(Context context, int _res) {
        showToast4(GlobalApplication.getAppContext().getResources().getString(_res), 1);
    }

    public void showToastRes(int _res) {
        showToast4(GlobalApplication.getAppContext().getString(_res), Toast.LENGTH_SHORT);
    }

    /**
     * Reflective handles to the toast's internal fields, looked up once and reused while hookReady
     * is true.
     */
    private static Field toastTnField;
    private static Field toastHandlerField;
    private static boolean hookReady;

    // Wraps the toast's internal handler so that system exceptions on Android 7.x are caught
    private static void hookToastHandler(Toast toast) {
        // Only API levels 24 and 25 are wrapped; on other levels toasts are shown unchanged.
        if (!needsToastHook())
            return;
        try {
            // The first successful lookup caches both fields. If a lookup fails, hookReady stays
            // false and the lookup is retried on the next toast.
            if (!hookReady) {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
                hookReady = true;
            }

            Object tn = toastTnField.get(toast);
            Handler delegate = (Handler) toastHandlerField.get(tn);
            // ToastHandler uses Handler's no-argument constructor, so it binds to the looper of
            // the calling thread, which is the main thread here.
            Handler targetHandler = new ToastHandler(delegate);
            toastHandlerField.set(tn, targetHandler);
        } catch (Exception e) {
            // A reflection failure is only logged; the toast is still shown without the wrapper.
            Log.e("ToastUtil", "Hook toast exception=" + e);
        }
    }

    private static boolean needsToastHook() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }
    /**
     * Forwards handling to the handler it replaced, while catching any throwable raised during
     * dispatch.
     */
    private static class ToastHandler extends Handler {
        private Handler delegate;

        public ToastHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleMessage(Message msg) {
            // Without a delegate, the message is dropped.
            if (delegate != null)
                delegate.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs a posted callback or calls handleMessage above.
                // Anything thrown is logged and reported through CrashReport instead of
                // propagating on the main thread.
                super.dispatchMessage(msg);
            } catch (Throwable e) {
                AppLogger.error("ToastUtil", "Catch system toast exception:" + e);
                CrashReport.postCatchedException(e);
            }
        }
    }
}
