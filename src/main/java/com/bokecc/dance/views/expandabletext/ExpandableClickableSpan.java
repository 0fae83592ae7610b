/*
 * A clickable text span that draws in one of two colors depending on a pressed flag set from
 * outside, and that passes a click on to several optional receivers. Touch handlers change the
 * flag through setPressed, and the next redraw picks the color in updateDrawState. A click calls
 * the analytics tracker, then the plain click listener, then the action callback, then each list
 * listener, then the single listener, in that order.
 */
package com.bokecc.dance.views.expandabletext;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ExpandableClickableSpan extends ClickableSpan {

    protected String text;
    protected int normalColor;
    protected int pressedColor;
    protected boolean shouldHighlight;
    protected boolean pressed;
    protected View.OnClickListener clickListener;
    private SpanActionListener callback;
    protected Object data;
    protected boolean notifyListeners = true;
    /**
     * Holds the listener from init plus any added through addListener. A null passed to a
     * constructor is stored too and is skipped at click time.
     */
    protected List<SpanClickListener> listeners = new ArrayList<>();
    protected SpanClickListener singleListener = null;

    public ExpandableClickableSpan(String text, SpanClickListener listener, int normalColor, int pressedColor) {
        this(text, listener, normalColor, pressedColor, false);
    }

    public ExpandableClickableSpan(String text, SpanClickListener listener, int normalColor, int pressedColor, boolean shouldHighlight) {
        this(text, listener, normalColor, pressedColor, shouldHighlight, null);
    }

    public ExpandableClickableSpan(String text, SpanClickListener listener, int normalColor, int pressedColor, boolean shouldHighlight, SpanActionListener callback) {
        init(text, listener, normalColor, pressedColor, shouldHighlight, callback);
    }

    /**
     * Appends the listener rather than replacing it, so calling init again on the same span keeps
     * the earlier listener in the list.
     */
    public void init(String text, SpanClickListener listener, int normalColor, int pressedColor, boolean shouldHighlight, SpanActionListener callback) {
        this.text = text;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.shouldHighlight = shouldHighlight;
        listeners.add(listener);
        this.callback = callback;
    }

    public interface SpanClickListener {
        void onSpanClick(String text);
    }

    public interface SpanActionListener {
        void onSpanAction(View view, Object span, String text);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setNotifyListeners(boolean notifyListeners) {
        this.notifyListeners = notifyListeners;
    }

    public void addListener(SpanClickListener listener) {
        listeners.add(listener);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The color follows the pressed flag only at draw time, so a change to pressed shows only
        // after the text is redrawn.
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        if (clickListener != null) {
            clickListener.onClick(widget);
        }

        // The action callback runs only while notifyListeners is true. The list listeners and the
        // single listener run whatever that flag is.
        if (notifyListeners && callback != null) {
            callback.onSpanAction(widget, data, text);
        }

        if (listeners != null) {
            for (SpanClickListener listener : listeners) {
                if (listener != null) {
                    listener.onSpanClick(text);
                }
            }
        }

        if (singleListener != null) {
            singleListener.onSpanClick(text);
        }
    }
}
