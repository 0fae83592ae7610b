/*
 * Copies files bundled in the app's assets to paths on the filesystem. copyAsset streams one asset
 * into a destination file in 512-byte chunks. copyDefaultImages uses it to place two background
 * images into directories supplied by FileUtils2, and skips any image that already exists there,
 * so repeated calls do not overwrite them.
 */
package com.bokecc.basic.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    /**
     * copy Asset
     *
     * @param context   context
     * @param assetName asset file name
     * @param dstPath   dstPath
     */
    public static void copyAsset(Context context, String assetName, String dstPath) {
        // Errors are printed and swallowed, so the caller gets no signal; a partly written
        // destination is removed.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetName);
            fos = new FileOutputStream(dstPath);
            byte[] buffer = new byte[512];
            int count = 0;
            // read returns -1 at end of stream, and the > 0 test also ends the loop on a
            // zero-length read.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // fos is non-null only after the destination was opened, so the file is deleted only
            // when it may have been created.
            if (fos != null) {
                new File(dstPath).delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This log line runs after a failed copy too, because the catch block does not return.
        CommonUtils.logError("titles copy success");
    }

    /**
     * copy default images
     *
     * @param context context
     */
    public static void copyDefaultImages(Context context) {
        if (!FileUtils2.isFileExistsSafely(FileUtils2.getBackgroundHotDir() + "transparent.png")) {
            AssetCopier.copyAsset(context, "transparent.png", FileUtils2.getBackgroundHotDir() + "transparent.png");
        }
        if (!FileUtils2.isFileExistsSafely(FileUtils2.getBackgroundDir() + "white.png")) {
            AssetCopier.copyAsset(context, "white.png", FileUtils2.getBackgroundDir() + "white.png");
        }
    }
}
