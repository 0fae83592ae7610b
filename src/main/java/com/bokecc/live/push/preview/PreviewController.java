/*
 * Couples a LivePusher with a PreviewRenderer built on the same GL renderer and drives both
 * together. Starting starts the pusher before the renderer; stopping turns rendering off before
 * stopping the pusher.
 */
package com.bokecc.live.push.preview;

import com.bokecc.live.push.LivePusher;
import com.ksyun.media.streamer.util.gles.GLRender;

public class PreviewController {
    private LivePusher pusher;
    private PreviewRenderer renderer;
    public PreviewController(GLRender render,LivePusher pusher){
        this.pusher = pusher;
        renderer = new PreviewRenderer(render, pusher);
    }

    public void start() {
        pusher.start();
        renderer.start();
    }

    public PreviewRenderer getRenderer(){
        return this.renderer;
    }

    /**
     * Rendering is switched on before the pusher opens the given filter, name and index; the
     * result comes from pusher.open.
     */
    public int startRendering(String filter, String name, int index){
        setRendering(true);
        return pusher.open(filter, name, index);
    }

    public void stop(){
        setRendering(false);
        pusher.stop();
    }

    public void setRendering(boolean isRendering){
        renderer.setRendering(isRendering);
    }

}
