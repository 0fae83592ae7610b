package com.bokecc.dance.media.tinyvideo.player;

/**
 * The size a player reports for its video: width and height in pixels and the sample aspect ratio
 * as numerator and denominator (sent with event code 0 of SinglePlayer's event stream).
 */
public class VideoSizeInfo {
    private final int width;
    private final int height;
    private final int sarNum;
    private final int sarDen;

    public VideoSizeInfo(int width, int height, int sarNum, int sarDen) {
        this.width = width;
        this.height = height;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSarNum() {
        return sarNum;
    }

    public int getSarDen() {
        return sarDen;
    }
}
