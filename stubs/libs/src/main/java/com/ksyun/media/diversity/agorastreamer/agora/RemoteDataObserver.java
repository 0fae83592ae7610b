// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.diversity.agorastreamer.agora;

import com.ksyun.media.streamer.framework.ImgBufFrame;
import com.ksyun.media.streamer.framework.SrcPin;

/** Hands the remote co-host's video frames on through videoSrcPin; no remote video arrives here. */
public class RemoteDataObserver {
    public final SrcPin<ImgBufFrame> videoSrcPin = new SrcPin<ImgBufFrame>();
    private boolean enabled;
    private boolean receiving;

    public void enableObserver(boolean enable) { enabled = enable; }
    public void startReceiveRemoteData() { receiving = true; }
    public void stopReceiveRemoteData() { receiving = false; }
    public void resetRemoteUid() {}
    public void release() { videoSrcPin.disconnect(true); }

    public SrcPin<ImgBufFrame> getVideoSrcPin() { return videoSrcPin; }
}
