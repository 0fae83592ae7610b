/*
 * Creates empty .mp4 or .mp3 files in the app's download folders, deletes such files, and reads
 * one frame from a video. The three create methods share one shape and differ only in the folder
 * and extension. Each creates the folder on first use and then asks the media scanner to rescan
 * external storage. Exceptions are printed and swallowed, so callers see null or a File that may
 * not exist on disk. The frame reader reaches MediaMetadataRetriever through reflection, so a
 * lookup or call failure gives null instead of a crash.
 */
package com.bokecc.dance.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.app.GlobalApplication;

import java.io.File;

public class MediaUtil {

    // 得到视频的某一帧图
    public static Bitmap getVideoFrame(Context context, Uri uri) {
        Bitmap bitmap = null;
        Object retriever = null;
        try {
            // Every retriever call goes through Class.forName and getMethod, so a missing class, a
            // missing method or a failing setDataSource lands in the catch and bitmap stays null.
            retriever = Class.forName("android.media.MediaMetadataRetriever").newInstance();
            Class.forName("android.media.MediaMetadataRetriever").getMethod("setDataSource", Context.class,
                    Uri.class)
                    .invoke(retriever, context, uri);
            // getFrameAtTime with no arguments leaves it to the retriever to choose which frame to
            // return.
            bitmap = (Bitmap) Class.forName("android.media.MediaMetadataRetriever").getMethod("getFrameAtTime")
                    .invoke(retriever);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    // Released in finally so the retriever is freed even when frame extraction
                    // fails; this is skipped when newInstance itself failed.
                    Class.forName("android.media.MediaMetadataRetriever").getMethod("release").invoke(retriever);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null or empty name. If an exception happens after f is assigned, the File
     * is still returned and may not exist.
     */
    public static File createMediaFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File f = null;
        try {
            File dir = new File(FileUtils2.getCcDownloadDir());
            if (!dir.exists()) {
                // mkdir creates only the last folder level and its result is ignored, so a missing
                // parent leaves the folder absent and createNewFile then throws into the catch.
                dir.mkdir();
                scanMediaFolder();
            }
            // For name "clip" the path is "<cc download dir>/clip.mp4"; the name is not sanitised,
            // so a name containing "/" points into a subfolder.
            String fileName = dir + "/" + name + ".mp4";
            f = new File(fileName);
            // createNewFile returns false and leaves an existing file untouched, so a file with
            // the same name is reused, not truncated.
            f.createNewFile();
            AppLogger.debug("MediaUtil", "" + f.getPath() + ":" + f.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Same steps as createMediaFile, but the .mp4 goes into FileUtils2.getDownloadDir rather than
     * the cc download folder.
     */
    public static File createCacheFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File f = null;
        try {
            File dir = new File(FileUtils2.getDownloadDir());
            if (!dir.exists()) {
                dir.mkdir();
                scanMediaFolder();
            }
            String fileName = dir + "/" + name + ".mp4";
            f = new File(fileName);
            f.createNewFile();
            AppLogger.debug("MediaUtil", "" + f.getPath() + ":" + f.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Same as createMediaFile in the same cc download folder, but with an .mp3 extension.
     */
    public static File createSharedMediaFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File f = null;
        try {
            File dir = new File(FileUtils2.getCcDownloadDir());
            if (!dir.exists()) {
                dir.mkdir();
                scanMediaFolder();
            }
            String fileName = dir + "/" + name + ".mp3";
            f = new File(fileName);
            f.createNewFile();
            AppLogger.debug("MediaUtil", "" + f.getPath() + ":" + f.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Uses the application context, so it can be called from static helpers without a Context.
     * From KitKat on it sends a scan-file broadcast for the external storage root; older versions
     * send a media-mounted broadcast for the same URI.
     */
    public static void scanMediaFolder() {
        // 通知文件管理器去扫描该文件，显示出来，而不需要等到重启手机。
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri
                    .parse("file://" + Environment.getExternalStorageDirectory());
            scanIntent.setData(uri);
            GlobalApplication.getAppContext().sendBroadcast(scanIntent);
        } else {
            GlobalApplication
                    .getAppContext().sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * An empty dir falls back to the cc download folder. fileName is used as given, with no
     * extension added, so a caller deleting "clip.mp4" must pass the full name. Nothing happens
     * when the folder is absent, and the delete result is ignored.
     */
    public static void deleteMediaFile(String fileName, String dir) {
        File f = null;
        File file = null;
        if (TextUtils.isEmpty(dir)) {
            file = new File(FileUtils2.getCcDownloadDir());
        } else {
            file = new File(dir);
        }
        if (!file.exists()) {
            return;
        }
        // The dir parameter is reused to hold the full file path.
        dir = file + "/" + fileName + "";
        f = new File(dir);
        if (f.exists()) {
            f.delete();
        }
    }
}
