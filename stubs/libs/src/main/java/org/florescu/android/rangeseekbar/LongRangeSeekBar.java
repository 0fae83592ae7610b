// Stand-in for a fork of the florescu RangeSeekBar, which no registry serves: a working two-thumb range bar.
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.util.AttributeSet;

/** A RangeSeekBar of long values (0..100 until setRangeValues). */
public class LongRangeSeekBar extends RangeSeekBar<Long> {
    public LongRangeSeekBar(Context context) { this(context, null); }

    public LongRangeSeekBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public LongRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRangeValues(0L, 100L);
    }
}
