package com.ixdatia.recorder.filter;

/**
 * Plays a title video over the recording once; the listener hears when it has finished or failed.
 */
public class TitleBlendFilter extends VideoBlendFilter {
    public interface Listener {
        void onComplete(TitleBlendFilter filter);

        void onFailed(TitleBlendFilter filter, String error);
    }

    private final int type;
    private int orientation;
    private Listener listener;

    public TitleBlendFilter(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.frontVideoPath = path;
    }

    /** The device orientation in degrees; 180 turns the video upside down. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        this.rotated = orientation == 180;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVideoStarted(boolean ok) {
        if (!ok && listener != null) {
            listener.onFailed(this, "can not play title video " + frontVideoPath);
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
