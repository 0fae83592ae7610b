// Stand-in for the MobTech SMS SDK (SMSSDK), which no registry serves: no code is ever sent (the request ends in an error).
package cn.smssdk;

/** Hears the SMS service's events: event (EVENT_*), result (RESULT_*) and data (a Throwable on error). */
public abstract class EventHandler {
    public void onRegister() {}

    public void beforeEvent(int event, Object data) {}

    public void afterEvent(int event, int result, Object data) {}

    public void onUnregister() {}
}
