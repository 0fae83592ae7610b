package com.bokecc.dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** A key released on the screen reaches the loaded screen code, as a key pressed does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanceActivityTest {

    /** The loaded screen code's key handlers; it takes every key. */
    public static class Screen {
        int released = -1;

        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return true;
        }

        public boolean onKeyUp(int keyCode, KeyEvent event) {
            released = keyCode;
            return true;
        }
    }

    @Test
    public void aReleasedKeyReachesTheLoadedScreen() throws Exception {
        DanceActivity activity = Robolectric.buildActivity(DanceActivity.class).setup().get();
        Screen screen = new Screen();
        Field delegate = DanceActivity.class.getDeclaredField("delegate"); // what loadDelegate sets
        delegate.setAccessible(true);
        delegate.set(activity, screen);

        boolean taken = activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));

        assertTrue(taken);
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, screen.released);
    }
}
