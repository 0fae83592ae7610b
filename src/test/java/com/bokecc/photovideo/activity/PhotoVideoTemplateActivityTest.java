package com.bokecc.photovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.ixdatia.datasdk.model.PhotoTemplateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;

/** Photo slideshow video: the template page's link, the template package, the preview, the photos, the making. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoVideoTemplateActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stop();
        ShadowMediaExtractor.reset();
    }

    @Test
    public void templateLinkFetchesThePackageAndThePreviewStopsAtTheAbsentAlbumLibrary() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://photovideotemplate?templateid=9902"));
        PhotoVideoTemplateActivity page = Robolectric.buildActivity(PhotoVideoTemplateActivity.class, link).setup().get();
        Screens.waitShown(() -> page.getWindow().getDecorView(), "舞队合影");
        page.findViewById(R.id.tvfinish).performClick();

        // the template's package comes from the server, passes its md5 check and is unzipped; the preview opens
        assertTrue(Screens.until(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent toPreview = shadowOf(page).getNextStartedActivity();
        PhotoTemplateModel model = (PhotoTemplateModel) toPreview.getSerializableExtra("model");
        assertEquals("9902", model.getId());
        assertTrue(new File(model.getMask()).isFile() && new File(model.getAudio()).isFile());

        // the preview asks the picker for the template's photos (2 to 3); two are picked from the gallery
        ActivityController<PhotoVideoPreviewActivity> previewPage = Robolectric.buildActivity(PhotoVideoPreviewActivity.class, toPreview).setup();
        PhotoVideoPreviewActivity preview = previewPage.get();
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("maxNum", 0));
        for (String video : new String[]{model.getMask(), model.getVideo()}) { // what the device reads of them
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 36);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
            format.setLong(MediaFormat.KEY_DURATION, 1000000L);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, new byte[16]);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < 2; i++) { // two pictures in the phone's gallery
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".jpg");
            picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try (OutputStream out = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        previewPage.pause();
        ActivityController<PhotoSelectActivity> selectPage = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup();
        PhotoSelectActivity select = selectPage.get();
        RecyclerView grid = select.findViewById(R.id.rv_image);
        assertTrue("pictures listed: " + grid.getAdapter().getItemCount(), Screens.until(() -> grid.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).findViewById(R.id.rl_select).performClick();
        }
        select.findViewById(R.id.tv_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        selectPage.pause().stop().destroy();
        // the photos go to the recorder's native album (tdrecorder_jni, packed in the app on a phone), absent here
        UnsatisfiedLinkError absent = assertThrows(UnsatisfiedLinkError.class, () ->
                shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent()));
        assertTrue(absent.getMessage(), absent.getMessage().contains("tdrecorder_jni"));
    }

    @Test
    public void storageGrantedAtTheAskGoesOnToThePreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://photovideotemplate?templateid=9902"));
        PhotoVideoTemplateActivity page = Robolectric.buildActivity(PhotoVideoTemplateActivity.class, link).setup().get();
        Screens.waitShown(() -> page.getWindow().getDecorView(), "舞队合影");
        page.findViewById(R.id.tvfinish).performClick();

        // the user allows storage in the system prompt
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Screens.until(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(PhotoVideoPreviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
