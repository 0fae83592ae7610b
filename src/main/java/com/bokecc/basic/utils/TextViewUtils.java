package com.bokecc.basic.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Compound drawables of a TextView.
 */
public class TextViewUtils {

    /** Puts the drawable at the right of the text, replacing the other compound drawables. */
    public static void setRightDrawable(TextView view, int drawableRes, Context context) {
        if (view == null) {
            return;
        }
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }
}
