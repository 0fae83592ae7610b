package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.AdH5Fragment;
import com.bokecc.dance.fragment.AdVideoSplashFragment;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.model.AdDataInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * Splash ads: this build clears ads (GlobalApplication.isClearAd() answers true), so the splash page asks for none,
 * shows its default background and goes on to home, even when the ad API has a splash ad.
 */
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

    @Test
    public void splashWithAdsClearedGoesOnToHomeWithoutTheAd() throws Exception {
        JsonObject ad = new JsonObject();
        ad.addProperty("position", "splash");
        ad.addProperty("ad_source", 1);
        ad.addProperty("pic_url", "/files/img/splash1.png");
        StubServer.store().insert("ads", ad);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("went on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(0, splash.getSupportFragmentManager().getFragments().size()); // no ad fragment
        assertEquals(null, splash.findViewById(R.id.iv_ad));
    }

    /** The video splash ad's page, remade by the system when the phone turns, plays the ad it was given. */
    @Test
    public void videoSplashAdIsRemadeWithItsAd() {
        AdDataInfo ad = new AdDataInfo();
        ad.video_url = StubServer.baseUrl() + "files/video/ad.mp4";
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, AdVideoSplashFragment.newInstance(ad, true), "ad").commitNow();
        host.recreate();
        AdVideoSplashFragment again = (AdVideoSplashFragment) host.get().getFragmentManager().findFragmentByTag("ad");
        assertNotNull(again.getView().findViewById(R.id.tv_to_index));
    }

    /** An H5 splash ad page given no ad tells its host to go on. */
    @Test
    public void h5SplashAdWithoutAnAdTellsTheHostToGoOn() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] ended = new boolean[1];
        AdH5Fragment.addToActivity(host, true, android.R.id.content, null, () -> ended[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended[0]);
    }
}
