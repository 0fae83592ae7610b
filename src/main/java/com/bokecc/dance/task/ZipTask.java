package com.bokecc.dance.task;

import android.os.AsyncTask;

import com.bokecc.basic.utils.ZipUtils;

import java.util.Collections;

/** Packs one file into a zip file in the background; the callback hears on the main thread whether it worked. */
public class ZipTask extends AsyncTask<String, Void, Boolean> {

    public interface ZipCallback {
        void onResult(boolean success);
    }

    private final String filePath;
    private final String zipPath;
    private final ZipCallback callback;

    public ZipTask(String filePath, String zipPath, ZipCallback callback) {
        this.filePath = filePath;
        this.zipPath = zipPath;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            ZipUtils.zipFiles(Collections.singletonList(filePath), zipPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) {
            callback.onResult(success != null && success);
        }
    }
}
