package com.ixdatia.recorder.filter;

import com.ixdatia.recorder.api.TDFilterListener;

/**
 * The dance-title template: a front video blended through a mask video, kept in step with the
 * title's clock through setPresentationTime().
 */
public class VideoMaskFilter extends VideoBlendFilter {
    private TDFilterListener filterListener;

    public VideoMaskFilter() {
    }

    public void setFrontVideoPath(String path) {
        this.frontVideoPath = path;
    }

    public void setMaskVideoPath(String path) {
        this.maskVideoPath = path;
    }

    public void setFilterListener(TDFilterListener listener) {
        this.filterListener = listener;
    }

    /** The time in ms the videos should show now. */
    public void setPresentationTime(long ms) {
        seekVideos(ms);
    }

    public void restartVideo() {
        rewindVideos();
    }

    @Override
    protected void onVideoStarted(boolean ok) {
        if (filterListener == null) {
            return;
        }
        if (ok) {
            filterListener.onInit(this, frontVideoPath);
        } else {
            filterListener.onFailed(this, frontVideoPath);
        }
    }

    @Override
    public void onComplete(VideoTexture video) {
        if (filterListener != null && video.getPath().equals(frontVideoPath)) {
            filterListener.onComplete(this, frontVideoPath);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filterListener != null) {
            filterListener.onDestroy(this, frontVideoPath);
        }
    }
}
