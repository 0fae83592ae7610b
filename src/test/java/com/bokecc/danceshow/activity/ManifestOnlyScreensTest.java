package com.bokecc.danceshow.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.EditMusicActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.services.PreDownloadEffectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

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

    @Test
    public void cutMusicGoesOnToTheRecorderWithTheCutClip() throws Exception {
        ShadowChoreographer.setPaused(true);
        File song = new File(app.getCacheDir(), "song.m4a");
        song.createNewFile();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 30000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[]{1, 2, 3});
        Boolean[] loaded = ReflectionHelpers.getField(AppComponents.INSTANCE.getDynamicLoader(), "loadedFlags");
        loaded[0] = true; // the recorder's libraries were loaded earlier
        Intent open = new Intent(app, EditMusicActivity.class).putExtra("musicPath", song.getPath())
                .putExtra("musicName", "最炫民族风").putExtra("from", "0");
        EditMusicActivity edit = Robolectric.buildActivity(EditMusicActivity.class, open).setup().get();
        edit.findViewById(R.id.tvnext).performClick();
        Intent[] next = new Intent[1];
        boolean opened = Screens.untilLong(() -> (next[0] = shadowOf(edit).getNextStartedActivity()) != null);
        loaded[0] = false;
        assertTrue(opened);
        String clip = next[0].getStringExtra("mp3path");
        assertTrue(String.valueOf(clip), clip != null && clip.endsWith("_dst.aac") && new File(clip).exists());
    }
}
