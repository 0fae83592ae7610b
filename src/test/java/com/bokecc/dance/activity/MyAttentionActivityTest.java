package com.bokecc.dance.activity;

import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.MyAttentionAdapter;
import com.bokecc.stubserver.Store;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/** The videos of the users I follow, refreshed by a pull. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyAttentionActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void aPullThatFindsNoVideosEmptiesTheGrid() throws Exception {
        MyAttentionActivity activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        MyAttentionAdapter<?> grid = (MyAttentionAdapter<?>) ((RecyclerView) activity.findViewById(R.id.rcv_attention)).getAdapter();
        assertTrue(until(() -> !grid.items.isEmpty()));

        Store store = StubServer.store();
        for (JsonObject video : store.all("videos")) { // the followed users took their videos down
            store.remove("videos", video.get(store.idField("videos")).getAsString());
        }
        SwipeRefreshLayout pull = activity.findViewById(com.ixdatia.fitness.R.id.srl_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull calls
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();

        assertTrue(until(() -> !pull.isRefreshing()));
        assertEquals(0, grid.items.size());
    }
}
