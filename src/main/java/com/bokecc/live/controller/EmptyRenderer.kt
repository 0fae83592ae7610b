/*
 * Renderer that does nothing on surface creation or resize and returns each frame's input texture
 * id, so frames pass through unchanged.
 */
package com.bokecc.live.controller

import com.ixdatia.recorder.api.TDIRender
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class EmptyRenderer : TDIRender {
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
    }

    override fun onDrawFrame(gl: GL10?, textureId: Int): Int {
        return textureId
    }
}
