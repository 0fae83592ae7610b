// Stand-in for the MobTech SMS SDK (SMSSDK), which no registry serves: no code is ever sent (the request ends in an error).
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SMSSDK() {}

    public static void initSDK(Context context, String appKey, String appSecret, boolean readContacts) {}

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.add(handler);
        }
        handler.onRegister();
    }

    public static void unregisterAllEventHandler() {
        List<EventHandler> old;
        synchronized (HANDLERS) {
            old = new ArrayList<EventHandler>(HANDLERS);
            HANDLERS.clear();
        }
        for (EventHandler h : old) h.onUnregister();
    }

    /** Asks for a code for the number; the SMS service cannot be reached, so every handler hears an error. */
    public static void getVerificationCode(String country, String phone) {
        final List<EventHandler> now;
        synchronized (HANDLERS) {
            now = new ArrayList<EventHandler>(HANDLERS);
        }
        final Throwable error = new Throwable("SMS service unavailable");
        for (EventHandler h : now) h.beforeEvent(EVENT_GET_VERIFICATION_CODE, phone);
        MAIN.post(new Runnable() {
            @Override public void run() {
                for (EventHandler h : now) h.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error);
            }
        });
    }
}
