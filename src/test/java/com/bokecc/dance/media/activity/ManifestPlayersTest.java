package com.bokecc.dance.media.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.media.tinyvideo.adcoin.TinyVideoPlayActivityCoin;
import com.bokecc.dance.media.tinyvideo.adcoin.VideoViewHolder;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.practice.ExerciseVideoActivity;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.PlayUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

/** The players no code starts open from the manifest with the extras their code reads, and stay open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManifestPlayersTest {

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // player pages post frame callbacks again
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void eachPlayerOpens() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PlayUrl url = new PlayUrl();
        url.url = StubServer.baseUrl() + "files/video/2001_sd.mp4";
        DefinitionModel playUrl = new DefinitionModel();
        playUrl.sd = new ArrayList<>();
        playUrl.sd.add(url);
        Intent[] intents = {
                new Intent(app, MediaPlayerActivity.class).putExtra("id", "2001"),
                new Intent(app, MediaTinyPlayerActivity.class),
                new Intent(app, TinyVideoPlayActivityCoin.class),
                new Intent(app, ExerciseVideoActivity.class).putExtra("playUrl", (android.os.Parcelable) playUrl)
                        .putExtra("pic", StubServer.baseUrl() + "files/img/v2001.png").putExtra("vid", "2001"),
        };
        StringBuilder failed = new StringBuilder();
        for (Intent intent : intents) {
            String name = intent.getComponent().getShortClassName();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                if (a.isFinishing()) failed.append(name).append(" finished; ");
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
                failed.append(name).append(": ").append(e).append("; ");
            }
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void aCoinVideoOfUnknownSizeIsLaidOutAt720x1280() {
        Activity a = Robolectric.buildActivity(TinyVideoPlayActivityCoin.class).setup().get();
        VideoViewHolder holder = new VideoViewHolder(a.getLayoutInflater().inflate(R.layout.view_tiny_video_feed2, null));
        holder.bind(new TDVideoModel(), 0);
        android.view.ViewGroup.LayoutParams lp = holder.getItemView().findViewById(R.id.texture_view).getLayoutParams();
        assertEquals(lp.height * 720 / 1280, lp.width, 1);
    }
}
