package com.bokecc.dance.views.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ImageShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The image viewer: a tap on a page reports that page's image. */
@RunWith(RobolectricTestRunner.class)
public class ImageShowViewTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void reusedPageReportsItsOwnImage() {
        ArrayList<String> images = new ArrayList<>(Arrays.asList("/p/0.jpg", "/p/1.jpg", "/p/2.jpg", "/p/3.jpg", "/p/4.jpg"));
        ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent().putExtra("allImageUrl", images).putExtra("index", 0)).setup().get();
        ImageShowView view = (ImageShowView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        List<String> tapped = new ArrayList<>();
        view.setImageSrcClickListener((src, position) -> tapped.add(position + " " + src));
        ViewPager pager = (ViewPager) view.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle(); // laid out: pages 0 and 1 are made
        for (int page = 1; page <= 3; page++) { // swiped page by page: pages 0 and 1 are let go and reused for 3 and 4
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }

        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.errorView).performClick();
        }
        Collections.sort(tapped);
        assertEquals(Arrays.asList("2 /p/2.jpg", "3 /p/3.jpg", "4 /p/4.jpg"), tapped);
    }
}
