package com.bokecc.dance.views.expandabletext;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;

import com.bokecc.dance.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The touch listener ExpandableTextView uses for span taps before KitKat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a tap finds the character under it
public class ExpandableTouchListenerTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void tapOnPlainTextAfterEllipsisTapClicksNothing() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableTextView tv = new ExpandableTextView(a, null);
        int[] clicks = {0};
        SpannableString text = new SpannableString("Square dance lesson ...");
        text.setSpan(new ExpandableClickableSpan("", spanText -> clicks[0]++, 0, 0),
                text.length() - 3, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(text);
        tv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, 1000, tv.getMeasuredHeight());
        ExpandableTouchListener touch = new ExpandableTouchListener(tv);

        tap(touch, tv, tv.getLayout().getPrimaryHorizontal(text.length() - 2)); // on the ellipsis
        assertEquals(1, clicks[0]);
        tap(touch, tv, tv.getLayout().getPrimaryHorizontal(1)); // on the title
        assertEquals(1, clicks[0]);
    }

    private static void tap(ExpandableTouchListener touch, View v, float x) {
        long t = SystemClock.uptimeMillis();
        touch.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 1, 5, 0));
        touch.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 1, 5, 0));
    }
}
