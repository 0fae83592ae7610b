package com.bokecc.fitness;

import android.view.View;
import android.view.ViewGroup;

import com.bokecc.dance.Screens;

/** Test helpers: a shown view found by its id and text, and the video views' surfaces handed over. */
public final class FitTexts {

    private FitTexts() {
    }

    /** The first shown view under v whose id is the given one and that is, or holds, the given text; null if none. */
    public static View find(View v, int id, String text) {
        if (v.getId() == id && v.isShown() && Screens.texts(v).contains(text)) {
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
}
