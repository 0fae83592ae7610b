// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.util.gles.GLRender;

/** A filter of texture frames, run on the streamer's GL thread. */
public abstract class ImgTexFilterBase extends ImgFilterBase {
    protected final GLRender mGLRender;
    protected int mMainSinkPinIndex;

    public ImgTexFilterBase(GLRender render) { mGLRender = render; }

    /** Draws the frames (index mMainSinkPinIndex is the main one) into the current framebuffer. */
    protected abstract void onDraw(ImgTexFrame[] frames);

    protected void onRelease() {}

    public void release() { onRelease(); }
}
