/*
 * Draws processed frames onto a GLSurfaceView instead of encoding them. start() checks the view
 * and size, builds a filter chain and installs a renderer on the view. startRecording() turns
 * drawing on, and each onDrawFrame takes a texture from the TDIRender, filters it, lets the
 * listener replace it, then draws it with a GlRenderer into a 9:16 band at the top of the surface
 * and requests the next frame. pause() and resume() forward to the view and free or recreate the
 * output renderer; release() queues GL cleanup and resets counters.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.effect.GlRenderer;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.utils.LogUtils;
import com.ixdatia.recorder.utils.SystemUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRecorder {

    /**
     * The output renderer is created here with a 9:16 target, so it exists before any surface
     * callback.
     */
    public SurfaceRecorder(Context context) {
        this.context = context;
        outputRenderer = new GlRenderer();
        outputRenderer.setTargetSize(9, 16);
        outputRenderer.setContext(context);
    }

    private String TAG = SurfaceRecorder.class.getSimpleName();

    /**
     * Set by a successful start(); startRecording, stopRecording, setFilter and release all
     * require it.
     */
    private boolean initialized = false;

    private int width;
    private int height;

    /**
     * Output band computed in onSurfaceChanged: viewportY holds the band's height, and the other
     * two hold the surface size.
     */
    private int viewportY, viewportWidth, viewportHeight;

    private TDIRender renderer;
    /**
     * While false, onDrawFrame returns before drawing and without requesting another frame.
     */
    private boolean recording = false;
    private int textureId = -1;

    private boolean filterEnabled = false;
    private FilterRenderer filterChain = null;
    private BaseFilter filter = null;

    private Context context;

    private GlRenderer outputRenderer;

    private GLSurfaceView surfaceView;

    // The surface view whose GL renderer has already been set up by this recorder.
    private GLSurfaceView glSetupView;

    /**
     * No method here sets startFrame above 0, so filtering applies from the first frame once it is
     * enabled.
     */
    private int frameIndex = 0;
    private int startFrame = 0;
    private int totalFrames = 0;

    private Listener listener;

    /**
     * Requires setSurfaceView and setSize first; totalFrames is not checked here, so progress
     * values depend on setTotalFrames having been called.
     */
    public void start() {
        if (initialized) return;
        if (surfaceView == null) {
            notifyError("init failed, please set surfaceview first!");
            return;
        }
        if (width < 1 || height < 1) {
            notifyError("init failed, renderSize=(" + width + "," + height + ")");
            return;
        }
        frameIndex = 0;
        initFilter();
        initGl();
        if (listener != null) {
            listener.onInit(this, TAG + ":init success.");
        }
        initialized = true;
    }

    /**
     * Recreates the output renderer if pause() dropped it; its GL setup happens in
     * onSurfaceChanged.
     */
    public void resume() {
        if (outputRenderer == null) {
            outputRenderer = new GlRenderer();
            outputRenderer.setTargetSize(9, 16);
            outputRenderer.setContext(context);
        }
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    public void pause() {
        if (surfaceView != null) {
            // The filter and output renderer are freed on the view's GL thread before onPause;
            // setting outputRenderer to null here is what resume() checks for.
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filter != null) {
                        filter.destroy();
                    }
                    if (outputRenderer != null) {
                        outputRenderer.release();
                        outputRenderer = null;
                    }
                }
            });
            surfaceView.onPause();
        }
    }

    public void runOnGlThread(Runnable runnable) {
        if (surfaceView == null) {
            return;
        }
        surfaceView.queueEvent(runnable);
    }

    public void setInputTexture(int textureId) {
        this.textureId = textureId;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTotalFrames(int frames) {
        if (frames < 1) {
            return;
        }
        this.totalFrames = frames;
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Accepts only 0..totalFrames; while totalFrames is still 0, only 0 is accepted.
     */
    public void setFrameIndex(int frameIndex) {
        if (frameIndex < 0 || frameIndex > totalFrames) return;
        this.frameIndex = frameIndex;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    private void initGl() {
        if (surfaceView == null) return;
        // GLSurfaceView accepts setRenderer only once per view, so a repeated start() on the same
        // view only prepares the new filter chain on its GL thread.
        if (surfaceView == glSetupView) {
            // The renderer is already attached to this view; only the new filter chain needs GL setup.
            final FilterRenderer chain = filterChain;
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    chain.onSurfaceCreated();
                    chain.onSurfaceChanged(width, height);
                }
            });
            return;
        }
        // Requests a window-surface ES2 config with 4-sample MSAA and returns null when the device
        // has no match.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                int[] val = new int[1];
                GLES30.glGetIntegerv(GLES30.GL_MAX_SAMPLES, val, 0);
                int[] attributes = new int[]{
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_SAMPLE_BUFFERS, 1,
                        EGL10.EGL_SAMPLES, 4,
                        EGL10.EGL_NONE
                };
                EGLConfig[] configs = new EGLConfig[1];
                int[] configCounts = new int[1];
                egl.eglChooseConfig(display, attributes, configs, 1, configCounts);

                if (configCounts[0] == 0) {
                    return null;
                }
                return configs[0];
            }
        });

        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // From here on, frames are drawn only when requestRender is called.
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                // 初始化GL状态
                GLES20.glEnable(GLES20.GL_DITHER);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);

                if (renderer != null) {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (filterChain != null) {
                    filterChain.onSurfaceCreated();
                }

                int[] val = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, val, 0);
                Log.d(TAG, "zh_debug, GL_MAX_TEXTURE_SIZE=" + val[0]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    val = new int[1];
                    GLES30.glGetIntegerv(GLES30.GL_MAX_SAMPLES, val, 0);
                    Log.d(TAG, "zh_debug, GL_MAX_SAMPLES=" + val[0]);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The viewport uses the recorder's size, while the surface's own width and height
                // set the output band below.
                GLES20.glViewport(0, 0, SurfaceRecorder.this.width, SurfaceRecorder.this.height);
                if (renderer != null) {
                    renderer.onSurfaceChanged(gl, width, height);
                }
                // Sets up the output renderer again on every surface change, which also covers the
                // object recreated by resume().
                outputRenderer.init();
                outputRenderer.updateLayout(SurfaceRecorder.this.width, SurfaceRecorder.this.height);
                outputRenderer.setMainSizeDouble(outputRenderer.getOutputWidth(), outputRenderer.getOutputHeight());
                outputRenderer.updateRotatedTexCoords(0, false);
                // 按目标宽高比计算可见区域高度
                int actVisibleHeight = (int) ((width / (float) outputRenderer.getTargetWidth()) * outputRenderer.getTargetHeight());
                viewportY = actVisibleHeight;
                viewportWidth = width;
                viewportHeight = height;

                if (filterChain != null) {
                    filterChain.onSurfaceChanged(SurfaceRecorder.this.width, SurfaceRecorder.this.height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                long frameStartTime = SystemUtil.isApkInDebug(context) ? System.nanoTime() / 1000 : 0;
                if (!recording) return;
                // The loop does not stop at totalFrames: every frame drawn while frameIndex is
                // past totalFrames sends onComplete again, and only stopRecording halts drawing.
                if (frameIndex > totalFrames && listener != null) {
                    listener.onComplete(SurfaceRecorder.this, TAG + ":video process complete!");
                }

                if (renderer != null) {
                    textureId = renderer.onDrawFrame(gl, textureId);
                }

                GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                onFrameDone();

                // Without an input texture the frame ends here without requesting another, so
                // drawing waits until requestRender is called again.
                if (textureId == -1) return;
                int lastId = textureId;
                if (frameIndex >= startFrame && filterChain != null && filterEnabled) {
                    long filterStartTime = SystemUtil.isApkInDebug(context) ? System.nanoTime() / 1000 : 0;
                    // Hands the current filter field to the chain on each filtered frame before
                    // drawing.
                    filterChain.swapFilter(filter, false);
                    lastId = filterChain.drawFrame(lastId, null);
                    if (SystemUtil.isApkInDebug(context)) {
                        float filterCost = (System.nanoTime() / 1000 - filterStartTime) / 1000.0f;
                        LogUtils.d(TAG, "filter time=" + filterCost + "ms");
                    }
                }

                int last = lastId;
                if (listener != null) {
                    // 外部处理待渲染的输出纹理
                    last = listener.processTexture(SurfaceRecorder.this, lastId);
                }

                // Blocks until all earlier GL work, including filter passes and listener work, has
                // finished before the output draw.
                GLES20.glFinish();

                // Limits the output draw to the band computed in onSurfaceChanged.
                GLES20.glViewport(0, viewportHeight - viewportY, viewportWidth, viewportY);

                outputRenderer.drawTexture(last);

                frameIndex++;
                if (listener != null) {
                    float progress = ((float) frameIndex / totalFrames);
                    listener.onProgress(SurfaceRecorder.this, progress, TAG + ":progress " + frameIndex + "/" + totalFrames);
                }

                // Each drawn frame requests the next, so drawing continues until recording turns
                // false or no input texture is available.
                requestRender();

                if (SystemUtil.isApkInDebug(context)) {
                    long frameTime = System.nanoTime() / 1000 - frameStartTime;
                    float frameTimeMs = frameTime / 1000.f;
                    LogUtils.d(TAG, "screen process one frame time=" + frameTimeMs + "ms");
                }
            }
        });
        // Recorded only after setRenderer, so a later start() on this view takes the short path
        // above.
        glSetupView = surfaceView;
    }

    /**
     * Start processing frames.
     */
    public void startRecording() {
        if (!initialized) {
            if (listener != null) {
                listener.onError(this, TAG + ": please init first.");
            }
            return;
        }
        recording = true;
        requestRender();
    }

    /**
     * Stop processing frames.
     */
    public void stopRecording() {
        if (!initialized) {
            if (listener != null) {
                listener.onError(this, TAG + ": please init first.");
            }
            return;
        }
        // Only clears the flag; the next onDrawFrame returns early and requests no further frame.
        if (!recording) return;
        recording = false;
    }

    private void initFilter() {
        filter = new BaseFilter();
        filterChain = new FilterRenderer(filter);
    }

    private void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * Works only after start(); the filter is also passed to the chain again through swapFilter on
     * each filtered frame.
     */
    public void setFilter(BaseFilter filter) {
        if (!initialized) {
            if (listener != null) {
                listener.onError(this, TAG + ": please init first.");
            }
            return;
        }
        if (filterChain == null) {
            filterEnabled = false;
            return;
        }
        this.filter = filter;
        filterChain.setFilter(this.filter);
        filterEnabled = true;
    }

    private void deleteTexture() {
        if (textureId != -1) {
            int[] textures = new int[]{textureId};
            GLES20.glDeleteTextures(1, textures, 0);
        }
    }

    /**
     * Captures the chain and filter for the queued GL cleanup and resets state at once.
     * surfaceView, glSetupView and outputRenderer are kept, so a later start() on the same view
     * reuses the installed renderer.
     */
    public void release() {
        if (!initialized) return;
        if (recording) {
            stopRecording();
        }
        final FilterRenderer releasedChain = filterChain;
        final BaseFilter releasedFilter = filter;
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (releasedChain != null) {
                    releasedChain.releaseTexture();
                }
                if (releasedFilter != null) {
                    releasedFilter.destroy();
                }
                deleteTexture();
            }
        });
        width = 0;
        height = 0;
        startFrame = 0;
        frameIndex = 0;
        totalFrames = 0;
        filterEnabled = false;
        initialized = false;

        if (listener != null) {
            listener.onDestroy(this, TAG + ": destroy success.");
        }
    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onError(this, TAG + ":" + message);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRenderer(TDIRender renderer) {
        this.renderer = renderer;
    }

    private void onFrameDone() {
    }

    /**
     * processTexture and onProgress are called on the view's GL thread while drawing, and the id
     * processTexture returns is what reaches the screen.
     */
    public interface Listener {
        int processTexture(SurfaceRecorder recorder, int textureId);

        void onProgress(SurfaceRecorder recorder, float progress, String message);

        void onInit(SurfaceRecorder recorder, String message);

        void onComplete(SurfaceRecorder recorder, String message);

        void onError(SurfaceRecorder recorder, String message);

        void onDestroy(SurfaceRecorder recorder, String message);
    }
}
