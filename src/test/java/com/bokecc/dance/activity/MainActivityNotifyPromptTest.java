package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bokecc.basic.dialog.OpenNotifyDialog;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** With the app's notifications off, home (after the device activation) offers to turn them on, once a day. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityNotifyPromptTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AppPrefs.setHasShowPrivateAlertNew(app, true);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void homeOffersTheNotificationSettings() throws Exception {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() instanceof OpenNotifyDialog));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(prompt.getWindow().getDecorView()).contains("最热舞蹈别错过"));
        assertTrue(AppPrefs.getShowNotifyDialogDate(app).endsWith("_1")); // the first of at most six showings

        Screens.pressInDialog("去开启");
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(next.getAction()));
        assertNotNull(next);
        assertFalse(prompt.isShowing());
    }
}
