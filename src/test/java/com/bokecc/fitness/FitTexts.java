package com.bokecc.fitness;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the texts a view tree shows, and waiting for the app's background work. */
public final class FitTexts {

    private FitTexts() {
    }

    public static String of(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The first shown view under v whose id is the given one and that is, or holds, the given text; null if none. */
    public static View find(View v, int id, String text) {
        if (v.getId() == id && v.isShown() && of(v).contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * What a device's drawing gives each video view: its TextureView's surface becomes available (the player opens on
     * it). Robolectric draws no hardware layers, so the test hands it over. Returns the number of video views.
     */
    public static int surfacesReady(View v) {
        if (v instanceof android.view.TextureView) {
            android.view.TextureView t = (android.view.TextureView) v;
            if (t.getSurfaceTextureListener() != null) {
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 720, 405);
                return 1;
            }
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                n += surfacesReady(g.getChildAt(i));
            }
        }
        return n;
    }

    /** Runs the main looper (and its clock) until the condition holds, at most a few seconds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets frames lay out lists
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
