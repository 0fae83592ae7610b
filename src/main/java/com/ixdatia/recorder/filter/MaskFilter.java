package com.ixdatia.recorder.filter;

/**
 * Blends a front video over the frame through a mask video (effect type given at construction).
 */
public class MaskFilter extends VideoBlendFilter {
    private final int type;

    public MaskFilter(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setFrontVideoPath(String path) {
        this.frontVideoPath = path;
    }

    public void setMaskVideoPath(String path) {
        this.maskVideoPath = path;
    }
}
