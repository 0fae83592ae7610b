package com.bokecc.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.TopicModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.bokecc.dance.Screens.waitShown;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp") // a tall screen, so the topic's entries are laid out under its header
public class TopicPublishActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A topic lists its entries; joining it posts text and a chosen photo, which the server keeps under the topic. */
    @Test
    public void topicShowsEntriesAndPostWithPhotoReachesServer() throws Exception {
        com.ixdatia.datasdk.model.Account account = ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas();
        AccountUtils.saveAccount(account); // what the login page keeps
        com.bokecc.basic.utils.AppPrefs.setMobileNo(RuntimeEnvironment.getApplication(), "13800000005");
        Activity square = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTopicInfo(square, "5003");
        TopicInfoActivity info = Robolectric.buildActivity(TopicInfoActivity.class,
                shadowOf(square).getNextStartedActivity()).setup().get();
        waitShown(() -> info.getWindow().getDecorView(), "我们的舞队");
        ((androidx.recyclerview.widget.RecyclerView) info.findViewById(com.ixdatia.fitness.R.id.recycler_view)).scrollToPosition(1);
        waitShown(() -> info.getWindow().getDecorView(), "广场舞队的合影");

        info.findViewById(R.id.tv_join).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(TopicPublishActivity.class.getName(), started.getComponent().getClassName());
        TopicPublishActivity publish = Robolectric.buildActivity(TopicPublishActivity.class, started).setup().get();

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "team.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Image image = new Image();
        image.setPath(photo.getPath());
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(image);
        IntentUtils.openPhotoSelector(publish, null); // the photo source dialog's album choice
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("KEY_PHOTOS", chosen));
        ((EditText) publish.findViewById(com.ixdatia.fitness.R.id.et_input)).setText("我们的新队服");
        publish.findViewById(R.id.tv_join_topic).performClick();

        assertTrue(until(() -> publish.isFinishing()));
        JsonObject post = null;
        for (JsonObject p : StubServer.store().all("topic_posts")) {
            if ("我们的新队服".equals(p.get("description").getAsString())) {
                post = p;
            }
        }
        assertEquals("5003", post.get("tid").getAsString());

        // one post of the square with its comments
        TopicModel entry = new TopicModel();
        entry.setJid("5101");
        IntentUtils.openTopicDetail(square, entry);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(square).getNextStartedActivity()).setup().get();
        waitShown(() -> detail.getWindow().getDecorView(), "欢迎大家来晒");
    }

    /** An entry's 举报 lists the server's reasons for a topic entry by their text. */
    @Test
    public void reportListsTheReasons() throws Exception {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openReport(detail, "5101", 1); // what the topic entry's 举报 opens
        Activity report = Robolectric.buildActivity(com.bokecc.dance.activity.ReportActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitShown(() -> report.findViewById(R.id.recycler_view), "侵权");
    }
}
