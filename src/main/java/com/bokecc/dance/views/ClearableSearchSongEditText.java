package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;

/** The song search box: the same clearable search field. */
public class ClearableSearchSongEditText extends ClearableEditText {
    public ClearableSearchSongEditText(Context context) {
        super(context);
    }

    public ClearableSearchSongEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
