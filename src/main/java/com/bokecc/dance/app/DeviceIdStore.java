/*
 * Keeps one device identifier in two places: a private preferences file and a text file in a
 * hidden folder on external storage. Reads try the preferences first, then the file, and copy a
 * file hit back into the preferences. Writes go to both places, but only while nothing is stored
 * yet. The same preferences file also holds a second identifier under its own key, with no file
 * copy. Every step uses the app context from GlobalApplication and gives up quietly on missing
 * permission or an error.
 */
package com.bokecc.dance.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DeviceIdStore {
    /**
     * Returns the empty string when neither place has a value; a file hit is written back so later
     * calls stop at the preferences.
     */
    public static String getStoredImei() {
        String imei = getPrefImei();
        if (TextUtils.isEmpty(imei)) {
            imei = readIdFile("/td_id1.txt");
            if (!TextUtils.isEmpty(imei)) {
               putPrefImei(imei);
            }
        }
        return imei;
    }

    /**
     * First writer wins: a null or empty argument is ignored, and so is any new value once one is
     * stored, even a different one.
     */
    public static void cacheImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return;
        }

        // This lookup may itself copy the file value into the preferences, which then makes the
        // early return below fire.
        String storedImei = getStoredImei();
        if (!TextUtils.isEmpty(storedImei)) {
            return;
        }

        putPrefImei(imei);
        writeIdFile(imei, "/td_id1.txt");
    }

    /**
     * Returns the whole file as UTF-8, or the empty string when read permission is missing,
     * storage is not mounted, the file is absent or reading throws.
     */
    private static String readIdFile(String name) {
        String result = "";
        if (ActivityCompat.checkSelfPermission(GlobalApplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return result;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return result;
        }

        BufferedSource source = null;
        try {
            // The name argument carries its own leading slash, so "/td_id1.txt" lands inside the
            // .tdids folder.
            String proDir = Environment.getExternalStorageDirectory().getPath() +
                    "/CCDownload/.tdids" + name;
            File file = new File(proDir);
            if (file.exists()){
                source = Okio.buffer(Okio.source(file));
                result = source.readUtf8();
            }
        } catch (Exception err){
            err.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Creates the folder and the file as needed, then writes the value as UTF-8; it returns
     * silently without write permission or when either cannot be created.
     */
    private static void writeIdFile(String value, String name) {
        if (ActivityCompat.checkSelfPermission(GlobalApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String filePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            filePath = Environment.getExternalStorageDirectory().getPath();
        }
        String proDir = filePath + "/CCDownload/.tdids";

        BufferedSink sink = null;
        try {
            File file = new File(proDir);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                if (!file.mkdirs()) {
                    return;
                }
            }
            File outputFile = new File(proDir + name);
            if (!outputFile.exists()) {
                if (!outputFile.createNewFile()) {
                    return;
                }
            }

            sink = Okio.buffer(Okio.sink(outputFile));
            sink.writeUtf8(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getPrefImei() {
        SharedPreferences prefs = GlobalApplication.getAppContext()
                .getSharedPreferences("file_ids", Context.MODE_PRIVATE);
        return prefs.getString("KEY_IDS_IMEI", "");
    }

    private static void putPrefImei(String imei) {
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences("file_ids", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_IDS_IMEI", imei);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getPrefImei already sees the new value.
        editor.apply();
    }

    /**
     * OaidListener calls this with a supported, non-empty OAID; DeviceInfo.getOaid reads it back
     * through getPrefOaid.
     */
    public static void putPrefOaid(String oaid) {
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences("file_ids", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_IDS_OAID", oaid);
        editor.apply();
    }

    public static String getPrefOaid() {
        SharedPreferences prefs = GlobalApplication.getAppContext()
                .getSharedPreferences("file_ids", Context.MODE_PRIVATE);
        return prefs.getString("KEY_IDS_OAID", "");
    }
}
