/*
 * Renderer hooks that match the create and change calls of GLSurfaceView.Renderer, but onDrawFrame
 * also takes a texture id and returns an int.
 */
package com.ixdatia.recorder.api;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface TDIRender {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    int onDrawFrame(GL10 gl, int yuvFboTextureId);
}
