package com.bokecc.basic.utils;

/**
 * A video or preview size in pixels.
 */
public class VideoSize {

    private final int width;
    private final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
