package com.bokecc.danceshow.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.activity.EditMusicActivity;
import com.bokecc.dance.services.PreDownloadEffectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

/** The screens and the service no code starts open from their manifest entries. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManifestOnlyScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void screensAndServiceOpenFromTheManifest() throws Exception {
        ShadowChoreographer.setPaused(true);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(Releases2VideoActivity.class,
                EditMusicActivity.class, ChangeinfoDialogActivity.class)) {
            ComponentName name = new ComponentName(app, screen);
            assertNotNull(screen.getName(), app.getPackageManager().getActivityInfo(name, 0));
            Activity a = Robolectric.buildActivity(screen, new Intent().setComponent(name)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.getName(), a.getWindow().getDecorView().findViewById(android.R.id.content));
        }
        ComponentName service = new ComponentName(app, PreDownloadEffectService.class);
        assertNotNull(app.getPackageManager().getServiceInfo(service, 0));
        Robolectric.buildService(PreDownloadEffectService.class, new Intent().setComponent(service)).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
