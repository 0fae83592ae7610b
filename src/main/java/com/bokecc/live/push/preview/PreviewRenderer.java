package com.bokecc.live.push.preview;

import com.bokecc.live.push.LivePusher;
import com.ksyun.media.streamer.util.gles.GLRender;

/**
 * Renders the preview on the streamer's GL render for the pusher while rendering is on.
 */
public class PreviewRenderer {
    private final GLRender render;
    private final LivePusher pusher;
    private volatile boolean started;
    private volatile boolean rendering;

    public PreviewRenderer(GLRender render, LivePusher pusher) {
        this.render = render;
        this.pusher = pusher;
    }

    public void start() {
        started = true;
    }

    public void setRendering(boolean isRendering) {
        rendering = isRendering;
    }

    public boolean isRendering() {
        return started && rendering;
    }
}
