package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The view a HighlightInfo marks as selected or visible. */
public class HighlightView extends View {
    public HighlightView(Context context) {
        super(context);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
