package com.bokecc.dance.activity;

import static com.bokecc.dance.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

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
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Picking a download folder while the second storage volume is unmounted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = DirectorySelectActivityTest.UnmountedSecondVolume.class)
public class DirectorySelectActivityTest {

    /** Storage as a phone gives it with its memory card taken out: the card's app folder is null. */
    @Implements(className = "android.app.ContextImpl")
    public static class UnmountedSecondVolume extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), null};
        }
    }

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnwritableFolderIsRefusedWhileTheCardIsOut() throws Exception {
        DirectorySelectActivity activity = Robolectric.buildActivity(DirectorySelectActivity.class).setup().get();
        Field files = DirectorySelectActivity.class.getDeclaredField("files"); // the folders the list shows
        files.setAccessible(true);
        ((List<File>) files.get(activity)).add(new File("/storage/sdcard1"));

        activity.onItemClick((ListView) activity.findViewById(R.id.listView1), null, 0, 0);
        idle(2);

        assertEquals("/storage", ((TextView) activity.findViewById(butterknife.R.id.title)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
