/*
 * Null-safe emptiness checks for text, arrays and collections, an http/https URL prefix test, and
 * helpers that turn a view's enabled and clickable flags off together and switch them back on
 * after a delay.
 */
package com.bokecc.basic.utils;

import android.view.View;

import java.util.Collection;

public class CommonUtils2 {

    public static boolean isEmpty(CharSequence str) {
        return isNull(str) || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Object[] array) {
        return isNull(array) || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return isNull(collection) || collection.isEmpty();
    }

    /**
     * Uses a fixed 500 ms lockout through disableForDelay.
     */
    public static void disableTemporarily(View view) {
        disableForDelay(view, 500);
    }

    public static void disableForDelay(final View view, int delay) {
        setViewEnabled(false, view);
        // The re-enable runs later on the view's message queue, so the view stays disabled and
        // unclickable for at least `delay` ms.
        view.postDelayed(() -> enableView(view), delay);
    }

    private static void enableView(View view) {
        setViewEnabled(true, view);
    }

    public static boolean isHttpUrl(String path) {
        if (path == null) {
            return false;
        } else if (path.startsWith("http://")) {
            return true;
        } else if (path.startsWith("https://")) {
            return true;
        }
        return false;
    }

    public static void setViewEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

}
