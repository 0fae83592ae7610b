package com.bokecc.features.download;

import android.content.Intent;

import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.activity.MyDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.idle;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewDownloadingFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** The download page asks for storage; when the user refuses, the page closes. */
    @Test
    public void refusedStorageClosesThePage() throws Exception {
        MyDownloadActivity page = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        Intent[] asked = new Intent[1];
        assertTrue(until(() -> (asked[0] = shadowOf(page).getNextStartedActivity()) != null
                && PermissionsActivity.class.getName().equals(asked[0].getComponent().getClassName())));
        PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, asked[0]).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, -1); // PERMISSION_DENIED
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle(1);
        assertTrue(page.isFinishing());
    }
}
