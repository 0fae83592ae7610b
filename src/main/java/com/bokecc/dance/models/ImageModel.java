package com.bokecc.dance.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the pictures on the device from the media store, newest first, on a background thread.
 * The callback gets the folders: first one holding all pictures, then one per directory.
 */
public class ImageModel {

    public interface DataCallback {
        void onSuccess(ArrayList<Folder> folders);
    }

    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Folder> folders = new ArrayList<>();
                Folder all = new Folder("");
                folders.add(all);
                Map<String, Folder> byDir = new LinkedHashMap<>();
                Cursor cursor = null;
                try {
                    cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null || !new File(path).exists()) {
                            continue;
                        }
                        Image image = new Image(path);
                        all.getImages().add(image);
                        File parent = new File(path).getParentFile();
                        String dir = parent == null ? "" : parent.getName();
                        String key = parent == null ? "" : parent.getAbsolutePath();
                        Folder folder = byDir.get(key);
                        if (folder == null) {
                            folder = new Folder(dir);
                            byDir.put(key, folder);
                        }
                        folder.getImages().add(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                folders.addAll(byDir.values());
                callback.onSuccess(folders);
            }
        }).start();
    }
}
