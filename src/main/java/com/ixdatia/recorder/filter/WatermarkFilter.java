package com.ixdatia.recorder.filter;

/**
 * Draws a watermark texture into a rectangle of the frame (fractions of the output from the top
 * left) with the given alpha.
 */
public class WatermarkFilter extends ImageFilterPipeline {
    public WatermarkFilter() {
        setSubScreenRect(0f, 0f, 0f, 0f);
    }

    public void setScreenRect(float x, float y, float w, float h) {
        setSubScreenRect(x, y, w, h);
    }

    public void setFillMode(int fillMode) {
        setSubFillMode(fillMode);
    }

    public void setAlpha(float alpha) {
        setSubScreenAlpha(alpha);
    }
}
