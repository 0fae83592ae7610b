package com.ixdatia.recorder.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the recorder: temporary media in the "box" folder, captures and splits under the
 * public DCIM-style folders, images and plain file operations.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    /** The recorder's folder for temporary files. */
    private static final String BOX_DIR = "TDRecorder/box";

    private static File boxDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), BOX_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String timeName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** A new file path in the box folder; the file is not created. */
    public static String newMp4PathInBox() {
        return new File(boxDir(), "td_" + timeName() + ".mp4").getAbsolutePath();
    }

    /** Creates an empty mp4 file in the box folder and returns its path (null on failure). */
    public static String createMp4FileInBox() {
        return createEmpty(new File(boxDir(), "td_" + timeName() + ".mp4"));
    }

    /** Creates an empty aac file in the box folder and returns its path (null on failure). */
    public static String createAACFileInBox() {
        return createEmpty(new File(boxDir(), "td_" + timeName() + ".aac"));
    }

    private static String createEmpty(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "create " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    /** A new capture file under the public folder of the given type, or null if it cannot be made. */
    public static File getCaptureFile(String type, String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), "TDRecorder");
        dir.mkdirs();
        if (!dir.canWrite()) {
            return null;
        }
        return new File(dir, "capture_" + timeName() + ext);
    }

    /** The file of split number id under the public folder of the given type (created empty). */
    public static File getVideoSplitPath(String type, String ext, int id) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), "TDRecorder/split");
        dir.mkdirs();
        File file = new File(dir, "split_" + id + "_" + timeName() + ext);
        createEmpty(file);
        return file;
    }

    /** Creates a new file in the given folder and returns its path. */
    public static String createFile(String dir, String ext) {
        return createEmpty(new File(dir, "split_" + timeName() + ext));
    }

    /** Creates a new file in the given camera folder and returns its path. */
    public static String createFileToCameraDir(String dir, String ext) {
        return createEmpty(new File(dir, "VID_" + timeName() + ext));
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean filesExist(String[] paths) {
        if (paths == null) {
            return false;
        }
        for (String path : paths) {
            if (!fileExist(path)) {
                return false;
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + src + " -> " + dst + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Copies through file channels; false when either file cannot be opened. */
    public static boolean nioTransferCopy(String src, String dst) {
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                done += in.transferTo(done, size - done, out);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "nioTransferCopy " + src + " -> " + dst + " failed: " + e.getMessage());
            return false;
        }
    }

    public static Bitmap loadImageByPath(String path) {
        if (!fileExist(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes the image downsampled by a power of two so that it still covers reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The rotation the image's EXIF data asks for, in degrees. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap's raw pixels. */
    public static byte[] Bitmap2Bytes2(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
