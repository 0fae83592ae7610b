package com.ixdatia.recorder.filter;

/**
 * Plays a header video over the recording (in front of the camera frame) once; the listener hears
 * when it has finished or failed.
 */
public class HeaderVideoFilter extends VideoBlendFilter {
    public interface Listener {
        void onComplete(HeaderVideoFilter filter);

        void onFailed(HeaderVideoFilter filter, String info);
    }

    private final int type;
    private Listener listener;

    public HeaderVideoFilter(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.frontVideoPath = path;
    }

    /** 180 turns the video upside down. */
    public void setRotation(int rotation) {
        this.rotated = rotation == 180;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVideoStarted(boolean ok) {
        if (!ok && listener != null) {
            listener.onFailed(this, "can not play header video " + frontVideoPath);
        }
    }

    @Override
    public void onComplete(VideoTexture video) {
        stopped = true;
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    @Override
    public void onError(VideoTexture video, int what, String msg) {
        if (listener != null) {
            listener.onFailed(this, msg);
        }
    }
}
