package com.bokecc.danceshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.PhoneMedia;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.record.model.VideoDraft;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Title pictures without a template: a phone photo picked from the photo wall, cropped, and sent with the title. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = BrowseActivityTest.PhoneMediaScanner.class)
public class BrowseActivityTest {

    /** The phone's media scanner: a scanned file is reported back from the scanner's thread. */
    @Implements(MediaScannerConnection.class)
    public static class PhoneMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String p : paths) {
                    callback.onScanCompleted(p, Uri.fromFile(new File(p)));
                }
            }).start();
        }
    }

    private final List<VideoDraft> sent = new CopyOnWriteArrayList<>();
    private Application app;

    @Subscribe
    public void onTitle(VideoDraft draft) {
        sent.add(draft);
    }

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void pickedPhotoIsCroppedAndGoesWithTheTitle() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(app.getExternalFilesDir(null), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA}); // its one photo
        rows.addRow(new Object[]{photo.getPath()});
        PhoneMedia.holding(rows);
        EventBus.getDefault().register(this);

        // what the template page sends when no template is chosen
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        Map<String, Object> map = new HashMap<>();
        map.put("mp3name", "最炫民族风");
        map.put("team", "");
        map.put("authorname", "");
        map.put("videoHeaderPath", "");
        map.put("videoHeaderUrl", "");
        map.put("videoAnimType", "");
        map.put("currentposition", -2);
        map.put("fromActivity", 1);
        IntentUtils.openBrowse(host, map);
        BrowseActivity page = Robolectric.buildActivity(BrowseActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();

        page.findViewById(R.id.iv_pic_1).performClick();
        Intent toWall = shadowOf(page).getNextStartedActivity();
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, toWall).setup().get();
        GridView photos = wall.findViewById(R.id.photo_wall_grid);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        assertTrue(wall.isFinishing());
        shadowOf(page).receiveResult(toWall, Activity.RESULT_OK, shadowOf(wall).getResultIntent());

        // a picture larger than 320x180 goes to cropping
        Intent toCrop = shadowOf(page).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(photo.getPath(), toCrop.getStringExtra("path"));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.tv_edit).performClick();
        assertTrue("crop saved", Screens.until(crop::isFinishing));
        Intent cropped = shadowOf(crop).getResultIntent();
        assertNotNull(cropped);
        String croppedPath = cropped.getStringExtra("path");
        assertTrue(new File(croppedPath).length() > 0);
        shadowOf(page).receiveResult(toCrop, Activity.RESULT_OK, cropped);

        ((EditText) page.findViewById(R.id.edt_set_name)).setText("小芳");
        ((EditText) page.findViewById(R.id.edt_set_team)).setText("幸福舞队");
        page.findViewById(R.id.tv_finish).performClick();
        Screens.idle(1);
        assertEquals(1, sent.size());
        // the title's cover drawn by the page, then the cropped photo
        assertEquals(2, sent.get(0).getImagePaths().size());
        assertEquals(croppedPath, sent.get(0).getImagePaths().get(1));
        assertTrue(page.isFinishing());
        EventBus.getDefault().unregister(this);
    }
}
