package com.ixdatia.recorder.entry;

/**
 * A rectangle in float coordinates (a picture frame's place in the album template).
 */
public class TDRectf {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public TDRectf() {
    }

    public TDRectf(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
