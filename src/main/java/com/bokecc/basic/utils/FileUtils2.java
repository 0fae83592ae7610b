package com.bokecc.basic.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.LoadCallback;
import com.bokecc.dance.interfacepack.ProgressListener;
import com.bokecc.dance.sdk.SdkConfig;
import com.bumptech.glide.Glide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app's directories on external storage (under CCDownload/, each ending in "/") and plain file
 * helpers. The "Safely"/"Silently" forms swallow errors.
 */
public class FileUtils2 {

    private static final String ROOT = SdkConfig.externalStorageDir + "CCDownload/";

    private static String dir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    // ---- directories ----

    public static String getCcDownloadDir() {
        return dir(ROOT);
    }

    public static String getDownloadDir() {
        return dir(ROOT + "download/");
    }

    public static void initDownloadDir() {
        getDownloadDir();
        getMp3DownloadDir();
    }

    public static String getMp3DownloadDir() {
        return dir(ROOT + "mp3/");
    }

    public static String getMp3Dir() {
        return dir(ROOT + "tinyvideo/mp3/");
    }

    public static String getGameVideoMp3Dir() {
        return dir(ROOT + "gamevideo/mp3/");
    }

    public static String getModelDir() {
        return dir(ROOT + ".model/");
    }

    public static String getFaceModelDir() {
        return getModelDir();
    }

    public static String getDraftsDir() {
        return dir(ROOT + "drafts/");
    }

    public static String getHiddenDraftsDir() {
        return dir(ROOT + ".drafts/");
    }

    public static String getSavedDraftsDir() {
        return dir(ROOT + ".drafts/saved/");
    }

    public static String getDraftsCoverDir() {
        return dir(ROOT + ".drafts/cover/");
    }

    public static String getTinyVideoVideoDir() {
        return dir(ROOT + "tinyvideo/video/");
    }

    public static String getTinyVideoFinalDir() {
        return dir(ROOT + "tinyvideo/final/");
    }

    public static String getTinyVideoAudioDir() {
        return dir(ROOT + "tinyvideo/audio/");
    }

    public static String getTinyVideoEffectDir() {
        return dir(ROOT + "tinyvideo/effect/");
    }

    public static String getTinyVideoTemplateDir() {
        return dir(ROOT + "tinyvideo/template/");
    }

    public static String getTinyVideoFontsDir() {
        return dir(ROOT + "tinyvideo/fonts/");
    }

    /** Cache directory for short-video playback; null when external storage is not mounted. */
    public static File getExternalTinyVideoDir() {
        if (!isExternalStorageMounted()) {
            return null;
        }
        return new File(dir(ROOT + "tinyvideo/cache/"));
    }

    public static String getBackgroundDir() {
        return dir(ROOT + "backgroundnew/");
    }

    public static String getBackgroundHotDir() {
        return dir(ROOT + "backgroundnew/hot/");
    }

    public static String getFilterDir() {
        return dir(ROOT + "filter/");
    }

    public static String getSameFrameDir() {
        return dir(ROOT + "sameframe/");
    }

    public static String getMusicCacheDir() {
        return dir(ROOT + "temp/music/");
    }

    public static String getCacheDir() {
        return dir(ROOT + "temp/");
    }

    public static String getCameraTempDir() {
        return dir(ROOT + "temp/camera/");
    }

    public static String getVideoCacheDir() {
        return dir(ROOT + "temp/video/");
    }

    public static String getImageCacheDir() {
        return dir(ROOT + "temp/image/");
    }

    public static String getOutputDir() {
        return dir(ROOT + "output/");
    }

    public static String getPicDir() {
        return dir(ROOT + "pic/");
    }

    public static String getImageDir() {
        return dir(ROOT + "image/");
    }

    public static String getDownApkDir() {
        return dir(ROOT + "apk/");
    }

    public static String getLogDir() {
        return ROOT + "log/";
    }

    public static String getCrashDir() {
        return ROOT + "crash/";
    }

    public static String getDbDir() {
        return dir(ROOT + ".db/");
    }

    public static String getDcimCameraDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/");
    }

    public static String getDcimCameraPublicDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera");
    }

    public static String getSplashCacheDir(Context context) {
        return dir(context.getCacheDir().getPath() + "/splash");
    }

    // ---- checks ----

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExistsSafely(String path) {
        try {
            return !TextUtils.isEmpty(path) && new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean exists(String path) {
        return isFileExistsSafely(path);
    }

    public static boolean fileExists(String path) {
        return isFileExistsSafely(path);
    }

    public static boolean isPathExisting(String path) {
        return isFileExistsSafely(path);
    }

    /** True for a path naming an existing, non-empty file. */
    public static boolean isPathValid(String path) {
        return isFileExistsSafely(path) && new File(path).length() > 0;
    }

    public static boolean isDirectory(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean canWriteDirectory(String path) {
        File f = new File(path);
        return f.isDirectory() && f.canWrite();
    }

    // ---- create ----

    public static void createDirIfNeeded(String path) {
        dir(path);
    }

    public static void makeDirs(String path) {
        dir(path);
    }

    /** True when the directory exists afterwards. */
    public static boolean ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory();
    }

    /** True when the directory exists afterwards. */
    public static boolean createDirSafely(String path) {
        try {
            File f = new File(path);
            return f.isDirectory() || f.mkdirs();
        } catch (Exception e) {
            return false;
        }
    }

    public static void createFileIfAbsent(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }

    /** A new empty .jpg in the picture directory, or null when it cannot be made. */
    public static File createTempImageFile() {
        try {
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", new File(getPicDir()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- delete ----

    public static boolean deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.delete();
    }

    public static boolean delete(String path) {
        return deleteFileByPath(path);
    }

    public static boolean deleteFile(String path) {
        return deleteFileByPath(path);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean removeFile(String path) {
        return deleteFileByPath(path);
    }

    /** Deletes a directory with everything in it. */
    public static void deleteDirectory(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteTree(new File(path));
        }
    }

    public static void deleteDir(String path) {
        deleteDirectory(path);
    }

    /** Deletes what a directory holds, keeping the directory. */
    public static void deleteDirectoryContents(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                deleteTree(f);
            }
        }
    }

    public static void clearDir(String path) {
        deleteDirectoryContents(path);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    // ---- copy, move ----

    public static void copyFile(String src, String dst) throws IOException {
        File out = new File(dst);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            writeStream(in, new FileOutputStream(out));
        } finally {
            in.close();
        }
    }

    public static boolean copyFileSilently(String src, String dst) {
        try {
            copyFile(src, dst);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * Checks the downloaded media file of a title. True when the file is gone (the caller then drops
     * its record); title and type name the record and are not needed for the check.
     */
    public static boolean renameMediaFile(String path, String title, int type) {
        return !isFileExistsSafely(path);
    }

    /** Copies a file into the DCIM camera folder, tells the media scanner, and returns the new path. */
    public static String copyToCameraAlbum(String path) {
        if (!isFileExistsSafely(path)) {
            return null;
        }
        String dst = getDcimCameraDir() + new File(path).getName();
        if (copyFileSilently(path, dst)) {
            scanMediaFile(dst);
            return dst;
        }
        return null;
    }

    public static void scanMediaFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        GlobalApplication.getAppContext().sendBroadcast(intent);
    }

    // ---- read, write ----

    public static String readFileToString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    public static String readFile(File file) throws IOException {
        return readFileToString(file);
    }

    public static String readAssetFile(String name) {
        try {
            InputStream in = GlobalApplication.getAppContext().getAssets().open(name);
            try {
                return readStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeStringToFile(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void writeFile(File file, String text) throws IOException {
        writeStringToFile(file, text);
    }

    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    private static void writeStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }

    // ---- listing ----

    /** Files of a directory, oldest first. */
    public static List<File> listFilesSortedByDate(String path) {
        List<File> list = getFiles(path);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }

    public static List<File> getFiles(String path) {
        File[] files = new File(path).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    /** Paths of the files in a directory (and below) whose names end with one of the extensions. */
    public static List<String> listFilesByExtensions(String path, String[] extensions) {
        List<String> result = new ArrayList<>();
        collect(new File(path), extensions, result);
        return result;
    }

    private static void collect(File dir, String[] extensions, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, extensions, out);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            for (String ext : extensions) {
                if (name.endsWith(ext.toLowerCase(Locale.ROOT))) {
                    out.add(f.getAbsolutePath());
                    break;
                }
            }
        }
    }

    // ---- sizes ----

    public static long getSingleFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    /** Size of a file, or of everything below a directory. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024d);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024d / 1024d);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024d / 1024d / 1024d);
    }

    public static String getFileSizeText(String path) {
        return formatFileSize(getFileSize(new File(path)));
    }

    /** Size in the unit: 1 B, 2 KB, 3 MB, 4 GB. */
    public static double toMegabytes(long size, int unit) {
        switch (unit) {
            case 1:
                return size;
            case 2:
                return size / 1024d;
            case 3:
                return size / 1024d / 1024d;
            case 4:
                return size / 1024d / 1024d / 1024d;
            default:
                return 0;
        }
    }

    public static double toMegabytes(String path, int unit) {
        return toMegabytes(getFileSize(new File(path)), unit);
    }

    public static double getFileSizeInUnit(String path, int unit) {
        return toMegabytes(path, unit);
    }

    // ---- names, urls ----

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int q = path.indexOf('?');
        String p = q >= 0 ? path.substring(0, q) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public static String getUrlFileName(URL url) {
        return getFileNameFromPath(url.getPath());
    }

    /**
     * Splits "url?...filename=NAME" into {url, NAME}; null when the url names no file that way.
     */
    public static String[] splitUrlByParam(String url) {
        int i = url.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = url.substring(i + "filename=".length());
        int amp = name.indexOf('&');
        if (amp >= 0) {
            name = name.substring(0, amp);
        }
        return new String[]{url, name};
    }

    /** The copyright tag of a media file, or null. */
    public static String getMediaCopyright(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- image cache (splash pictures) ----

    public static File getCacheFile(Context context, String url) {
        return new File(getSplashCacheDir(context), Md5Utils.md5(url));
    }

    public static boolean isCacheExists(Context context, String url) {
        return !TextUtils.isEmpty(url) && getCacheFile(context, url).exists();
    }

    /** Downloads a picture through Glide on a background thread and keeps a copy in the cache. */
    public static void saveImageToCache(final Context context, final String url) {
        if (TextUtils.isEmpty(url) || isCacheExists(context, url)) {
            return;
        }
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = Glide.with(app).asFile().load(url).submit().get();
                    copyFile(f.getPath(), getCacheFile(app, url).getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // ---- downloads ----

    /** Downloads url to path, reporting progress; true when the whole body was written. */
    public static Boolean downloadFileToPath(String url, String path, ProgressListener listener) {
        try {
            return download(url, new File(path), listener, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads url into the app's private "libs" directory under fileName; errors go to the
     * callback and give false.
     */
    public static Boolean downloadToLibsDir(Context context, String url, String fileName, LoadCallback callback) {
        File target = new File(context.getDir("libs", Context.MODE_PRIVATE), fileName);
        try {
            boolean ok = download(url, target, null, callback);
            if (ok && callback != null) {
                callback.onComplete();
            }
            return ok;
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            return false;
        }
    }

    private static boolean download(String url, File target, ProgressListener listener, LoadCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            long read = 0;
            int lastPercent = -1;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    read += n;
                    int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    if (listener != null) {
                        listener.onBytesUpdate(read, total);
                        if (percent != lastPercent) {
                            listener.onPercent(percent);
                        }
                    }
                    if (callback != null && percent != lastPercent) {
                        callback.onProgress(percent);
                    }
                    lastPercent = percent;
                }
            } finally {
                in.close();
                out.close();
            }
            return total <= 0 || read == total;
        } finally {
            conn.disconnect();
        }
    }
}
