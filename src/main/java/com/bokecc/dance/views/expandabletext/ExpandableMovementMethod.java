/*
 * Movement method that tracks a press on an ExpandableClickableSpan and fires the click only when
 * the finger lifts on the same span. findClickedSpan maps a touch point to a span. onTouchEvent
 * keeps the pressed span and the text selection in step with the gesture, and hands the release to
 * LinkMovementMethod to run the click. One shared instance serves every TextView that uses
 * getInstance, so pressedSpan is shared between them.
 */
package com.bokecc.dance.views.expandabletext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class ExpandableMovementMethod extends LinkMovementMethod {

    private ExpandableClickableSpan pressedSpan;
    private static ExpandableMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ExpandableMovementMethod();
        }
        return instance;
    }

    public static ExpandableClickableSpan findClickedSpan(TextView widget, Spanned buffer, MotionEvent event) {
        if (buffer == null) {
            return null;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // getLineForVertical and getOffsetForHorizontal work in layout coordinates, so padding is
        // taken off and the scroll offset added.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int off;
        try {
            int line = layout.getLineForVertical(y);
            off = layout.getOffsetForHorizontal(line, x);
            int left = layout.getLineStart(line);
            int right = layout.getLineEnd(line);
            // A touch past the end of a line yields the line-end offset, which is rejected here so
            // that empty space after the text does not hit a span.
            if (off < left || off >= right) {
                return  null;
            }
            ExpandableClickableSpan[] link = buffer.getSpans(off, off, ExpandableClickableSpan.class);
            if (link != null && link.length > 0) {
                return link[0];
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findClickedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ExpandableClickableSpan touchedSpan = findClickedSpan(widget, buffer, event);
            // Dragging off the span drops the press. Moving back onto it does not restore the
            // press until a new down event.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
