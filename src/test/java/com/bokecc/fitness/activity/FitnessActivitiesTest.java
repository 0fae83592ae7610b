package com.bokecc.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.features.download.data.DownloadUIData;
import com.bokecc.features.download.data.DownloadUiUnit;
import com.bokecc.features.download.data.DownloadVideoData;
import com.bokecc.fitness.FitTexts;
import com.bokecc.fitness.dialog.FitQuitDialog;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.model.MyDownloadUserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 2-6 of the fitness part: a workout, the immersive and offline workouts, the fitness link, the manifest's pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FitnessActivitiesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Job 2: a list entry opens the workout; start counts down and plays; back asks with the quit dialog. */
    @Test
    public void workoutCountsDownAndAsksBeforeQuitting() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<TDVideoModel> videos = new ArrayList<>();
        String files = StubServer.baseUrl() + "files/video/";
        videos.add(TDVideoModel.fromJson("{\"vid\":\"2009\",\"title\":\"暴汗有氧 30分钟\",\"item_type\":1,"
                + "\"videourl\":\"" + files + "2009.mp4\"}"));
        videos.add(TDVideoModel.fromJson("{\"vid\":\"2004\",\"title\":\"燃脂操 15分钟\",\"item_type\":1,"
                + "\"videourl\":\"" + files + "2004.mp4\"}"));
        IntentUtils.openFitnessList(list, videos, 1, false, "跟跳列表", "跟跳列表页", "M056", 1, false, 1);
        Intent intent = nextStarted();
        assertEquals(FitnessPlayActivity.class.getName(), intent.getComponent().getClassName());

        FitnessPlayActivity play = Robolectric.buildActivity(FitnessPlayActivity.class, intent).setup().get();
        assertTrue(FitTexts.await(() -> FitTexts.of(play.getWindow().getDecorView()).contains("燃脂操 15分钟")));
        View start = play.findViewById(R.id.tv_start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, start.getVisibility());

        play.onBackPressed();
        assertTrue(FitTexts.await(() -> ShadowDialog.getLatestDialog() instanceof FitQuitDialog));
        assertFalse(play.isFinishing());
    }

    /** Job 4: a downloaded fitness video from the download list plays offline from its file. */
    @Test
    public void downloadedWorkoutPlaysOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2004.mp4");
        Files.write(file.toPath(), new byte[16]);
        DownloadVideoData data = new DownloadVideoData();
        data.setVideoId("2004");
        data.setTitle("燃脂操 15分钟");
        data.setVideopath(file.getPath());
        MyDownloadUserBean user = new MyDownloadUserBean("1003", "健身教练阿强", "", 0, 0, "", 1);
        List<DownloadUIData> downloads = new ArrayList<>();
        downloads.add(new DownloadUIData(new DownloadUiUnit<>(data, 3, 100, user, false), null, true));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openFitnessDownload(list, downloads, 0, "", "", "M022", 1, true, 0, "5", "");
        Intent intent = nextStarted();
        assertEquals(FitnessDownLoadPlayActivity.class.getName(), intent.getComponent().getClassName());

        FitnessDownLoadPlayActivity play = Robolectric.buildActivity(FitnessDownLoadPlayActivity.class, intent)
                .setup().get();
        assertTrue(FitTexts.await(() -> FitTexts.of(play.getWindow().getDecorView()).contains("燃脂操 15分钟")));
        View start = play.findViewById(R.id.tv_start);
        start.performClick(); // no network prompt: the countdown starts at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, start.getVisibility());
    }

    /** Job 5: the fitness link loads the video by id and opens the workout with it. */
    @Test
    public void fitnessLinkOpensTheWorkout() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://fitnessscheme?vid=2009"))
                .setClass(RuntimeEnvironment.getApplication(), FitnessSchemeActivity.class);
        FitnessSchemeActivity scheme = Robolectric.buildActivity(FitnessSchemeActivity.class, link).setup().get();
        Intent[] started = new Intent[1];
        assertTrue(FitTexts.await(() -> (started[0] = nextStarted()) != null));
        assertEquals(FitnessPlayActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("2009", ((TDVideoModel) started[0].getSerializableExtra("videoinfo")).getVid());
        assertTrue(scheme.isFinishing());
    }

    /** Job 3: the dance player switches its video to the immersive workout, which has no list or camera. */
    @Test
    public void danceVideoSwitchesToImmersiveWorkout() throws Exception {
        Activity dance = Robolectric.buildActivity(Activity.class).setup().get();
        TDVideoModel video = TDVideoModel.fromJson("{\"vid\":\"2009\",\"title\":\"暴汗有氧 30分钟\",\"item_type\":1,"
                + "\"videourl\":\"" + StubServer.baseUrl() + "files/video/2009.mp4\"}");
        IntentUtils.openFitnessImmersive(dance, video, false, "秀舞播放页", "秀舞播放页", "M033", 12000, "2", "");
        Intent intent = nextStarted();
        assertEquals(FitnessImmersivePlayActivity.class.getName(), intent.getComponent().getClassName());
        FitnessImmersivePlayActivity play = Robolectric.buildActivity(FitnessImmersivePlayActivity.class, intent)
                .setup().get();
        assertEquals(View.GONE, play.findViewById(R.id.rv_play_list).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.iv_camera).getVisibility());
        play.onBackPressed(); // before the countdown it leaves at once
        assertTrue(play.isFinishing());
    }

    /** A link to a video the server does not have opens nothing and closes. */
    @Test
    public void linkToUnknownVideoOpensNothing() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://fitnessscheme?vid=999999"))
                .setClass(RuntimeEnvironment.getApplication(), FitnessSchemeActivity.class);
        FitnessSchemeActivity scheme = Robolectric.buildActivity(FitnessSchemeActivity.class, link).setup().get();
        assertTrue(FitTexts.await(scheme::isFinishing));
        assertNull(nextStarted());
    }

    /** Job 6: the two pages only the manifest names open and show their content. */
    @Test
    public void manifestPagesOpen() throws Exception {
        FitnessVideoListActivity list = Robolectric.buildActivity(FitnessVideoListActivity.class).setup().get();
        assertTrue(FitTexts.await(() -> FitTexts.of(list.getWindow().getDecorView()).contains("在家跳")));
        assertFalse(list.isFinishing());
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        String texts = FitTexts.of(square.getWindow().getDecorView());
        assertTrue(texts, texts.contains(square.getString(R.string.square)));
        assertFalse(square.isFinishing());
    }
}
