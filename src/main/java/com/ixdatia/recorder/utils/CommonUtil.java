/*
 * Static helpers for storage space, a device capability lookup and simple timing. The space
 * queries first require external storage to be mounted and return ERROR (-1) otherwise.
 * getDeviceConfig parses a bundled JSON asset and looks for an entry matching this device's brand
 * and model. The timer pair wraps System.nanoTime and formats the elapsed time in milliseconds.
 */
package com.ixdatia.recorder.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.recorder.entry.TDDeviceConfig;
import com.ixdatia.recorder.glutils.AssetFileReader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CommonUtil {

    /**
     * Determining if the External Storage(sdcard) is available
     *
     * @return true if the external storage is available or false
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Sentinel returned by both space queries when storage is not mounted. The path variant also
     * returns it when the query throws.
     */
    static final int ERROR = -1;

    /**
     * Calculating the available space on the External Storage(sdcard).
     *
     * @return Number of available bytes on the External Storage(sdcard) or -1 if the external storage is not available.
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Block count times block size gives bytes. For example, 1,000,000 available blocks of
            // 4096 bytes yield 4,096,000,000, which fits because both values are held as long
            // before multiplying.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * Calculating the available space at the given path.
     *
     * @return Number of available bytes at the given path, or -1 if the external storage is not available or the query fails.
     */
    public static long getAvailableExternalMemorySize(String filepath) {
        if (externalMemoryAvailable()) {
            try {
                File path = new File(filepath);
                // Picks the query by API level: StatFs.getAvailableBytes from Jelly Bean MR2 on,
                // File.getFreeSpace from Gingerbread on, and the block-count product on older
                // releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    StatFs stat = new StatFs(path.getPath());
                    return stat.getAvailableBytes();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    return path.getFreeSpace();
                } else {
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    return availableBlocks * blockSize;
                }
            } catch (Exception e){
                e.printStackTrace();
                return ERROR;
            }
        } else {
            return ERROR;
        }
    }

    /**
     * Returns true only when some JSON entry's brand equals the device brand, ignoring case, and
     * its device config map holds a non-null value keyed by the exact model string. The first
     * match stops the loop. A parse failure leaves data null, so the result is false.
     */
    public static boolean getDeviceConfig(Context context) {
        Gson gson = new Gson();
        String jsonString = AssetFileReader.readAsset(context, "config/TDAVEditorConfig.json");
        ArrayList<TDDeviceConfig> data = null;
        Type type = new TypeToken<ArrayList<TDDeviceConfig>>() {
        }.getType();
        try {
            data = gson.fromJson(jsonString, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        String brand = SystemUtil.getDeviceBrand();
        String model = SystemUtil.getSystemModel();
        boolean supportBG = false;

        if (data != null) {
            for (TDDeviceConfig item : data) {
                if (item.getBrand() != null) {
                    if (item.getBrand().equalsIgnoreCase(brand) && item.getDeviceConfig() != null && item.getDeviceConfig().get(model) != null) {
                        if (item.getDeviceConfig().get(model) != null) {
                            supportBG = true;
                            break;
                        }
                    }
                }
            }
        }
        return supportBG;
    }

    public static long timeCounterStart() {
        return System.nanoTime();
    }

    public static String timeCounterEnd(long start, String msg) {
        long stop = System.nanoTime();
        // Nanoseconds divided by 1,000,000 give milliseconds. For example, a start of 0 and a stop
        // of 2,500,000 produce "msg time:2.5ms".
        float duration = (float)(stop - start) / 1000000;
        return msg + " time:" + duration + "ms";
    }
}
