// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.filter.imgtex;

/** Base of the image filters. */
public abstract class ImgFilterBase {
    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errorCode);
    }

    protected OnErrorListener mErrorListener;

    public void setOnErrorListener(OnErrorListener listener) { mErrorListener = listener; }
}
