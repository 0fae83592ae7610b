// Stand-in for the Lebo (Lelink) screen-casting SDK, which no registry serves: it finds no TV to cast to.
package com.hpplay.common.utils;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {}

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
