package com.bokecc.dance.task;

import android.os.AsyncTask;

import com.bokecc.basic.utils.ZipUtils;

import java.io.File;

/**
 * Unpacks a zip file into a folder (made if missing) in the background; the callback hears on the
 * main thread whether it worked.
 */
public class UnzipTask extends AsyncTask<Void, Void, Boolean> {

    public interface UnzipCallback {
        void onUnzipFinished(boolean success);
    }

    private final String zipPath;
    private final String outPath;
    private final UnzipCallback callback;

    public UnzipTask(String zipPath, String outPath, UnzipCallback callback) {
        this.zipPath = zipPath;
        this.outPath = outPath;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            new File(outPath).mkdirs();
            ZipUtils.unzipFile(zipPath, outPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) {
            callback.onUnzipFinished(success != null && success);
        }
    }
}
