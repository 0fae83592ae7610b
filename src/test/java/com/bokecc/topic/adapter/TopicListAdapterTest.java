package com.bokecc.topic.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.TopicListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

/** The topic list: each topic given to the adapter is a row showing its title and how many joined. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicListAdapterTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void aTopicIsShownAsARow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopicListModel topic = new TopicListModel();
        topic.tid = "7";
        topic.title = "广场舞";
        topic.join_num = "12";
        TopicListAdapter adapter = new TopicListAdapter(activity, Collections.singletonList(topic));

        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("#广场舞#", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("12人参与", ((TextView) row.itemView.findViewById(R.id.tv_attend_count)).getText().toString());
    }
}
