package com.ixdatia.libijk.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view used inside list items.
 */
public class ListIjkVideoView extends IjkVideoView {
    public ListIjkVideoView(Context context) {
        super(context);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
