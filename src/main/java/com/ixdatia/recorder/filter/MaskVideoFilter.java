package com.ixdatia.recorder.filter;

import com.ixdatia.recorder.api.TDFilterListener;

/**
 * The small-video effect: a front video blended through a mask video over the frame. The filter
 * listener hears onInit when the videos start (onFailed when they cannot), onComplete when the
 * front video ends (unless looping) and onDestroy. A disabled or stopped filter passes the frame
 * through.
 */
public class MaskVideoFilter extends VideoBlendFilter {
    private final int effectType;
    private boolean enabled = true;
    private boolean previewMode = true;
    private float frameRate;
    private TDFilterListener filterListener;
    private boolean stoppedByDisable;

    public MaskVideoFilter(int effectType) {
        this.effectType = effectType;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setFrontVideoPath(String path) {
        this.frontVideoPath = path;
    }

    public void setMaskVideoPath(String path) {
        this.maskVideoPath = path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoopPlayBack(boolean loop) {
        setVideosLooping(loop);
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    /** Preview plays in real time; offscreen (false) the same, the encoder pacing the frames. */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        stoppedByDisable = false;
    }

    public void setFilterListener(TDFilterListener listener) {
        this.filterListener = listener;
    }

    @Override
    public void onPreDraw() {
        if (!enabled) {
            if (!stopped) {
                stopped = true;
                stoppedByDisable = true;
            }
        } else if (stoppedByDisable) {
            stopped = false;
            stoppedByDisable = false;
        }
        super.onPreDraw();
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
    public void onError(VideoTexture video, int what, String msg) {
        if (filterListener != null) {
            filterListener.onFailed(this, msg);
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
