package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL thread without a view, in the manner of GLSurfaceView: an EGL context on a (pbuffer)
 * surface from the surface factory, a GLSurfaceView.Renderer called on it, events queued onto it,
 * and drawing continuously or on request. setRenderer() starts the thread, stop() ends it and
 * start() starts it again.
 */
public class OffscreenEglHelper {
    private static final String TAG = "OffscreenEglHelper";

    /** Creates and destroys the EGL context. */
    public interface EglContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
    }

    /** Creates and destroys the EGL surface (nativeWindow is null: there is no window). */
    public interface EglSurfaceFactory {
        EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, Object nativeWindow);

        void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
    }

    /** Chooses the EGL config. */
    public interface ConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    private final Context context;
    private final Object lock = new Object();
    private final ArrayList<Runnable> eventQueue = new ArrayList<>();
    private EglContextFactory contextFactory;
    private EglSurfaceFactory surfaceFactory;
    private ConfigChooser configChooser;
    private int clientVersion = 2;
    private final int[] configSizes = {8, 8, 8, 8, 16, 0};
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean requestRender = true;
    private boolean exitRequested;
    private Thread glThread;

    public OffscreenEglHelper(Context context) {
        this.context = context;
    }

    public void setEglContextFactory(EglContextFactory factory) {
        this.contextFactory = factory;
    }

    public void setEglSurfaceFactory(EglSurfaceFactory factory) {
        this.surfaceFactory = factory;
    }

    public void setConfigChooser(ConfigChooser chooser) {
        this.configChooser = chooser;
    }

    /** The GLES version of the context (2 for GLES 2). */
    public void setEglContextClientVersion(int version) {
        this.clientVersion = version;
    }

    public void setClientVersion(int version) {
        setEglContextClientVersion(version);
    }

    public void setVersion(int version) {
        setEglContextClientVersion(version);
    }

    /** Chooses a config with these channel, depth and stencil sizes. */
    public void setConfigSizes(int red, int green, int blue, int alpha, int depth, int stencil) {
        configSizes[0] = red;
        configSizes[1] = green;
        configSizes[2] = blue;
        configSizes[3] = alpha;
        configSizes[4] = depth;
        configSizes[5] = stencil;
        configChooser = null;
    }

    public void setEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
        setConfigSizes(red, green, blue, alpha, depth, stencil);
    }

    /** Sets the renderer and starts the GL thread. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        start();
    }

    /** GLSurfaceView.RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY. */
    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    public void setDrawMode(int renderMode) {
        setRenderMode(renderMode);
    }

    public void requestRender() {
        synchronized (lock) {
            requestRender = true;
            lock.notifyAll();
        }
    }

    public void requestDraw() {
        requestRender();
    }

    /** Runs r on the GL thread, before the next frame. */
    public void queueEvent(Runnable r) {
        synchronized (lock) {
            eventQueue.add(r);
            lock.notifyAll();
        }
    }

    public void runOnGlThread(Runnable r) {
        queueEvent(r);
    }

    /** Starts the GL thread (again) if it is not running. */
    public void start() {
        synchronized (lock) {
            if (glThread != null || renderer == null) {
                return;
            }
            exitRequested = false;
            requestRender = true;
            glThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    guardedRun();
                }
            }, "OffscreenGLThread");
            glThread.start();
        }
    }

    /** Runs the queued events, ends the GL thread and waits for it (unless called on it). */
    public void stop() {
        Thread thread;
        synchronized (lock) {
            thread = glThread;
            exitRequested = true;
            lock.notifyAll();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        if (configChooser != null) {
            return configChooser.chooseConfig(egl, display);
        }
        int[] attribs = {
                EGL10.EGL_RED_SIZE, configSizes[0], EGL10.EGL_GREEN_SIZE, configSizes[1],
                EGL10.EGL_BLUE_SIZE, configSizes[2], EGL10.EGL_ALPHA_SIZE, configSizes[3],
                EGL10.EGL_DEPTH_SIZE, configSizes[4], EGL10.EGL_STENCIL_SIZE, configSizes[5],
                EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }

    private void guardedRun() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        EGLContext eglContext = null;
        EGLSurface surface = null;
        try {
            if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                Log.e(TAG, "eglInitialize failed");
                return;
            }
            EGLConfig config = chooseConfig(egl, display);
            if (config == null) {
                Log.e(TAG, "no EGL config");
                return;
            }
            if (contextFactory != null) {
                eglContext = contextFactory.createContext(egl, display, config);
            } else {
                int[] attribs = {0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, clientVersion, EGL10.EGL_NONE};
                eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
            }
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                Log.e(TAG, "createContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
                eglContext = null;
                return;
            }
            if (surfaceFactory != null) {
                surface = surfaceFactory.createSurface(egl, display, config, null);
            } else {
                surface = egl.eglCreatePbufferSurface(display, config,
                        new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
            }
            if (surface == null || surface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(display, surface, surface, eglContext)) {
                Log.e(TAG, "create or make current surface failed: 0x" + Integer.toHexString(egl.eglGetError()));
                return;
            }
            GL10 gl = (GL10) eglContext.getGL();
            int[] size = new int[1];
            egl.eglQuerySurface(display, surface, EGL10.EGL_WIDTH, size);
            int width = size[0];
            egl.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, size);
            int height = size[0];
            renderer.onSurfaceCreated(gl, config);
            renderer.onSurfaceChanged(gl, width, height);
            loop(egl, display, surface, gl);
        } finally {
            if (display != EGL10.EGL_NO_DISPLAY) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                    if (surfaceFactory != null) {
                        surfaceFactory.destroySurface(egl, display, surface);
                    } else {
                        egl.eglDestroySurface(display, surface);
                    }
                }
                if (eglContext != null) {
                    if (contextFactory != null) {
                        contextFactory.destroyContext(egl, display, eglContext);
                    } else {
                        egl.eglDestroyContext(display, eglContext);
                    }
                }
                egl.eglTerminate(display);
            }
            synchronized (lock) {
                glThread = null;
                lock.notifyAll();
            }
        }
    }

    private void loop(EGL10 egl, EGLDisplay display, EGLSurface surface, GL10 gl) {
        while (true) {
            Runnable event = null;
            boolean draw = false;
            synchronized (lock) {
                if (!eventQueue.isEmpty()) {
                    event = eventQueue.remove(0);
                } else if (exitRequested) {
                    return;
                } else if (requestRender || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                    requestRender = false;
                    draw = true;
                } else {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
            }
            if (event != null) {
                event.run();
                continue;
            }
            if (draw) {
                renderer.onDrawFrame(gl);
                if (!egl.eglSwapBuffers(display, surface) && egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
                    Log.e(TAG, "EGL context lost");
                    return;
                }
            }
        }
    }
}
