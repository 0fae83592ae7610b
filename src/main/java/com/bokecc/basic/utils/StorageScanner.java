package com.bokecc.basic.utils;

import android.os.Environment;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Roots of the mounted storage volumes (internal shared storage first, then SD cards).
 */
public class StorageScanner {

    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getPath());
        }
        File[] dirs = GlobalApplication.getAppContext().getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                // .../Android/data/<package>/files -> the volume root
                String path = dir.getPath();
                int cut = path.indexOf("/Android/data/");
                String root = cut > 0 ? path.substring(0, cut) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }
}
