// Stand-in for RatioLayout (soulwolf), which no registry serves: layouts that keep a width:height ratio.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.RatioMeasure;

/** A FrameLayout whose size keeps the ratio set by setRatio. */
public class RatioFrameLayout extends FrameLayout {
    private final RatioMeasure ratio = new RatioMeasure();

    public RatioFrameLayout(Context context) { super(context); }
    public RatioFrameLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        ratio.setRatio(mode, widthRatio, heightRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ratio.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ratio.widthSpec, ratio.heightSpec);
    }
}
