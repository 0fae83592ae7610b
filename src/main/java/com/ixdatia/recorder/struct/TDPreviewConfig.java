package com.ixdatia.recorder.struct;

/**
 * Camera preview size and frame rate.
 */
public class TDPreviewConfig {
    private int width;
    private int height;
    private float fps;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getFps() {
        return fps;
    }

    public void setFps(float fps) {
        this.fps = fps;
    }

    @Override
    public String toString() {
        return "TDPreviewConfig{width=" + width + ", height=" + height + ", fps=" + fps + '}';
    }
}
