package com.bokecc.dance.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the account tests do on screens: let the looper and the server answer run, find a view by its text. */
final class Screens {

    private Screens() {
    }

    static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Idles until the condition holds (at most about 6 s); answers the condition. */
    static boolean until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            idle(1);
        }
        return done.getAsBoolean();
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button with this text in the dialog shown last. */
    static void pressInDialog(String text) throws Exception {
        idle(1); // a press right after the one that opened the dialog would be dropped as a double tap
        Dialog d = ShadowDialog.getLatestDialog();
        View b = withText(d.getWindow().getDecorView(), text);
        if (b == null) {
            throw new AssertionError("no \"" + text + "\" in the last dialog");
        }
        b.performClick();
        idle(1);
    }
}
