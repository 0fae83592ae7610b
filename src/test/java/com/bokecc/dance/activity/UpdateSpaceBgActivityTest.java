package com.bokecc.dance.activity;

import static com.bokecc.dance.activity.Screens.idle;
import static com.bokecc.dance.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** My space cover: a photo picked from the album is cropped (CropSpaceImageActivity) and uploaded as the cover. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateSpaceBgActivityTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000002", "123456", "86", "", "", "").blockingGet().getDatas());
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void pickedPhotoIsCroppedAndUploadedAsTheCover() throws Exception {
        File photo = new File(app.getCacheDir(), "album.png");
        Bitmap pixels = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openSpaceBgEditor(host, new File(app.getCacheDir(), "camera.jpg"));
        UpdateSpaceBgActivity editor = Robolectric.buildActivity(UpdateSpaceBgActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.layout_photo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent toCrop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropSpaceImageActivity.class.getName(), toCrop.getComponent().getClassName());
        CropSpaceImageActivity crop = Robolectric.buildActivity(CropSpaceImageActivity.class, toCrop).setup().get();
        View screen = crop.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        crop.findViewById(R.id.tvfinish).performClick();
        assertTrue(until(crop::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        shadowOf(editor).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(until(editor::isFinishing));
        idle(1);
        String cover = StubServer.store().byId("users", "1002").get("space_pic").getAsString();
        assertTrue(cover, cover.startsWith("/files/up/"));
    }
}
