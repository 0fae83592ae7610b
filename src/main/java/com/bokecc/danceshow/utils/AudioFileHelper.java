package com.bokecc.danceshow.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Names and removes the temporary audio/video files of the editors: a new file name in a folder,
 * from the current time, with the given suffix ("mp4" or ".mp4").
 */
public class AudioFileHelper {
    private AudioFileHelper() {
    }

    public static String createFilePath(String dir, String suffix) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String ext = TextUtils.isEmpty(suffix) || suffix.startsWith(".") ? suffix : "." + suffix;
        return new File(folder, System.currentTimeMillis() + (ext == null ? "" : ext)).getPath();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (isFileExists(path)) {
            new File(path).delete();
        }
    }
}
