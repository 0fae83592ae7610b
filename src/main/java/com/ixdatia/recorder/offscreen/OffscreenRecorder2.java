/*
 * Renders frames into an offscreen pbuffer on its own EGL thread and feeds each result to a video
 * encoder that writes an .mp4 file at the given path. Callers set the size, frame count, encoder
 * config and, if wanted, a renderer and listener. start() then builds the filter chain and GL
 * environment, and startEncoding() opens the muxer and begins the loop. Each onDrawFrame takes a
 * texture from the renderer, filters it if enabled, lets the listener replace it, hands it to the
 * encoder, reports progress and requests the next frame until totalFrames is reached. The encoder
 * field is filled and cleared asynchronously through encoderListener, and release() queues GL
 * cleanup before resetting counters.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.encoder.MediaEncoder;
import com.ixdatia.recorder.encoder.MediaMuxerWrapper;
import com.ixdatia.recorder.encoder.VideoEncoder;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.utils.LogUtils;
import com.ixdatia.recorder.utils.SystemUtil;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class OffscreenRecorder2 {

    public OffscreenRecorder2(Context context) {
        this.context = context;
    }

    private String TAG = OffscreenRecorder2.class.getSimpleName();

    /**
     * Texture id most recently attached to the encoder; when onDrawFrame sees a different output
     * id, the encoder is attached again.
     */
    private int lastTextureId = -1;

    /**
     * Set by a successful start() and cleared by release(); startEncoding, stopEncoding and
     * setFilter refuse to run without it.
     */
    private boolean started = false;
    /**
     * Never changed in this class, so the muxer, encoder and encoder-binding branches always run.
     */
    private boolean saveToFile = true;

    private int width;
    private int height;

    private TDIRender renderer;
    /**
     * True between startEncoding and stopEncoding; while false, onDrawFrame draws nothing and
     * requests no further frame, which ends the render loop.
     */
    private boolean capturing = false;
    /**
     * -1 means no input texture; when a TDIRender is set, its return value replaces this id on
     * every frame.
     */
    private int textureId = -1;
    /**
     * Set whenever the encoder must be bound again to the current EGL context and output texture;
     * onDrawFrame consumes it once an encoder is present.
     */
    private boolean contextChanged = false;
    /**
     * Column-major 4x4 matrix passed to the encoder that maps a texture coordinate (x, y) to (x, 1
     * - y), flipping the image vertically; for example y = 0.25 becomes 0.75.
     */
    private final float[] texMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f
    };

    /**
     * Stays false until setFilter succeeds, so the default BaseFilter made in initFilter is not
     * drawn.
     */
    private boolean filterEnabled = false;
    private FilterRenderer filterChain = null;
    private BaseFilter filter = null;

    private Context context;
    private OffscreenEglHelper glHelper;

    private MediaMuxerWrapper muxer;
    private VideoEncoder encoder;
    private TDAVConfig config;
    private String outputPath;

    /**
     * One-element array reused across frames, so the same array can be handed to glDeleteTextures
     * in deleteTextures.
     */
    private int[] outputTexture; // 存储当前渲染到的输出纹理id

    /**
     * Counts frames processed since start(); filtering begins once it reaches startFrame, and
     * capture stops when it reaches totalFrames.
     */
    private int frameCount = 0;
    private int startFrame = 0;
    private int totalFrames = 0;

    private Listener listener;

    /**
     * Validates every setting and reports the first failure through notifyError without changing
     * state; for example totalFrames 100 accepts startFrame 0 through 100. Calls made while
     * already started are ignored. initFilter runs before initOffscreenGl so the GL callbacks find
     * filterChain already set.
     */
    public void start(String outputFilePath) {
        if (started) return;
        if (outputFilePath == null || outputFilePath.isEmpty()) {
            notifyError("output file path is null!");
            return;
        }
        if (totalFrames < 1) {
            notifyError("invalid total frame count=" + totalFrames);
            return;
        }
        if (startFrame < 0 || startFrame > totalFrames) {
            notifyError("invalid start frame index=" + startFrame);
            return;
        }
        if (width < 1 || height < 1) {
            notifyError("invalid render size=(" + width + "," + height + ")");
            return;
        }
        if (config == null) {
            notifyError("encoder config is null!");
            return;
        }
        this.outputPath = outputFilePath;
        frameCount = 0;
        initFilter();
        initOffscreenGl();
        notifyInit();
        started = true;
    }

    /**
     * Only queues work once start() has created glHelper; earlier calls drop the runnable.
     */
    public void runOnGlThread(Runnable runnable) {
        if (glHelper == null) {
            return;
        }
        glHelper.queueEvent(runnable);
    }

    public void setEncoderConfig(TDAVConfig config) {
        this.config = config;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Values below 1 are ignored and the previous count is kept.
     */
    public void setTotalFrames(int frames) {
        if (frames < 1) {
            return;
        }
        this.totalFrames = frames;
    }

    /**
     * Not checked here; start() rejects values outside 0..totalFrames.
     */
    public void setStartFrame(int frameIndex) {
        this.startFrame = frameIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    private static final String[] msaaBlacklist = {"MT6762V/CB"};

    /**
     * Whether to disable MSAA during rendering on this device's CPU
     */
    private boolean isMsaaDisabled() {
        // Matches when a blacklist entry contains the reported CPU name; an empty name is excluded
        // because every string contains it.
        String cpuName = SystemUtil.getCpuName();
        for (String item : msaaBlacklist) {
            if (!cpuName.isEmpty() && item.contains(cpuName)) {
                Log.i(TAG, "isDisableMSAA: true");
                return true;
            }
        }
        return false;
    }

    /**
     * 离屏渲染初始化, 创建 EGL 环境
     */
    private void initOffscreenGl() {
        // A new helper is made on each start(); the pbuffer is fixed at 512x512, while the
        // viewport and filters use the recorder's width and height.
        glHelper = new OffscreenEglHelper(context);
        glHelper.setEglSurfaceFactory(new OffscreenEglHelper.EglSurfaceFactory() {
            @Override
            public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                return egl.eglCreatePbufferSurface(display,
                        config,
                        new int[]{EGL10.EGL_WIDTH, 512,
                                EGL10.EGL_HEIGHT, 512,
                                EGL10.EGL_NONE});
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                egl.eglDestroySurface(display, surface);
            }
        });
        glHelper.setEglContextClientVersion(2);

        // Blacklisted devices get a config chosen by channel and depth sizes only; all others
        // request a 4-sample multisampled ES2 config through the chooser below.
        if (isMsaaDisabled()) {
            glHelper.setConfigSizes(8, 8, 8, 8, 16, 0);
        } else {
            glHelper.setConfigChooser(new OffscreenEglHelper.ConfigChooser() {
                @Override
                public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                    int[] attributes = new int[]{
                            EGL10.EGL_LEVEL, 0,
                            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                            EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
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
                    // Only the first matching config is requested; returning null when none match
                    // leaves the failure to the helper.
                    egl.eglChooseConfig(display, attributes, configs, 1, configCounts);

                    if (configCounts[0] == 0) {
                        Log.e(TAG, "EGL chooseConfig: Error handling");
                        return null;
                    }
                    return configs[0];
                }
            });
        }
        glHelper.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // 初始化GL状态
                OffscreenRecorder2.this.glHelper.setRenderMode(0);
                GLES20.glEnable(GLES20.GL_DITHER);
                GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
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
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The viewport uses the recorder's own size rather than the callback's width and
                // height, which the TDIRender still receives.
                GLES20.glViewport(0, 0, OffscreenRecorder2.this.width, OffscreenRecorder2.this.height);
                if (renderer != null) {
                    renderer.onSurfaceChanged(gl, width, height);
                }
                if (filterChain != null) {
                    filterChain.onSurfaceChanged(OffscreenRecorder2.this.width, OffscreenRecorder2.this.height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Timing is read only in debug builds and is 0 otherwise.
                long frameStartTime = SystemUtil.isApkInDebug(context) ? System.nanoTime() / 1000 : 0;
                if (!capturing) return;
                if (renderer != null) {
                    // The renderer's returned id replaces textureId and becomes this frame's
                    // input.
                    textureId = renderer.onDrawFrame(gl, textureId);
                }
                GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // With no input texture the capture stops and the listener gets an error.
                if (textureId == -1) {
                    if (capturing) {
                        notifyError("no input texture, capture stopped.");
                    }
                    stopEncoding();
                    return;
                }

                int lastId = textureId;
                // Frames before startFrame reach the encoder unfiltered; for example startFrame 10
                // filters from the eleventh frame on, when frameCount is 10.
                if (frameCount >= startFrame && filterChain != null && filterEnabled) {
                    long filterStartTime = SystemUtil.isApkInDebug(context) ? System.nanoTime() / 1000 : 0;
                    lastId = filterChain.drawFrame(lastId, null);
                    if (SystemUtil.isApkInDebug(context)) {
                        float filterCost = (System.nanoTime() / 1000 - filterStartTime) / 1000.0f;
                        LogUtils.d(TAG, "filter time=" + filterCost + "ms");
                    }
                }

                if (listener != null) {
                    // 外部处理待渲染的输出纹理
                    lastId = listener.processTexture(OffscreenRecorder2.this, lastId);
                }

                // Submits the queued GL commands before the encoder renders from the texture.
                GLES20.glFlush();

                // 将滤镜处理后的纹理送到编码器输入
                if (saveToFile) {
                    if (outputTexture == null) {
                        outputTexture = new int[1];
                    }
                    outputTexture[0] = lastId;
                    // The filter or the listener may return a different id than the previous
                    // frame, and that change forces the encoder to be bound again on this frame.
                    if (lastTextureId != outputTexture[0]) {
                        markContextChanged();
                    }
                    // bindEncoder's queued task writes the encoder field. Until onPrepared
                    // delivers the encoder, frames are still counted but not encoded.
                    synchronized (this) {
                        if (encoder != null) {
                            // 将当前 EGL 上下文和输出纹理绑定到编码器
                            if (contextChanged) {
                                lastTextureId = outputTexture[0];
                                encoder.attachEglContext(EGL14.eglGetCurrentContext(), outputTexture[0]);
                                contextChanged = false;
                            }
                            encoder.renderFrame(texMatrix);
                        }
                    }
                }
                // For example totalFrames 100 reports 0.01 after the first frame and 1.0 after the
                // hundredth, when stopEncoding ends the loop.
                frameCount++;
                float progress = ((float) frameCount / totalFrames);
                notifyProgress(progress);
                // Each frame requests the next one, so a single startEncoding drives every frame
                // without outside calls.
                if (frameCount >= totalFrames) {
                    // process all frames completed
                    stopEncoding();
                } else {
                    // continue to next frame
                    requestRender();
                }
                if (SystemUtil.isApkInDebug(context)) {
                    long frameTime = System.nanoTime() / 1000 - frameStartTime;
                    float frameTimeMs = frameTime / 1000.f;
                    LogUtils.d(TAG, "offscreen process one frame time=" + frameTimeMs + "ms");
                }
            }
        });
    }

    /**
     * Start processing and encode offscreen frames to a video.
     */
    public void startEncoding() {
        // Requires start() first; a missing video config returns without notice.
        if (!started) {
            if (listener != null) {
                listener.onError(this, TAG + ": please init first.");
            }
            return;
        }
        if (config == null || config.getVideoConfig() == null) {
            return;
        }
        if (saveToFile) {
            try {
                muxer = new MediaMuxerWrapper(".mp4", outputPath);
                // Frame interval in microseconds derived from the frame rate; 30 fps gives
                // 1,000,000 / 30 = 33333.
                long timeInterval = (long) (1000_000.f / config.getVideoConfig().getFrameRate());
                // The encoder is not stored here. It is given the muxer, and encoderListener later
                // hands it to bindEncoder on the GL thread.
                new VideoEncoder(muxer, encoderListener)
                        .configure(width, height,
                                config.getVideoConfig().getFrameRate(),
                                config.getVideoConfig().getBitRate(),
                                config.getVideoConfig().getBitRateMode())
                        .setRealtime(false)
                        .setFrameInterval(timeInterval);
                muxer.prepare();
                muxer.startRecording();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "startCapture:", e);
                muxer = null;
                notifyError("startCapture: " + e.getMessage());
                return;
            }
        }
        // Makes the first drawn frame bind the encoder to the current context and texture.
        markContextChanged();
        capturing = true;
        requestRender();
    }

    /**
     * Stop processing and encoding offscreen frames.
     */
    public void stopEncoding() {
        if (!started) {
            if (listener != null) {
                listener.onError(this, TAG + ": please init first.");
            }
            return;
        }
        // A repeated call is ignored; encoder teardown and the completion callback then arrive
        // through encoderListener.
        if (!capturing) return;
        capturing = false;
        if (saveToFile) {
            if (muxer != null) {
                muxer.stopRecording();
                muxer = null;
            }
            System.gc();
        }
    }

    public void markContextChanged() {
        Log.d(TAG, "encoder setEglContext()");
        contextChanged = true;
    }

    /**
     * Runs on the GL thread so eglGetCurrentContext returns the offscreen context; passing null
     * clears the encoder field.
     */
    private void bindEncoder(final VideoEncoder encoder) {
        glHelper.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (encoder != null && outputTexture != null) {
                        encoder.attachEglContext(EGL14.eglGetCurrentContext(), outputTexture[0]);
                    }
                    OffscreenRecorder2.this.encoder = encoder;
                }
            }
        });
    }

    /**
     * Builds the default chain around a plain BaseFilter; each start() replaces any previous
     * chain.
     */
    private void initFilter() {
        filter = new BaseFilter();
        filterChain = new FilterRenderer(filter);
    }

    private void requestRender() {
        if (glHelper != null) {
            glHelper.requestRender();
        }
    }

    /**
     * Works only after start(); the new filter replaces the chain's filter and turns on filtering
     * from startFrame on.
     */
    public void setFilter(BaseFilter filter) {
        if (!started) {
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

    /**
     * Must run on the GL thread; it reads textureId and outputTexture when it runs, not when it is
     * queued.
     */
    private void deleteTextures() {
        if (textureId != -1) {
            int[] textures = new int[]{textureId};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        if (outputTexture != null && outputTexture[0] != -1) {
            GLES20.glDeleteTextures(1, outputTexture, 0);
        }
    }

    public void release() {
        if (!started) return;
        if (capturing) {
            stopEncoding();
        }
        // The chain and filter are captured now, so the queued cleanup frees these exact objects
        // even if later calls replace the fields.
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
                deleteTextures();
            }
        });
        // State is reset at once while GL cleanup is still pending on the GL thread;
        // outputTexture, filterChain and glHelper keep their values.
        outputPath = null;
        outputPath = null;
        width = 0;
        height = 0;
        startFrame = 0;
        frameCount = 0;
        totalFrames = 0;
        filterEnabled = false;
        contextChanged = false;
        started = false;
        lastTextureId = -1;
        notifyDestroy();
    }

    /**
     * The encoder reports its lifecycle here: onPrepared binds it for drawing, onStopped unbinds
     * it, and onDestroy signals completion with the output path.
     */
    private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                bindEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                bindEncoder(null);
            }
        }

        @Override
        public void onDestroy(MediaEncoder encoder) {
            if (encoder != null && encoder instanceof VideoEncoder) {
                notifyComplete();
            }
        }
    };

    private void notifyInit() {
        if (listener != null) {
            listener.onInit(this, TAG + ":init success.");
        }
    }

    private void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgress(this, progress, TAG + ":progress " + frameCount + "/" + totalFrames);
        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete(this, TAG + ":complete path=" + outputPath);
        }
    }

    private void notifyDestroy() {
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

    /**
     * processTexture runs on the GL thread for each drawn frame, and the id it returns is what
     * gets encoded; onProgress carries frameCount / totalFrames.
     */
    public interface Listener {
        int processTexture(OffscreenRecorder2 recorder, int textureId);

        void onProgress(OffscreenRecorder2 recorder, float progress, String message);

        void onInit(OffscreenRecorder2 recorder, String message);

        void onComplete(OffscreenRecorder2 recorder, String message);

        void onError(OffscreenRecorder2 recorder, String message);

        void onDestroy(OffscreenRecorder2 recorder, String message);
    }
}
