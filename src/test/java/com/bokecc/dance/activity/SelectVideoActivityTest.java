package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.PhoneMedia;
import com.bokecc.dance.R;
import com.bokecc.record.activity.VideoEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/** Upload a phone video: the select page from its link lists the phone's videos and sends the chosen one to the editor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SelectVideoActivityTest {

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
    public void linkListsThePhoneVideosAndTheChosenOneGoesToTheEditor() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = new File(app.getExternalFilesDir(null), "DCIM");
        dcim.mkdirs();
        File dance = new File(dcim, "dance.mp4");
        try (RandomAccessFile f = new RandomAccessFile(dance, "rw")) {
            f.setLength(512 * 1024);
        }
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED});
        rows.addRow(new Object[]{1, dance.getPath(), "dance", "video/mp4", "dance.mp4", 62000, 720, 1280,
                dance.length(), 1700000000});
        rows.addRow(new Object[]{2, new File(dcim, "blink.mp4").getPath(), "blink", "video/mp4", "blink.mp4",
                2000, 720, 1280, 1024, 1690000000}); // 4 s or shorter: not offered
        PhoneMedia.holding(rows);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://selectvideo?activity_id=7"));
        link.setPackage(app.getPackageName());
        Intent resolved = new Intent(link).setComponent(app.getPackageManager().resolveActivity(link, 0)
                .activityInfo.getComponentName());
        SelectVideoActivity page = Robolectric.buildActivity(SelectVideoActivity.class, resolved).setup().get();
        GridView grid = page.findViewById(R.id.gv_album);
        for (int i = 0; i < 50 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, grid.getAdapter().getCount());

        page.findViewById(R.id.tv_finish).performClick();
        Intent editor = shadowOf(page).getNextStartedActivity();
        while (editor != null && !VideoEditorActivity.class.getName().equals(editor.getComponent().getClassName())) {
            editor = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("editor started", editor);
        assertEquals(dance.getPath(), editor.getStringExtra("videoPath"));
        assertEquals(false, editor.getBooleanExtra("isFromDraft", true));
    }
}
