package com.bokecc.dance.activity;

import android.content.Intent;
import android.view.View;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.model.SearchKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchActivity2Test {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Typing asks for suggestions; the search button sends the query, keeps it in the history and lists the videos. */
    @Test
    public void searchKeepsHistoryAndShowsMatchingVideos() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen
        // what IntentUtils.openSearch builds
        SearchActivity2 activity = Robolectric.buildActivity(SearchActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class)).setup().get();
        ClearableEditText edit = activity.findViewById(R.id.edt_search);
        edit.getEditText().setText("扇子舞");
        assertTrue(Screens.until(() -> activity.findViewById(R.id.ll_search_sug).getVisibility() == View.VISIBLE
                && Screens.texts(activity.findViewById(R.id.lv_search_sug)).contains("扇子舞 入门教学")));

        activity.findViewById(R.id.tv_search).performClick();
        assertTrue(Screens.until(() -> Screens.texts(activity.findViewById(R.id.layout_more)).contains("扇子舞 入门教学")));

        boolean sent = false;
        for (JsonObject s : StubServer.store().all("searches")) {
            sent |= "扇子舞".equals(s.get("keyword").getAsString());
        }
        assertTrue(sent);
        SearchKey first = AppPrefs.getSearchHistory(activity).get(0);
        assertEquals("扇子舞", first.keyword);
    }

    /** After a typed search, the users tab lists the user whose name holds the word. */
    @Test
    public void usersTabListsMatchingUser() throws Exception {
        SearchActivity2 activity = Robolectric.buildActivity(SearchActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class)).setup().get();
        ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText().setText("舞蹈");
        activity.findViewById(R.id.tv_search).performClick();
        Screens.waitShown(() -> activity.findViewById(R.id.layout_more), "用户");
        Screens.clickRow(activity.findViewById(R.id.layout_more), "用户");
        Screens.waitShown(() -> activity.findViewById(R.id.lv_search_more), "舞蹈老师小美");
    }

    /** An empty query under the default hint sends nothing and keeps the search page. */
    @Test
    public void emptyQuerySearchesNothing() throws Exception {
        SearchActivity2 activity = Robolectric.buildActivity(SearchActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class)).setup().get();
        activity.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.layout_more).getVisibility());
        assertTrue(StubServer.store().all("searches").isEmpty());
        assertTrue(AppPrefs.getSearchHistory(activity).isEmpty());
    }
}
