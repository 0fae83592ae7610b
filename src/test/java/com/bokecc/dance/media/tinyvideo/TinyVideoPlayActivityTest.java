package com.bokecc.dance.media.tinyvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.media.activity.TinyPlayMiddleActivity;
import com.bokecc.dance.models.TDVideoModel;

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

/** An ixdatia://svideo link goes through TinyPlayMiddleActivity to the short-video pager, which shows the video with its play URLs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TinyVideoPlayActivityTest {

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // the fragment's frame callback posts itself again
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static String resolve(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
    }

    @Test
    public void svideoLinkPlaysTheShortVideo() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://svideo?vid=2008"));
        assertEquals(TinyPlayMiddleActivity.class.getName(), resolve(link));
        TinyPlayMiddleActivity middle = Robolectric.buildActivity(TinyPlayMiddleActivity.class, link).setup().get();
        Intent next = shadowOf(middle).getNextStartedActivity();
        assertEquals("ixdatia://svideo_new?vid=2008", next.getDataString());
        assertEquals(TinyVideoPlayActivity.class.getName(), resolve(next));

        TinyVideoPlayActivity a = Robolectric.buildActivity(TinyVideoPlayActivity.class, next).setup().get();
        TDVideoModel shown = null;
        android.view.View page = null;
        for (int i = 0; i < 60 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ViewGroup pager = a.findViewById(R.id.view_page);
            for (int c = 0; c < pager.getChildCount(); c++) {
                TDVideoModel m = ((TinyVideoItemHolder) pager.getChildAt(c).getTag()).getVideoModel();
                if (m != null && "2008".equals(m.getVid()) && !TinyVideoPlayHelper.INSTANCE.getPlayUrls(m).isEmpty()) {
                    shown = m;
                    page = pager.getChildAt(c);
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(shown);
        assertEquals("今日打卡", shown.getTitle());
        assertTrue(TinyVideoPlayHelper.INSTANCE.getPlayUrls(shown).get(0).url.endsWith("/files/video/2008_sd.mp4"));

        // the page's comment button opens the comment sheet with the video's comments
        page.findViewById(R.id.ll_tiny_comment).performClick();
        android.view.View comment = null;
        for (int i = 0; i < 40 && comment == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                    a.getSupportFragmentManager().findFragmentByTag("mediaCommentDialogFragment");
            if (sheet != null && sheet.getDialog() != null) {
                comment = find(sheet.getDialog().getWindow().getDecorView(), "打卡跳得真带劲");
            }
        }
        assertNotNull(comment);
    }

    @Test
    public void aVideoWhoseGoodsHasNoLinkIsBoundWithoutTheCart() {
        TinyVideoPlayActivity a = Robolectric.buildActivity(TinyVideoPlayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://svideo_new?vid=2008"))).setup().get();
        TinyVideoViewHolder holder = new TinyVideoViewHolder(a.getLayoutInflater().inflate(R.layout.item_tiny_video, null));
        TDVideoModel m = new TDVideoModel();
        m.setGoods(new com.ixdatia.datasdk.model.VideoGoodsModel());
        holder.bind(m, 0);
        assertEquals(android.view.View.GONE, holder.getItemView().findViewById(R.id.iv_tiny_buy_car).getVisibility());
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.view.View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
