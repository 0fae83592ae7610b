package com.bokecc.dance.activity;

import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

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

/** My space cover: a photo picked from the album opens in the crop page; the default cover is restored at the server. */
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
                .login("3", "", "13800000001", "123456", "86", "", "", "").blockingGet().getDatas());
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void albumPhotoReachesTheCropPageAndTheDefaultCoverIsRestored() throws Exception {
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
        assertEquals(photo.getAbsolutePath(), toCrop.getStringExtra("EXTRA_PHOTO_FILE"));
        CropSpaceImageActivity crop = Robolectric.buildActivity(CropSpaceImageActivity.class, toCrop).setup().get();
        assertFalse(crop.isFinishing()); // the picked photo loaded into the crop view
        android.view.ViewGroup cropView = crop.findViewById(R.id.CropImageView);
        android.graphics.drawable.Drawable shown = null;
        for (int i = 0; i < cropView.getChildCount(); i++) {
            if (cropView.getChildAt(i) instanceof android.widget.ImageView) {
                shown = ((android.widget.ImageView) cropView.getChildAt(i)).getDrawable();
            }
        }
        assertNotNull(shown);

        assertTrue(StubServer.store().byId("users", "1001").has("space_pic"));
        editor.findViewById(R.id.layout_default).performClick();
        assertTrue(until(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(until(() -> !StubServer.store().byId("users", "1001").has("space_pic")));
    }

    @Test
    public void croppedPhotoIsUploadedAsTheNewCover() throws Exception {
        File photo = new File(app.getCacheDir(), "cropped.png");
        Bitmap pixels = Bitmap.createBitmap(720, 360, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.rgb(40, 80, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openSpaceBgEditor(host, new File(app.getCacheDir(), "camera.jpg"));
        UpdateSpaceBgActivity editor = Robolectric.buildActivity(UpdateSpaceBgActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        String before = String.valueOf(StubServer.store().byId("users", "1001").get("space_pic"));

        editor.onActivityResult(207, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CROP_IMAGE", photo.getAbsolutePath()));
        assertTrue(until(editor::isFinishing)); // the server's code 0 is a success
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertFalse(before.equals(String.valueOf(StubServer.store().byId("users", "1001").get("space_pic"))));
    }
}
