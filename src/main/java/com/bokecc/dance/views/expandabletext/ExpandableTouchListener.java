/*
 * Touch listener that handles span press and click directly. On a down event it finds the
 * ClickableSpan under the finger, marks it pressed and redraws. On cancel it clears the press, and
 * on up it calls the span's onClick itself. It returns false for every event except the up, so the
 * view's own touch handling still runs for those.
 */
package com.bokecc.dance.views.expandabletext;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ExpandableTouchListener implements View.OnTouchListener{

    private TextView textView;
    private ExpandableClickableSpan activeSpan;
    public ExpandableTouchListener(TextView tv) {
        textView = tv;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            Spannable buffer = Spannable.Factory.getInstance().newSpannable(((TextView) v).getText());
            TextView widget = (TextView) v;

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                activeSpan = null;
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link != null && link.length > 0) {
                    // The first span found is cast to ExpandableClickableSpan to use its pressed
                    // flag. Any exception in this method ends in the catch, which returns false.
                    activeSpan = (ExpandableClickableSpan) link[0];
                    activeSpan.setPressed(true);
                    v.invalidate();
                }
                return false;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                activeSpan.setPressed(false);
                v.invalidate();
                activeSpan = null;
                return false;
            }
            if (action != MotionEvent.ACTION_UP) {
                return false;
            }
            activeSpan.onClick(widget);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
