/*
 * Reports free space on external storage and formats byte counts, returning -1 when external
 * storage is not mounted or the query fails. checkLowMemory combines the free-space lookup with a
 * toast to stop actions that need room in the download directory.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.bokecc.dance.R;

import java.io.File;

public class StorageUtils {

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes are available blocks times block size, both read from StatFs; the result is -1
     * when storage is not mounted.
     */
    public static long getSdCardAvailableSize() {
        if (isSdCardMounted()) {
            File sdCardPath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdCardPath.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * The mount state is checked for primary external storage, not for the given path. From API 18
     * StatFs reports bytes directly, on API 9 to 17 File.getFreeSpace is used, and older versions
     * multiply blocks by block size.
     */
    public static long getAvailableSize(String path) {
        if (isSdCardMounted()) {
            try {
                File sdCardPath = new File(path);
                long availableBytes;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    android.os.StatFs stat = new android.os.StatFs(sdCardPath.getPath());
                    availableBytes = stat.getAvailableBytes();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    availableBytes = sdCardPath.getFreeSpace();
                } else {
                    android.os.StatFs stat = new android.os.StatFs(sdCardPath.getPath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    availableBytes = availableBlocks * blockSize;
                }
                return availableBytes;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 转换文件大小
     */
    public static String formatSize(long fileSize) {
        // Scales to one decimal place without a unit: 1536 gives 15360 / 1024 = 15 by integer
        // division, then 1.5. Values under 1024 come back as whole bytes.
        String fileSizeString;
        if (fileSize < 1024) {
            fileSizeString = fileSize + "";
        } else if (fileSize < 1048576) {
            fileSizeString = (double)(fileSize * 10 / 1024) / 10 + "";
        } else if (fileSize < 1073741824) {
            fileSizeString = (double)(fileSize * 10 / 1048576) / 10 + "";
        } else {
            fileSizeString = (double)(fileSize * 10 / 1073741824) / 10 + "";
        }
        return fileSizeString;
    }

    /**
     * Shows a toast and returns true when the download directory has fewer than size bytes free.
     * Since unmounted storage reports -1, any non-negative size then counts as low, and exceptions
     * return false.
     */
    public static boolean checkLowMemory(Activity activity, long size) {
        try {
            if (StorageUtils.getAvailableSize(FileUtils2.getCcDownloadDir()) < size) {
                ToastUtil.getInstance().
                        showToastSafe(activity, activity.getString(R.string.memory_size_small));
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
