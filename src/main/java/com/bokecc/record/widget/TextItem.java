/*
 * Holds one text entry's TextView, selected flag, bounds and index, all set once in the
 * constructor with no setters; the RectF is handed out as the same object, so changes to it show
 * in the item.
 */
package com.bokecc.record.widget;

import android.graphics.RectF;
import android.widget.TextView;

public class TextItem {
    private final RectF bounds;
    private final int index;

    public int getIndex() {
        return index;
    }

    private TextView textView;
    private boolean selected;

    public RectF getBounds() {
        return bounds;
    }

    public boolean isSelected() {
        return selected;
    }

    public TextView getTextView() {
        return textView;
    }

    public TextItem(TextView textView, boolean selected, RectF bounds, int index) {
        this.bounds = bounds;
        this.textView = textView;
        this.selected = selected;
        this.index = index;
    }
}
