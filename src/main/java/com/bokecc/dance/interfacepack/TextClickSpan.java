/*
 * Clickable span that passes its stored text to a listener on click and draws itself in the
 * c_2aa9f5 color without underline.
 */
package com.bokecc.dance.interfacepack;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TextClickSpan extends ClickableSpan {
    private OnSpanClickListener listener;
    private String text;
    private  Context context;

    public TextClickSpan(Context context,OnSpanClickListener l, String text) {
        this.listener = l;
        this.text = text;
        this.context = context;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // The listener is not null-checked, so the constructor must receive one.
        listener.onSpanClick(view, text);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // context is used only to resolve the color resource, and must be non-null here.
        ds.setColor(context.getResources().getColor(R.color.c_2aa9f5));
        ds.setUnderlineText(false);
    }

    public interface OnSpanClickListener {
        /**
         * Receives the span's stored text in the url parameter.
         */
        void onSpanClick(View view, String url);
    }
}
