package com.bokecc.basic.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the mounted storage volumes (see StorageInfos).
 */
public class StorageHelper {

    public static List<String> getStorageList() {
        List<String> paths = new ArrayList<>();
        for (StorageInfos.StorageInfo info : StorageInfos.getStorageInfos()) {
            paths.add(info.path);
        }
        return paths;
    }
}
