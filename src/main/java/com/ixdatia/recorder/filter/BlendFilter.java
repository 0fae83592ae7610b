package com.ixdatia.recorder.filter;

/**
 * Blends an effect video over the camera frame: by its own alpha, or (alpha blend on) by its
 * brightness, so black parts stay transparent. The blend mode picks the effect; foreground puts
 * the video in front (the default).
 */
public class BlendFilter extends VideoBlendFilter {
    private final int blendMode;
    private boolean alphaBlend;
    private boolean foreground = true;
    private boolean addVideo;

    public BlendFilter(int blendMode) {
        this.blendMode = blendMode;
    }

    public BlendFilter(int blendMode, boolean looping) {
        this.blendMode = blendMode;
        this.looping = looping;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setPath(String path) {
        this.frontVideoPath = path;
        this.maskVideoPath = alphaBlend ? path : null;
    }

    public void setAlphaBlend(boolean alphaBlend) {
        this.alphaBlend = alphaBlend;
        // With alpha blend the video is its own mask.
        this.maskVideoPath = alphaBlend ? frontVideoPath : null;
    }

    public void setLoop(boolean loop) {
        setVideosLooping(loop);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setAddVideo(boolean addVideo) {
        this.addVideo = addVideo;
    }
}
