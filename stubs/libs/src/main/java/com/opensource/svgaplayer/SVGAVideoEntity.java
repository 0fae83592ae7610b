// Stand-in for SVGAPlayer, which no registry serves: the view and callbacks work, but the SVGA file format is not
// decoded here, so parsing ends in onError and no animation is shown.
package com.opensource.svgaplayer;

/** A parsed animation: its size, frame rate and frame count. */
public class SVGAVideoEntity {
    private final SVGARect videoSize;
    private final int fps;
    private final int frames;

    public SVGAVideoEntity(SVGARect videoSize, int fps, int frames) {
        this.videoSize = videoSize;
        this.fps = fps;
        this.frames = frames;
    }

    public SVGARect getVideoSize() { return videoSize; }
    public int getFPS() { return fps; }
    public int getFrames() { return frames; }
}
