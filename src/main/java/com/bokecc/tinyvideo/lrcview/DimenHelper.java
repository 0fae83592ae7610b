/*
 * Converts dp values to pixels for the lyric view; both methods delegate to ScreenUtils2.dpToPx
 * with the given value.
 */
package com.bokecc.tinyvideo.lrcview;

import android.content.Context;

import com.bokecc.basic.utils.ScreenUtils2;

class DimenHelper {

    public static int dp2px(Context context, float dipValue) {
        return ScreenUtils2.dpToPx(context, dipValue);
    }

    public static int sp2px(Context context, float dipValue) {
        return ScreenUtils2.dpToPx(context, dipValue);
    }
}
