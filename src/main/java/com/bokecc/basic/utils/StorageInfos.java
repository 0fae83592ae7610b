package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage volumes as the system lists them (primary first).
 */
public class StorageInfos {

    public static class StorageInfo {
        public final String path;
        public final boolean removable;

        public StorageInfo(String path, boolean removable) {
            this.path = path;
            this.removable = removable;
        }
    }

    public static List<StorageInfo> getStorageInfos() {
        List<StorageInfo> list = new ArrayList<>();
        Context context = GlobalApplication.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir != null && "mounted".equals(volume.getState())) {
                        list.add(new StorageInfo(dir.getPath(), volume.isRemovable()));
                    }
                }
                return list;
            }
        }
        List<String> paths = StorageScanner.getStoragePaths();
        for (int i = 0; i < paths.size(); i++) {
            list.add(new StorageInfo(paths.get(i), i > 0));
        }
        return list;
    }
}
