/*
 * Satisfies the renderer's EGL context listener, ignoring each context it is handed.
 */
package com.bokecc.live.rtc

import com.bokecc.live.rtc.render.CustomizedRenderer
import javax.microedition.khronos.egl.EGLContext

class EglContextReceiver : CustomizedRenderer.EglContextListener {
    override fun onEglContextReady(context: EGLContext) {}
}
