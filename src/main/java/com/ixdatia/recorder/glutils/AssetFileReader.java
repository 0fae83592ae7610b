package com.ixdatia.recorder.glutils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files (configs, shaders) from the app's assets.
 */
public class AssetFileReader {
    private static final String TAG = "AssetFileReader";

    /** The whole asset as a string, or null when it cannot be read. */
    public static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readAsset " + fileName + " failed: " + e.getMessage());
            return null;
        }
    }

    /** A shader source from the assets. */
    public static String readText(Context context, String fileName) {
        return readAsset(context, fileName);
    }
}
