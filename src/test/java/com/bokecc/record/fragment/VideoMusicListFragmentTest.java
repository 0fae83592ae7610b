package com.bokecc.record.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.danceshow.activity.CameraSearchSongActivity;
import com.bokecc.record.activity.VideoRecordActivity;
import com.bokecc.record.service.DownLoadMp3FilterService;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.Mp3Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pick music: the dance-to-music tab of the shoot page lists the songs the API's music lists give. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the rows of the placeholder layouts are tall
public class VideoMusicListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void danceToMusicTabListsTheServersSongs() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://screen"));
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class, link).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && !shown.contains("最炫民族风"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            texts(page.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains("最炫民族风"));
    }

    @Test
    public void recorderSongSearchListsAndSearchesSongs() throws Exception {
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openCameraSearchSong(recorder, "首页", null);
        CameraSearchSongActivity page = Robolectric.buildActivity(CameraSearchSongActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        Screens.waitShown(() -> page.getWindow().getDecorView(), "荷塘月色");
        ((ClearableSearchSongEditText) page.findViewById(R.id.edt_search)).getEditText().setText("小苹果");
        assertTrue(Screens.until(() -> { // 小苹果's row (its team) is left, the others' (凤凰传奇) are gone
            String shown = Screens.texts(page.getWindow().getDecorView());
            return shown.contains("筷子兄弟") && !shown.contains("凤凰传奇");
        }));
    }

    @Test
    public void recorderFetchesTheSongAndItsFilterPackFromTheServer() throws Exception {
        // what the recorder does with the song and filter it is opened with: their infos, then the download service
        Mp3Model mp3 = ApiRequestHelper.getBasicService2().getMp3InfoById("8", "3001").blockingFirst().getDatas();
        FilterModel filter = ApiRequestHelper.getBasicService2().getFilterInfoById("9701").blockingFirst().getDatas();
        List<Intent> heard = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.bokecc.dance.record.firsttakevideo"), Context.RECEIVER_NOT_EXPORTED);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownLoadMp3FilterService.class);
        start.putExtra("Mp3Model", mp3);
        start.putExtra("FilterModel", filter);
        Robolectric.buildService(DownLoadMp3FilterService.class, start).create().startCommand(0, 1);

        assertTrue(Screens.until(() -> !heard.isEmpty() && heard.get(heard.size() - 1).getIntExtra("downstate", 0) == 2));
        Intent done = heard.get(heard.size() - 1);
        Mp3Model song = (Mp3Model) done.getSerializableExtra("mp3Model");
        assertEquals("3001", song.getId());
        assertTrue(new File(song.getPath()).length() > 0);
        FilterModel pack = (FilterModel) done.getSerializableExtra("filterModel");
        assertTrue(new File(pack.getPath() + ".zip").length() > 0);
    }

    @Test
    public void aPreviewedSongsPlayerIsLetGoWhenThePageIsLeft() throws Exception {
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        AppHost.media(new ArrayList<>());
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openCameraSearchSong(recorder, "首页", null);
        ActivityController<CameraSearchSongActivity> controller = Robolectric.buildActivity(CameraSearchSongActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup();
        View root = controller.get().getWindow().getDecorView();
        Screens.waitShown(() -> root, "荷塘月色");
        Screens.withText(root, "荷塘月色").performClick(); // the song's title previews it
        assertTrue(Screens.until(() -> made.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)));
        MediaPlayer preview = made.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED).findFirst().get();
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }
}
