package com.bokecc.basic.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Round-robin over the SMS channel ids stored in AppPrefs ("sms_loop"): each call takes the first
 * id, moves it to the end, remembers it as the last used, and returns it.
 */
public class IdListRotator {

    public static String rotateFirst(Context context) {
        List<String> ids = new ArrayList<>(AppPrefs.getSmsLoop(context));
        if (ids.isEmpty()) {
            ids.add("1");
            ids.add("2");
        }
        String first = ids.remove(0);
        ids.add(first);
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        AppPrefs.setSmsLoop(context, sb.toString());
        AppPrefs.setLastSmsType(context, first);
        return first;
    }
}
