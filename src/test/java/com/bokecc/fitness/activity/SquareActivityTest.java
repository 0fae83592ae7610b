package com.bokecc.fitness.activity;

import android.app.Activity;
import android.content.Intent;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.texts;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the list's rows are laid out below the page's header
public class SquareActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** IntentUtils.openSquare opens the square, whose hot tab lists the server's posts. */
    @Test
    public void squareShowsHotPosts() throws Exception {
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openSquare(mine);
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(SquareActivity.class.getName(), started.getComponent().getClassName());

        SquareActivity square = Robolectric.buildActivity(SquareActivity.class, started).setup().get();
        assertTrue(until(() -> texts(square.findViewById(R.id.layout_more)).contains("周末和舞友们一起跳")));
    }
}
