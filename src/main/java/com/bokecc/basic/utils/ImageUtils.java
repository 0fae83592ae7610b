/*
 * Static helpers for image files and drawables: pixel size, a file-size threshold, an extension
 * check and a drawable lookup by name.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class ImageUtils {
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, with no bitmap returned; if decoding fails the platform
        // sets both sizes to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    public static boolean isLargeImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The size comes back as a string in unit 3 and is parsed, so a non-numeric result throws
        // NumberFormatException.
        double fileSize = Double.valueOf(FileUtils2.getFileSizeInUnit(path, 3)).doubleValue();
        return fileSize > 10.0d;
    }

    public static boolean isImageFile(String path) {
        // The match is case-sensitive, so "a.JPG" returns false, and a null path throws.
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png");
    }

    public static int getDrawableResId(Activity activity, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier returns 0 when no drawable has that name.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }
}
