/*
 * A text span that draws a link as bold, non-underlined text in a chosen or default color, and on
 * tap records the click with the Sensors Data tracker before passing the view and the span's
 * stored link value to a listener. The caller builds one span per link and supplies the context,
 * which is needed only to resolve the color.
 */
package com.bokecc.dance.interfacepack;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LinkClickSpan extends ClickableSpan {

    private OnLinkClickListener clickListener;
    private String linkValue;
    private Context context;
    /**
     * A color resource id, not a packed color value. Zero selects the default link color.
     */
    private int textColor = 0;

    public LinkClickSpan(Context context, OnLinkClickListener listener, String linkValue, int textColor) {
        clickListener = listener;
        this.linkValue = linkValue;
        this.context = context;
        this.textColor = textColor;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View widget) {
        // The click is recorded before the listener runs, so it is counted even if the listener
        // leaves the screen.
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        clickListener.onLinkClick(widget, linkValue);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Without a context the paint keeps its current color, but the bold and no-underline
        // styling below still apply.
        if (context != null) {
            if (textColor != 0) {
                ds.setColor(context.getResources().getColor(textColor));// 设置字体颜色
            } else {
                ds.setColor(context.getResources().getColor(R.color.c_2aa9f5));// 设置字体颜色
            }
        }
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
    }

    public interface OnLinkClickListener {

        void onLinkClick(View widget, String link);
    }
}
