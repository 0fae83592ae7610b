package com.bokecc.live.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.view.TextureView
import java.util.LinkedList
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * A TextureView that renders with a GLSurfaceView.Renderer on its own GL thread, as GLSurfaceView does: the
 * renderer is called on that thread, queued events run there, and in RENDERMODE_WHEN_DIRTY a frame is drawn
 * only after requestRender(). An EGLContextFactory may supply (and keep) the context.
 */
open class GLTextureView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener {

    interface EGLContextFactory {
        fun createContext(egl: EGL10, display: EGLDisplay, config: EGLConfig): EGLContext
        fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext)
    }

    var debugFlags = 0
    var preserveEGLContextOnPause = false
    var renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        set(value) {
            field = value
            glThread?.requestRender()
        }

    private var clientVersion = 2
    private var contextFactory: EGLContextFactory? = null
    private var renderer: GLSurfaceView.Renderer? = null
    private var glThread: GLThread? = null

    init {
        surfaceTextureListener = this
    }

    fun setEGLContextClientVersion(version: Int) {
        clientVersion = version
    }

    fun setEGLContextFactory(factory: EGLContextFactory) {
        contextFactory = factory
    }

    fun setRenderer(renderer: GLSurfaceView.Renderer) {
        this.renderer = renderer
        if (glThread == null) {
            glThread = GLThread().also { it.start() }
            surfaceTexture?.let { glThread?.surfaceAvailable(it, width, height) }
        }
    }

    fun requestRender() {
        glThread?.requestRender()
    }

    fun queueEvent(event: Runnable) {
        glThread?.queueEvent(event)
    }

    /**
     * Ends the GL thread; the renderer's surface and context are released on it.
     */
    fun onDestroy() {
        glThread?.requestExit()
        glThread = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        glThread?.surfaceAvailable(surface, width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        glThread?.sizeChanged(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        glThread?.surfaceGone()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    private inner class GLThread : Thread("GLTextureView") {
        private val lock = Object()
        private val events = LinkedList<Runnable>()
        private var exit = false
        private var dirty = true
        private var texture: SurfaceTexture? = null
        private var surfaceWidth = 0
        private var surfaceHeight = 0
        private var resized = false
        private var lost = false

        private var egl: EGL10? = null
        private var display: EGLDisplay? = null
        private var config: EGLConfig? = null
        private var eglContext: EGLContext? = null
        private var eglSurface: EGLSurface? = null

        fun surfaceAvailable(st: SurfaceTexture, w: Int, h: Int) = synchronized(lock) {
            texture = st; surfaceWidth = w; surfaceHeight = h; resized = true; dirty = true; lock.notifyAll()
        }

        fun sizeChanged(w: Int, h: Int) = synchronized(lock) {
            surfaceWidth = w; surfaceHeight = h; resized = true; dirty = true; lock.notifyAll()
        }

        fun surfaceGone() = synchronized(lock) {
            texture = null; lost = true; lock.notifyAll()
        }

        fun requestRender() = synchronized(lock) {
            dirty = true; lock.notifyAll()
        }

        fun queueEvent(event: Runnable) = synchronized(lock) {
            events.add(event); lock.notifyAll()
        }

        fun requestExit() = synchronized(lock) {
            exit = true; lock.notifyAll()
        }

        override fun run() {
            try {
                loop()
            } catch (e: InterruptedException) {
            } finally {
                releaseSurface()
                releaseContext()
            }
        }

        private fun loop() {
            while (true) {
                var event: Runnable? = null
                var st: SurfaceTexture? = null
                var w = 0
                var h = 0
                var changed = false
                synchronized(lock) {
                    while (true) {
                        if (exit) return
                        if (events.isNotEmpty()) {
                            event = events.removeFirst()
                            break
                        }
                        if ((texture == null || lost) && eglSurface != null) {
                            lost = false
                            break
                        }
                        if (texture != null && (dirty || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            st = texture; w = surfaceWidth; h = surfaceHeight; changed = resized
                            resized = false; dirty = false; lost = false
                            break
                        }
                        lock.wait()
                    }
                }
                val ev = event
                if (ev != null) {
                    ev.run()
                    continue
                }
                if (st == null) {
                    releaseSurface()
                    if (!preserveEGLContextOnPause) releaseContext()
                    continue
                }
                val gl = makeCurrent(st!!) ?: continue
                if (changed) renderer?.onSurfaceChanged(gl, w, h)
                renderer?.onDrawFrame(gl)
                egl?.eglSwapBuffers(display, eglSurface)
            }
        }

        /**
         * Makes sure a context and a window surface for the texture exist and are current; null if EGL fails.
         */
        private fun makeCurrent(st: SurfaceTexture): GL10? {
            var created = false
            if (eglContext == null) {
                val egl = EGLContext.getEGL() as EGL10
                val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                egl.eglInitialize(display, IntArray(2))
                val configs = arrayOfNulls<EGLConfig>(1)
                val attribs = intArrayOf(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE)
                if (!egl.eglChooseConfig(display, attribs, configs, 1, IntArray(1)) || configs[0] == null) return null
                val config = configs[0]!!
                val ctx = contextFactory?.createContext(egl, display, config)
                        ?: egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, intArrayOf(EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE))
                if (ctx == null || ctx == EGL10.EGL_NO_CONTEXT) return null
                this.egl = egl; this.display = display; this.config = config; eglContext = ctx
                created = true
            }
            if (eglSurface == null) {
                eglSurface = egl!!.eglCreateWindowSurface(display, config, st, null)
                if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                    eglSurface = null
                    return null
                }
                created = true
            }
            if (!egl!!.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) return null
            val gl = eglContext!!.gl as GL10
            if (created) {
                renderer?.onSurfaceCreated(gl, config)
                renderer?.onSurfaceChanged(gl, surfaceWidth, surfaceHeight)
            }
            return gl
        }

        private fun releaseSurface() {
            val egl = egl ?: return
            eglSurface?.let {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
                egl.eglDestroySurface(display, it)
            }
            eglSurface = null
        }

        private fun releaseContext() {
            val egl = egl ?: return
            eglContext?.let {
                val factory = contextFactory
                if (factory != null) factory.destroyContext(egl, display!!, it) else egl.eglDestroyContext(display, it)
            }
            egl.eglTerminate(display)
            eglContext = null
            this.egl = null
        }
    }

    private companion object {
        const val EGL_CONTEXT_CLIENT_VERSION = 0x3098
        const val EGL_OPENGL_ES2_BIT = 4
    }
}
