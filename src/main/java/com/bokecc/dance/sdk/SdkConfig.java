/*
 * Static configuration shared across the SDK: file paths under external storage, a mutable
 * selection index, and lookup maps for credentials and difficulty labels. The path constants are
 * computed once, when the class is first loaded, from the storage directory reported at that
 * moment.
 */
package com.bokecc.dance.sdk;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath() + "/";

    public static final String qqReceiveDir = externalStorageDir + "/tencent/QQfile_recv";

    public static final String tencentDir = externalStorageDir + "/Tencent/";

    public static final String videoHeaderDir = externalStorageDir + "CCDownload/.videoheader/";

    public static final String updatesDir = externalStorageDir + "CCDownload/updates/";

    public static final String watermarkPicPath = externalStorageDir + "CCDownload/temp/watermarkp.png";

    public static final String watermarkVideoPath = externalStorageDir + "CCDownload/temp/watermarkv.mp4";

    public static final String videosPath = externalStorageDir + "CCDownload/temp/videos.mp4";

    public static final String temp4VideoPath = externalStorageDir + "CCDownload/temp/4.mp4";

    public static final String temp1TsPath = externalStorageDir + "CCDownload/temp/1.ts";

    public static final String temp2TsPath = externalStorageDir + "CCDownload/temp/2.ts";

    /**
     * Global and mutable. It starts at -1 and any class can change it.
     */
    public static int selectedIndex = -1;

    /**
     * Maps user-id strings to key strings. fallbackCredentialMap holds one of these same entries
     * on its own.
     */
    public static final Map<String, String> credentialMap = new HashMap<String, String>() {
        {
            put("USER_ID_PLACEHOLDER_1", "API_KEY_PLACEHOLDER_1");
            put("USER_ID_PLACEHOLDER_2", "API_KEY_PLACEHOLDER_2");
            put("USER_ID_PLACEHOLDER_3", "API_KEY_PLACEHOLDER_3");
        }
    };

    /**
     * Maps difficulty codes, given as strings, to display labels: 1 simple, 2 moderate, 3 slightly
     * hard, 4 beginner. The field is not final, so the map itself can be replaced.
     */
    public static Map<String, String> difficultyLabels = new HashMap<String, String>() {
        {
            put("0", "");
            put("1", "简单");
            put("2", "适中");
            put("3", "稍难");
            put("4", "零基础");
        }
    };

    public static final Map<String, String> fallbackCredentialMap = new HashMap<String, String>() {
        {
            put("USER_ID_PLACEHOLDER_2", "API_KEY_PLACEHOLDER_2");
        }
    };

}
