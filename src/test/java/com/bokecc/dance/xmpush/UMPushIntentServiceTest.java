package com.bokecc.dance.xmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MoreVideoActivity;
import com.bokecc.dance.activity.MessageActivity;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * A received Umeng push becomes a notification that opens the page of its type and is reported; the same job again
 * is dropped; dismissing the notification is reported too.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UMPushIntentServiceTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void messagePushOpensTheMessageCentreOnce() throws Exception {
        String custom = "{\"type\":\"3\",\"param\":{\"job_id\":\"77_1_2\",\"push_id\":\"5\"}}";
        String body = "{\"msg_id\":\"uu1\",\"display_type\":\"custom\",\"body\":{\"title\":\"新消息\","
                + "\"text\":\"舞友小王评论了你\",\"custom\":" + org.json.JSONObject.quote(custom) + "}}";
        UMPushIntentService service = Robolectric.buildService(UMPushIntentService.class).create().get();
        service.onMessage(app, new Intent().putExtra("body", body));
        service.onMessage(app, new Intent().putExtra("body", body));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("新消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<Intent> opens = shadowOf(n.contentIntent).getSavedIntents() == null
                ? java.util.Collections.singletonList(shadowOf(n.contentIntent).getSavedIntent())
                : java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
        assertEquals(MessageActivity.class.getName(), opens.get(opens.size() - 1).getComponent().getClassName());

        n.deleteIntent.send(); // swiped away: NotificationDismissedReceiver reports it
        assertTrue(logged("push_arrival") && logged("count_plush"));
    }

    /** A weekly-hot push (type 17) opens MoreVideoActivity, which lists the server's videos. */
    @Test
    public void weeklyHotPushOpensTheVideoList() throws Exception {
        String custom = "{\"type\":\"17\",\"param\":{\"job_id\":\"77_1_3\"}}";
        String body = "{\"msg_id\":\"uu2\",\"display_type\":\"custom\",\"body\":{\"title\":\"一周热门\","
                + "\"text\":\"本周最热的舞\",\"custom\":" + org.json.JSONObject.quote(custom) + "}}";
        Robolectric.buildService(UMPushIntentService.class).create().get().onMessage(app, new Intent().putExtra("body", body));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = opens == null ? shadowOf(n.contentIntent).getSavedIntent() : opens[opens.length - 1];
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the notification
        MoreVideoActivity page = Robolectric.buildActivity(MoreVideoActivity.class, open).setup().get();
        Screens.waitShown(() -> page.getWindow().getDecorView(), "最炫民族风 广场舞分解教学");
    }

    /** A push whose payload names no type still shows, and opens the home screen (the default type). */
    @Test
    public void pushWithoutTypeOpensTheHomeScreen() throws Exception {
        String custom = "{\"param\":{\"job_id\":\"77_1_4\"}}";
        String body = "{\"msg_id\":\"uu3\",\"display_type\":\"custom\",\"body\":{\"title\":\"今日推荐\","
                + "\"text\":\"新的舞蹈上线了\",\"custom\":" + org.json.JSONObject.quote(custom) + "}}";
        Robolectric.buildService(UMPushIntentService.class).create().get().onMessage(app, new Intent().putExtra("body", body));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Intent open = opens == null ? shadowOf(shown.get(0).contentIntent).getSavedIntent() : opens[opens.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Waits for the server's record of a push report for this job. */
    private static boolean logged(String ac) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject o : StubServer.store().all("logs")) {
                if (o.has("ac") && ac.equals(o.get("ac").getAsString()) && o.has("job_id")
                        && "77_1_2".equals(o.get("job_id").getAsString())) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
