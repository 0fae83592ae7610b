package com.bokecc.dance.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that, when its text needs more lines than maxLines, tells its listener (once for each
 * cut) how many characters fit and the cut text ending in "…".
 */
public class EllipsizeTextView extends AppCompatTextView {
    public interface EllipsizeListener {
        void onEllipsize(int length, String text);
    }

    private EllipsizeListener ellipsizeListener;
    private String reported;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEllipsizeListenner(EllipsizeListener listener) {
        ellipsizeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        int maxLines = getMaxLines();
        CharSequence text = getText();
        if (ellipsizeListener == null || layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return;
        }
        int end = Math.max(0, layout.getLineEnd(maxLines - 1) - 1);
        String cut = text.subSequence(0, end) + "…";
        if (cut.equals(reported)) {
            return;
        }
        reported = cut;
        ellipsizeListener.onEllipsize(end, cut);
    }
}
