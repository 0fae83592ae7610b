package com.bokecc.tinyvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round progress over the record preview. The record pages only bind it and never set a
 * progress, so it draws nothing.
 */
public class CircularProgressBar extends View {
    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
