// Stand-in for RatioLayout (soulwolf), which no registry serves: layouts that keep a width:height ratio.
package net.soulwolf.widget.ratiolayout;

import android.view.View;

/** Turns measure specs into ones that keep the ratio; a ratio with a zero side means no ratio. */
public final class RatioMeasure {
    private RatioDatumMode mode = RatioDatumMode.DATUM_AUTO;
    private float widthRatio;
    private float heightRatio;
    public int widthSpec;
    public int heightSpec;

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        this.mode = mode;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
        if (widthRatio <= 0 || heightRatio <= 0) return;
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
        boolean byWidth = mode == RatioDatumMode.DATUM_WIDTH
                || (mode == RatioDatumMode.DATUM_AUTO && (wMode == View.MeasureSpec.EXACTLY || hMode != View.MeasureSpec.EXACTLY));
        if (byWidth) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.round(width * heightRatio / widthRatio), View.MeasureSpec.EXACTLY);
        } else {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            widthSpec = View.MeasureSpec.makeMeasureSpec(Math.round(height * widthRatio / heightRatio), View.MeasureSpec.EXACTLY);
        }
    }
}
