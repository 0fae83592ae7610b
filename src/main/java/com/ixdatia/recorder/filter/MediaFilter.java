package com.ixdatia.recorder.filter;

/**
 * Blends a front video through a mask video over the frame (the magic album's template video).
 * With the time difference enabled the videos run on their own clock; disabled, they are rewound
 * to follow the frames drawn.
 */
public class MediaFilter extends VideoBlendFilter {
    private final int type;
    private boolean timeDiffEnabled = true;

    public MediaFilter(int type) {
        this.type = type;
    }

    public void setFrontVideoPath(String path) {
        this.frontVideoPath = path;
    }

    public void setMaskVideoPath(String path) {
        this.maskVideoPath = path;
    }

    public void setLooping(boolean looping) {
        setVideosLooping(looping);
    }

    public void setTimeDiffEnabled(boolean enabled) {
        this.timeDiffEnabled = enabled;
    }

    public boolean isTimeDiffEnabled() {
        return timeDiffEnabled;
    }

    /** Plays the videos again from the start. */
    public void rewind() {
        rewindVideos();
    }
}
