package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;
import android.widget.SeekBar;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The dance player opened from the home feed: what it plays and what it offers under the video. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DancePlayActivityTest {

    private Application app;
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = AppHost.start();
        AppPrefs.setHasShowPrivateAlertNew(app, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** A tap on the first video row of the home feed opens the player on that video. */
    private TDVideoModel opened;

    private DancePlayActivity openFromHomeFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitFor(() -> {
            RecyclerView feed = main.findViewById(R.id.recycler_view);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 5;
        });
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 720, 4000);
        View title = null;
        for (int i = 0; i < feed.getChildCount() && title == null; i++) {
            title = feed.getChildAt(i).findViewById(R.id.tv_cover_title);
        }
        assertNotNull(title);
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main page started itself
        View target = title; // a tap lands on the nearest view that takes clicks
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        target.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(DancePlayActivity.class.getName(), play.getComponent().getClassName());
        opened = (TDVideoModel) play.getExtras().get("videoinfo");
        DancePlayActivity player = Robolectric.buildActivity(DancePlayActivity.class, play).setup().get();
        // the window's first frame gives the video view its texture (Robolectric draws none)
        TextureView video = player.findViewById(R.id.video_texture_view);
        Field listener = TextureView.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((TextureView.SurfaceTextureListener) listener.get(video)).onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 405);
        return player;
    }

    @Test
    public void homeFeedRowPlaysTheVideo() throws Exception {
        DancePlayActivity player = openFromHomeFeed();
        waitFor(() -> player.playerCore.isPlaying());
        // the play answer's standard-definition address
        assertEquals(DataSource.toDataSource(StubServer.baseUrl() + "files/video/" + opened.getVid() + "_sd.mp4"), played.get(0));
        assertEquals(opened.getTitle(), ((TextView) player.findViewById(R.id.tv_song_title)).getText().toString());
        player.findViewById(R.id.btnPlay).performClick(); // pause
        ShadowLooper.idleMainLooper();
        assertFalse(player.playerCore.isPlaying());
        player.findViewById(R.id.btnPlay).performClick(); // play on
        SeekBar bar = player.findViewById(R.id.skbProgress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar); // the thumb dragged to the middle and let go
        bar.setProgress(bar.getMax() / 2);
        drag.onStopTrackingTouch(bar);
        waitFor(() -> player.playerCore.getCurrentPosition() >= 30000);
        assertTrue(player.playerCore.getCurrentPosition() >= 30000);
    }
}
