package com.bokecc.dance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * What the job tests do on screens, beside {@link AppHost}: let the main looper, its frames and the stand-in
 * server's answers run until a condition holds, read the texts a view shows, find and press a view by its text.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (and its frames) for rounds of 100 ms, letting background work answer between them. */
    public static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Idles until the condition holds (at most about 6 s); answers the condition. */
    public static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 40; i++) {
            if (done.call()) { // asked once: a condition may take what it finds (the next started activity)
                return true;
            }
            idle(1);
        }
        return done.call();
    }

    /** {@link #until} for slower work (a socket, a player, a download): at most about 18 s. */
    public static boolean untilLong(Callable<Boolean> done) throws Exception {
        return until(done) || until(done) || until(done);
    }

    /** The texts the view and its children show, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Waits until the view's shown texts contain the text; a timeout fails with what is shown. */
    public static void waitShown(Supplier<View> root, String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            if (texts(root.get()).contains(text)) {
                return;
            }
            idle(1);
        }
        throw new AssertionError("\"" + text + "\" not shown in:\n" + texts(root.get())
                + "toasts: " + ShadowToast.getTextOfLatestToast());
    }

    /** The first view under v that shows exactly this text; null if none. */
    public static View withText(View v, String text) {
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

    /** Presses the nearest view around the shown text that takes clicks (for a list row: the row's own click). */
    public static void clickRow(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("\"" + text + "\" not shown in:\n" + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View
                && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    /** Presses the button with this text in the dialog shown last. */
    public static void pressInDialog(String text) throws Exception {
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
