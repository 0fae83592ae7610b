package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Splash ads from the app's own ad API (mod=display&ac=ad): the own ad shown, clicked, reported; SDK slots with no ad. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashAdTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppPrefs.setHasShowPrivateAlertNew(RuntimeEnvironment.getApplication(), true); // consent given before
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static JsonObject splashAd(String id) {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", id);
        ad.addProperty("position", "splash");
        String base = StubServer.baseUrl();
        ad.addProperty("report_display", base + "api.php?mod=advert&ac=report&kind=show&adid=" + id);
        ad.addProperty("report_click", base + "api.php?mod=advert&ac=report&kind=click&adid=" + id);
        return ad;
    }

    private static boolean reported(String kind) {
        for (JsonObject log : StubServer.store().all("logs")) {
            if (log.has("kind") && kind.equals(log.get("kind").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Intent waitForStart(ShadowActivity shadow, int seconds) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < seconds * 10 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadow.getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void ownSplashAdIsShownReportedAndOpensItsTargetWhenClicked() throws Exception {
        JsonObject ad = splashAd("s1");
        ad.addProperty("ad_source", 1);
        ad.addProperty("pic_url", "/files/img/splash1.png");
        ad.addProperty("target_url", StubServer.baseUrl() + "web/bridge.html");
        StubServer.store().insert("ads", ad);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View image = null;
        for (int i = 0; i < 50 && image == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            image = splash.findViewById(R.id.iv_ad);
        }
        assertNotNull("own splash ad shown", image);
        for (int i = 0; i < 30 && !reported("show"); i++) {
            Thread.sleep(100);
        }
        assertTrue("exposure reported", reported("show"));

        image.performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(StubServer.baseUrl() + "web/bridge.html",
                ((java.util.Map<?, ?>) web.getSerializableExtra("EXTRA_WEBVIEW_PARAMS_MAP")).get("EXTRA_WEBVIEW_URL"));
        for (int i = 0; i < 30 && !reported("click"); i++) {
            Thread.sleep(100);
        }
        assertTrue("click reported", reported("click"));
    }

    @Test
    public void sdkSplashSlotsWithNoAdGoOnToHome() throws Exception {
        JsonObject ad = splashAd("s2");
        ad.addProperty("ad_source", 2);
        JsonArray order = new JsonArray();
        for (int id : new int[]{101, 103, 105}) { // GDT, Baidu, Pangle in the server's order
            JsonObject third = new JsonObject();
            third.addProperty("third_id", id);
            third.addProperty("appid", "1110000000");
            third.addProperty("pid", "9040000000");
            order.add(third);
        }
        ad.add("third_params", order);
        StubServer.store().insert("ads", ad);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForStart(shadowOf(splash), 8);
        assertNotNull("went on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
