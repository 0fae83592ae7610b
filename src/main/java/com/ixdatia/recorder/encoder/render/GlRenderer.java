package com.ixdatia.recorder.encoder.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.ixdatia.recorder.glutils.Geometry;
import com.ixdatia.recorder.glutils.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture of a shared EGL context into an encoder's input surface, on a thread of its
 * own: setEglContext() gives the context, texture and surface, each draw() renders one frame.
 */
public class GlRenderer implements Runnable {
    private static final String TAG = "GlRenderer";

    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute highp vec4 aPosition;\n"
            + "attribute highp vec4 aTextureCoord;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER_2D = ""
            + "precision mediump float;\n"
            + "uniform sampler2D sTexture;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    private final Object sync = new Object();
    private EGLContext sharedContext;
    private boolean isRecordable;
    private Surface surface;
    private int texId = -1;
    private float[] texMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private boolean requestSetEglContext;
    private boolean requestRelease;
    private int requestDraw;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    /** Starts the render thread and waits until it runs. */
    public static GlRenderer create(final String name) {
        final GlRenderer renderer = new GlRenderer();
        synchronized (renderer.sync) {
            new Thread(renderer, name != null && !name.isEmpty() ? name : TAG).start();
            try {
                renderer.sync.wait();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return renderer;
    }

    private GlRenderer() {
        vertexBuffer = ByteBuffer.allocateDirect(Geometry.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(Geometry.VERTEX_COORDS).position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(Geometry.TEXTURE_COORDS).position(0);
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /** The context whose texture texId is drawn into surface; waits until it is set up. */
    public final void setEglContext(final EGLContext sharedContext, final int texId, final Surface surface,
                                    final boolean isRecordable) {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            this.sharedContext = sharedContext;
            this.texId = texId;
            this.surface = surface;
            this.isRecordable = isRecordable;
            requestSetEglContext = true;
            sync.notifyAll();
            try {
                sync.wait();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Draws one frame with the texture matrix (identity when null). */
    public final void draw(final float[] texMatrix) {
        draw(texMatrix, null);
    }

    /** Draws one frame with the texture and model-view-projection matrices (identity when null). */
    public final void draw(final float[] texMatrix, final float[] mvpMatrix) {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            if (texMatrix != null && texMatrix.length >= 16) {
                System.arraycopy(texMatrix, 0, this.texMatrix, 0, 16);
            } else {
                Matrix.setIdentityM(this.texMatrix, 0);
            }
            if (mvpMatrix != null && mvpMatrix.length >= 16) {
                System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
            } else {
                Matrix.setIdentityM(this.mvpMatrix, 0);
            }
            requestDraw++;
            sync.notifyAll();
        }
    }

    public final void release() {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            requestRelease = true;
            sync.notifyAll();
            try {
                sync.wait();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        synchronized (sync) {
            requestSetEglContext = requestRelease = false;
            requestDraw = 0;
            sync.notifyAll();
        }
        boolean localRequestDraw;
        for (; ; ) {
            synchronized (sync) {
                if (requestRelease) {
                    break;
                }
                if (requestSetEglContext) {
                    requestSetEglContext = false;
                    internalPrepare();
                    sync.notifyAll();
                }
                localRequestDraw = requestDraw > 0;
                if (localRequestDraw) {
                    requestDraw--;
                }
            }
            if (localRequestDraw) {
                if (eglSurface != EGL14.EGL_NO_SURFACE && texId >= 0) {
                    drawFrame();
                }
            } else {
                synchronized (sync) {
                    try {
                        if (!requestSetEglContext && !requestRelease && requestDraw <= 0) {
                            sync.wait();
                        }
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            requestRelease = true;
            internalRelease();
            sync.notifyAll();
        }
    }

    private void drawFrame() {
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        synchronized (sync) {
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        }
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glFlush();
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    private void internalPrepare() {
        internalRelease();
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            return;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, isRecordable ? 1 : 0,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            Log.e(TAG, "eglChooseConfig failed");
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0],
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (surface != null) {
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        }
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            Log.e(TAG, "eglCreateWindowSurface failed");
            eglSurface = EGL14.EGL_NO_SURFACE;
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        program = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    private void internalRelease() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (program != 0) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
