/*
 * File-system helpers for app caches. They empty the internal or external cache directory but
 * leave a top-level "lib" entry, delete trees depth-first, total the sizes of a directory's
 * contents recursively, and format byte counts as B, KB, MB, GB or TB with two decimals.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils3 {


    /**
     * 清除APP的内部存储缓存
     *
     * @param context
     */
    public static void clearAppCache(Context context) {
        clearDirectory(context.getCacheDir());
    }

    /**
     * 清除APP的外部存储缓存
     *
     * @param context
     */
    public static void clearExternalCache(Context context) {
        // The external cache is only cleared when external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            clearDirectory(context.getExternalCacheDir());
        }
    }

    private static void clearDirectory(File dir) {
        if (dir.exists()) {
            final String[] children = dir.list();
            for (String child : children) {

                // The "lib" check only applies to direct children of the cache directory; nested
                // entries named "lib" are still deleted.
                if (!child.equals("lib")) { // 跳过lib目录
                    File oneFile = new File(dir, child);
                    deleteRecursively(oneFile);

                    Log.i("TAG",
                            "**************** File /" + child
                                    + " DELETED *******************");

                }
            }
        }
    }

    /**
     * Delete the given directory and its children, recursively.
     *
     * @param fileOrDirectory to delete.
     * @return true for success.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted before their parent because a non-empty directory cannot be
        // deleted. The first failure stops the walk and returns false, which can leave the tree
        // partly deleted.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursively(new File(fileOrDirectory, child)))
                    return false;
            }
        }
        return fileOrDirectory.delete();
    }

    /*
     *
	 * 递归求取目录文件大小
	 *
	 */
    public static long getFileSize(File f) throws Exception {
        // Counts only the contents of a directory. A plain file passed in gives 0, because
        // listFiles returns null for it. After an exception, the total summed so far is returned.
        long size = 0;

        try {
            File[] fileList = f.listFiles();

            if (fileList == null) {
                return 0;
            }

            if (fileList.length == 0) {
                return 0;
            }

            for (File file : fileList) {
                size = size
                        + (file.isDirectory() ? getFileSize(file) : file
                        .length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Divides by 1024 repeatedly until the value drops below 1, then rounds at the step before it,
     * half-up to two places. Example: 1536 gives 1.5 KB, shown as "1.50KB"; 5,000,000 divided by
     * 1048576 is 4.768, shown as "4.77MB".
     */
    public static String formatFileSize(double size) {
        int mod = 1024;

        double dSize = size / (double) mod;
        if (dSize < 1) {
            // Values below 1024 are returned unrounded in bytes, e.g. 500 gives "500.0B".
            return size + "B";
        }
        dSize = dSize / (double) mod;
        if (dSize < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(size / (double) mod));
            String sResult = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            return sResult + "KB";
        }

        dSize = dSize / (double) mod;
        if (dSize < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(size / (mod * mod)));
            String sResult = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            return sResult + "MB";
        }

        dSize = dSize / (double) mod;
        if (dSize < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(size / (mod * mod * mod)));
            String sResult = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            return sResult + "GB";
        } else {
            // At this point dSize already holds size divided by 1024 four times, so it is the TB
            // value.
            BigDecimal bd = new BigDecimal(dSize);
            String sResult = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            return sResult + "TB";
        }
    }

}
