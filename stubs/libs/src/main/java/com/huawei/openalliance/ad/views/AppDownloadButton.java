// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The button that downloads an app ad's app; shows its style's normal state. */
public class AppDownloadButton extends Button {
    private AppDownloadButtonStyle style;
    private boolean fixedWidth;

    public AppDownloadButton(Context context) { super(context); }
    public AppDownloadButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAppDownloadButtonStyle(AppDownloadButtonStyle style) {
        this.style = style;
        refreshStatus();
    }

    public AppDownloadButtonStyle getStyle() { return style; }

    public void setFixedWidth(boolean fixedWidth) { this.fixedWidth = fixedWidth; }

    public void refreshStatus() {
        if (style == null) return;
        if (style.getNormalStyle().getBackground() != null) setBackground(style.getNormalStyle().getBackground());
        setTextColor(style.getNormalStyle().getTextColor());
    }
}
