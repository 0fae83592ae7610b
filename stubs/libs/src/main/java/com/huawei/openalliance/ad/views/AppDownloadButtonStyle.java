// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** How an AppDownloadButton looks in its normal, downloading and installing states. */
public class AppDownloadButtonStyle {
    private final Style normalStyle = new Style();
    private final Style processingStyle = new Style();
    private final Style installingStyle = new Style();

    public AppDownloadButtonStyle(Context context) {}

    public Style getNormalStyle() { return normalStyle; }
    public Style getProcessingStyle() { return processingStyle; }
    public Style getInstallingStyle() { return installingStyle; }

    public static class Style {
        private Drawable background;
        private int textColor = Color.BLACK;

        public Drawable getBackground() { return background; }
        public void setBackground(Drawable background) { this.background = background; }
        public int getTextColor() { return textColor; }
        public void setTextColor(int textColor) { this.textColor = textColor; }
    }
}
