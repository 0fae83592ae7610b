package com.bokecc.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.os.Environment;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.activity.PushClickActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.features.download.MyDownloadListActivity;
import com.ixdatia.datasdk.model.PlayUrl;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.libijk.core.IjkVideoView;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.features.download.data.DownloadUIData;
import com.bokecc.features.download.data.DownloadUiUnit;
import com.bokecc.features.download.data.DownloadVideoData;
import com.bokecc.dance.Screens;
import com.bokecc.fitness.FitTexts;
import com.bokecc.fitness.dialog.FitQuitDialog;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.model.MyDownloadUserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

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
    @Config(qualifiers = "w360dp-h2000dp") // a tall screen: the play list's rows are laid out below the video
    public void workoutCountsDownAndAsksBeforeQuitting() throws Exception {
        AppHost.wifi();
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
        assertTrue(Screens.untilLong(() -> Screens.texts(play.getWindow().getDecorView()).contains("燃脂操 15分钟")));
        View start = play.findViewById(R.id.tv_start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, start.getVisibility());

        play.onBackPressed();
        assertTrue(Screens.untilLong(() -> ShadowDialog.getLatestDialog() instanceof FitQuitDialog));
        assertFalse(play.isFinishing());
    }

    /** Job 2 in detail: after the countdown the workout plays, a tap pauses and resumes it, it rests at the server's rest time, and at its end the play time is reported. */
    @Test
    public void workoutPausesResumesAndReportsPlayTimeAtItsEnd() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        AppHost.wifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0)); // an 8 s video
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<TDVideoModel> videos = new ArrayList<>();
        videos.add(TDVideoModel.fromJson("{\"vid\":\"2004\",\"title\":\"燃脂操 15分钟\",\"item_type\":1,"
                + "\"videourl\":\"" + StubServer.baseUrl() + "files/video/2004.mp4\"}"));
        IntentUtils.openFitnessList(list, videos, 0, false, "跟跳列表", "跟跳列表页", "M056", 1, false, 1);
        FitnessPlayActivity play = Robolectric.buildActivity(FitnessPlayActivity.class, nextStarted()).setup().get();
        IjkVideoView video = (IjkVideoView) ((ViewGroup) play.findViewById(R.id.fl_video)).getChildAt(0);
        assertEquals(1, FitTexts.surfacesReady(video));
        TextView start = play.findViewById(R.id.tv_start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the countdown
        assertTrue(video.isPlaying());
        video.performClick();
        assertFalse(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        video.performClick();
        assertTrue(video.isPlaying());

        View rest = play.findViewById(R.id.fl_rest); // the server's rest time (2 s in) stops it for a 3 s rest
        assertTrue(Screens.untilLong(rest::isShown));
        assertFalse(video.isPlaying());
        assertTrue(Screens.untilLong(() -> !rest.isShown() && video.isPlaying()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // to its end
        assertTrue(Screens.untilLong(() -> StubServer.store().all("fit_records").stream()
                .anyMatch(r -> String.valueOf(r.get("vid")).equals("\"2004\"") && r.get("uid") != null
                        && r.get("uid").getAsString().equals(AccountUtils.getUserId()))));
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("再跳一遍", start.getText().toString());
    }

    /** Job 2: leaving the page during the countdown keeps the workout from playing unseen; it plays on return. */
    @Test
    public void workoutLeftDuringCountdownPlaysOnlyOnReturn() throws Exception {
        AppHost.wifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<TDVideoModel> videos = new ArrayList<>();
        videos.add(TDVideoModel.fromJson("{\"vid\":\"2004\",\"title\":\"燃脂操 15分钟\",\"item_type\":1,"
                + "\"videourl\":\"" + StubServer.baseUrl() + "files/video/2004.mp4\"}"));
        IntentUtils.openFitnessList(list, videos, 0, false, "跟跳列表", "跟跳列表页", "M056", 1, false, 1);
        ActivityController<FitnessPlayActivity> controller =
                Robolectric.buildActivity(FitnessPlayActivity.class, nextStarted()).setup();
        FitnessPlayActivity play = controller.get();
        IjkVideoView video = (IjkVideoView) ((ViewGroup) play.findViewById(R.id.fl_video)).getChildAt(0);
        assertEquals(1, FitTexts.surfacesReady(video));
        play.findViewById(R.id.tv_start).performClick();
        controller.pause().stop(); // the user leaves before the countdown ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(video.isPlaying());
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
    }

    /** Job 2: the workout's players, the rest page's voice among them, are let go when the page is closed. */
    @Test
    public void closedWorkoutLetsGoOfItsPlayers() throws Exception {
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        AppHost.wifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<TDVideoModel> videos = new ArrayList<>();
        videos.add(TDVideoModel.fromJson("{\"vid\":\"2004\",\"title\":\"燃脂操 15分钟\",\"item_type\":1,"
                + "\"videourl\":\"" + StubServer.baseUrl() + "files/video/2004.mp4\"}"));
        IntentUtils.openFitnessList(list, videos, 0, false, "跟跳列表", "跟跳列表页", "M056", 1, false, 1);
        ActivityController<FitnessPlayActivity> controller =
                Robolectric.buildActivity(FitnessPlayActivity.class, nextStarted()).setup();
        Screens.idle(5);
        controller.pause().stop().destroy();
        assertFalse(made.isEmpty());
        for (MediaPlayer player : made) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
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
        assertTrue(Screens.untilLong(() -> Screens.texts(play.getWindow().getDecorView()).contains("燃脂操 15分钟")));
        View start = play.findViewById(R.id.tv_start);
        start.performClick(); // no network prompt: the countdown starts at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, start.getVisibility());
    }

    /** Job 4 from the download list: a downloaded workout's row, marked fitness by the server, opens the offline workout. */
    @Test
    public void downloadListWorkoutRowOpensOfflineWorkout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.wifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(FileUtils2.getCcDownloadDir()).getPath(), 1 << 20, 1 << 20, 1 << 20);
        ABParamManager.setExperimentValue("KEY_DOWNLOAD_DANCE_PLAY", "new"); // the server's experiment value
        TDVideoModel video = TDVideoModel.fromJson("{\"vid\":\"2004\",\"uid\":\"1003\",\"title\":\"燃脂操 15分钟\",\"video_type\":1}");
        PlayUrl url = new PlayUrl();
        url.download = StubServer.baseUrl() + "files/video/2004.mp4";
        url.define = "1";
        AppComponents.getDownloader().downloadVideo(video, url);
        assertTrue(Screens.untilLong(() -> AppComponents.getDownloader().isDownloadComplete("2004")));

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openMyDownload(mine, "M022");
        MyDownloadListActivity list = Robolectric.buildActivity(MyDownloadListActivity.class, nextStarted()).setup().get();
        View[] tag = new View[1];
        assertTrue(Screens.untilLong(() -> (tag[0] = FitTexts.find(list.getWindow().getDecorView(), R.id.iv_tag_fitness, "")) != null));
        View row = tag[0];
        while (row.getId() != R.id.layout_video) row = (View) row.getParent(); // the mark sits on the row's cover
        row.performClick();
        Intent intent = nextStarted();
        assertEquals(FitnessDownLoadPlayActivity.class.getName(), intent.getComponent().getClassName());
        FitnessDownLoadPlayActivity play = Robolectric.buildActivity(FitnessDownLoadPlayActivity.class, intent).setup().get();
        assertTrue(Screens.untilLong(() -> Screens.texts(play.getWindow().getDecorView()).contains("燃脂操 15分钟")));
    }

    /** Job 5 from a push: a click on a push of type 24 opens the fitness page and tells the server it arrived. */
    @Test
    public void pushOfType24OpensTheFitnessPage() throws Exception {
        String custom = new JSONObject().put("type", "24")
                .put("param", new JSONObject().put("push_id", "p24").put("job_id", "j24")).toString();
        JSONObject body = new JSONObject().put("msg_id", "m24").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "今日健身").put("text", "燃脂操 15分钟").put("custom", custom));
        Intent push = new Intent().putExtra("body", body.toString());
        PushClickActivity click = Robolectric.buildActivity(PushClickActivity.class, push).get();
        click.onMessage(push);
        Intent started = nextStarted();
        assertEquals(FitnessSchemeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("notification", false));
        assertTrue(click.isFinishing());
        assertTrue(Screens.untilLong(() -> StubServer.store().all("logs").stream()
                .anyMatch(l -> String.valueOf(l.get("type")).equals("\"24\"")
                        && String.valueOf(l.get("push_id")).equals("\"p24\""))));
    }

    /** Job 5: the fitness link loads the video by id and opens the workout with it. */
    @Test
    public void fitnessLinkOpensTheWorkout() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://fitnessscheme?vid=2009"))
                .setClass(RuntimeEnvironment.getApplication(), FitnessSchemeActivity.class);
        FitnessSchemeActivity scheme = Robolectric.buildActivity(FitnessSchemeActivity.class, link).setup().get();
        Intent[] started = new Intent[1];
        assertTrue(Screens.untilLong(() -> (started[0] = nextStarted()) != null));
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
        assertTrue(Screens.untilLong(scheme::isFinishing));
        assertNull(nextStarted());
    }

    /** Job 6: the two pages only the manifest names open and show their content. */
    @Test
    public void manifestPagesOpen() throws Exception {
        FitnessVideoListActivity list = Robolectric.buildActivity(FitnessVideoListActivity.class).setup().get();
        assertTrue(Screens.untilLong(() -> Screens.texts(list.getWindow().getDecorView()).contains("在家跳")));
        assertFalse(list.isFinishing());
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        String texts = Screens.texts(square.getWindow().getDecorView());
        assertTrue(texts, texts.contains(square.getString(R.string.square)));
        assertFalse(square.isFinishing());
    }
}
