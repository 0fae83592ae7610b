// Stand-in for SVGAPlayer, which no registry serves: the view and callbacks work, but the SVGA file format is not
// decoded here, so parsing ends in onError and no animation is shown.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;

/** Reads SVGA files; the format is not decoded by this stand-in, so each parse ends in onError. */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);
        void onError();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    public SVGAParser(Context context) { this.context = context; }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        try {
            decodeFromInputStream(context.getAssets().open(name), name, callback, true);
        } catch (IOException e) {
            fail(callback);
        }
    }

    public void decodeFromInputStream(InputStream input, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        if (closeInputStream) {
            try {
                input.close();
            } catch (IOException ignored) {
                // nothing was read
            }
        }
        fail(callback);
    }

    private static void fail(final ParseCompletion callback) {
        MAIN.post(new Runnable() {
            @Override public void run() { callback.onError(); }
        });
    }
}
