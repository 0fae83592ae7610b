/*
 * Clickable span that passes its stored text to a listener on click and draws itself in a chosen
 * color resource, or c_ff9800 by default, without underline.
 */
package com.bokecc.dance.interfacepack;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TextColorSpan extends ClickableSpan {
    private OnColorSpanClickListener listener;
    private String text;
    private  Context context;
    /**
     * Color resource id resolved through getResources, not an ARGB value; 0 selects the default
     * color.
     */
    private int color = 0;

    public TextColorSpan(Context context,OnColorSpanClickListener l, String text) {
        this.listener = l;
        this.text = text;
        this.context = context;
    }

    public TextColorSpan(Context context,OnColorSpanClickListener l, String text, int color) {
        this.listener = l;
        this.text = text;
        this.context = context;
        this.color = color;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        listener.onSpanClick(view, text);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A null context leaves the paint color unchanged, though the underline is still removed.
        if (null != context){
            if (color != 0){
                ds.setColor(context.getResources().getColor(color));
            }else {
                ds.setColor(context.getResources().getColor(R.color.c_ff9800));
            }
        }
        ds.setUnderlineText(false);
    }

    public interface OnColorSpanClickListener {
        /**
         * Receives the span's stored text in the url parameter.
         */
        void onSpanClick(View view, String url);
    }
}
