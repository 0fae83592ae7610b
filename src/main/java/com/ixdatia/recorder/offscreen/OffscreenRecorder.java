/*
 * Renders a video file, a still image or caller-supplied textures frame by frame in an offscreen
 * EGL pbuffer context, optionally through a caller renderer and a filter chain, then encodes the
 * result to MP4 or hands the pixels to a save handler. The caller runs init, then setConfig for
 * video, then startCapture. Each onDrawFrame on the GL thread draws one frame, reports progress
 * and requests the next until totalFrames is reached, and then calls stopCapture. The video
 * encoder reaches the GL thread through encoder listener callbacks, and its onDestroy callback
 * copies the intermediate video, or remuxes it with the input's audio, into outputPath. Fields are
 * shared between the caller's thread and the GL thread, so release snapshots GL objects before
 * resetting them.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.decoder.TDDecoder;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.encoder.MediaEncoder;
import com.ixdatia.recorder.encoder.MediaMuxerWrapper;
import com.ixdatia.recorder.encoder.VideoEncoder;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAVFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.exception.TDRunTimeException;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.utils.FileUtils;
import com.ixdatia.recorder.utils.LogUtils;
import com.ixdatia.recorder.utils.SaveFrameHandler;
import com.ixdatia.recorder.utils.SystemUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class OffscreenRecorder {

    private String TAG = OffscreenRecorder.class.getSimpleName();
    private Context context;
    private int width;
    private int height;
    /**
     * Texture id last attached to the encoder. When the output texture id differs from it,
     * onDrawFrame attaches the encoder again. release resets it to -1.
     */
    private int lastTexture = -1;
    private int mediaType = -1; // 1: 视频, 0: 图片
    private boolean initialized = false;
    private boolean encodeEnabled = true;
    /**
     * When true, the caller supplies frames through setInputTexture and updateFrame does nothing.
     * When false, frames come from the decoder or the loaded bitmap.
     */
    private boolean captureMode;
    /**
     * Set by startCapture and cleared by stopCapture. onDrawFrame draws nothing while it is false.
     */
    private boolean capturing = false;
    /**
     * -1 means no texture. If it is still -1 after updateFrame, onDrawFrame stops capture with an
     * error.
     */
    private int inputTexture = -1;
    /**
     * One-element holder for the texture sent to the encoder, created lazily on the first encoded
     * frame.
     */
    private int[] textureIds;
    /**
     * Raised by setEglContext2 and consumed on the GL thread, where the encoder is attached to the
     * current context and texture.
     */
    private boolean pendingEglContext = false;
    /**
     * Column-major matrix passed to renderFrame. As a transform it maps y to 1 - y, a vertical
     * flip: for example, y = 0.25 becomes 0.75.
     */
    private final float[] transformMatrix = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, -1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 1.0f,
    };
    private boolean filterEnabled = false;
    private FilterRenderer filterProcessor = null;
    private BaseFilter filterChain = null;
    private TDDecoder decoder = null;
    /**
     * currentFrame counts the frames drawn in the current run, and totalFrames ends the run once
     * it is reached. startFrame is the first frame index that gets filtered and is only ever 0 in
     * this class.
     */
    private int currentFrame = 0;
    private int startFrame = 0;
    private int totalFrames = 0;
    /**
     * Frames per second, used by startCapture to derive the encoder's frame interval.
     */
    private float frameRate = 0.0f;
    /**
     * audioPath is the init input path. It is the audio source for remuxing and, outside capture
     * mode, also the video or image source. videoPath is the intermediate MP4 the encoder writes,
     * and outputPath is the final file.
     */
    private String audioPath;
    private String videoPath;
    private String outputPath;
    private TDAVFrame frame;
    private Bitmap bitmap;
    /**
     * RGBA pixels for image mode at 4 bytes per pixel, handed to the filter and then to the save
     * handler.
     */
    private ByteBuffer imageBuffer;
    private OffscreenEglHelper offscreenRender; // 通过GLThread处理帧数据的离屏渲染
    private TDAVConfig avConfig; // 录制编码配置
    private TDIRender renderer; // 外部提供的OpenGL渲染器
    private TDAVEditorNative editor; // 合成音视频
    private MediaMuxerWrapper muxer; // 音视频合成
    private VideoEncoder videoEncoder; // 视频编码
    private OffscreenListener listener;
    private SaveFrameHandler saveFrameHandler;

    /**
     * onProgress and onFrameProcessed are called from onDrawFrame on the GL thread.
     * onFrameProcessed returns the texture that is then encoded, so an implementation can return a
     * different texture id.
     */
    public interface OffscreenListener {
        void onInitialized(OffscreenRecorder obj, String message);
        void onProgress(OffscreenRecorder obj, float progress, String message);
        int onFrameProcessed(OffscreenRecorder obj, int texture);
        void onError(OffscreenRecorder obj, String errorMessage);
        void onComplete(OffscreenRecorder obj, String message);
        void onDestroyed(OffscreenRecorder obj, String message);
    }

    /**
     * The native editor is used only in the encoder onDestroy callback, to remux the video with
     * audio.
     */
    public OffscreenRecorder(Context context) {
        this.context = context;
        this.editor = new TDAVEditorNative();
    }

    /**
     * Type 1 is video and 0 is an image; any other value reports onError and throws. A second call
     * before release is ignored. Set the listener before init to receive its errors and
     * onInitialized. In capture mode the video path is a fresh MP4 from FileUtils and an image run
     * has one frame. Otherwise the video is decoded, or the image loaded, from inputPath.
     */
    public void init(int type, String inputPath, String outputPath, boolean captureMode) {
        if (initialized) {
            return;
        }

        this.mediaType = type;
        this.audioPath = inputPath;
        this.outputPath = outputPath;
        this.captureMode = captureMode;

        if (captureMode) {
            if (this.mediaType == 1) {
                this.videoPath = FileUtils.createMp4FileInBox();
            } else if (this.mediaType == 0) {
                this.totalFrames = 1;
            } else {
                if (listener != null) {
                    listener.onError(this, TAG+":init failed, not support media type="+type);
                }
                throw new TDRunTimeException(TAG+":init failed, not support media type="+type);
            }

        } else {
            if (this.mediaType == 1) {
                // Decoding fills width, height, totalFrames and frameRate, and the intermediate
                // video is placed beside the input.
                prepareVideoSource(inputPath);
                this.videoPath = makeVideoPath(inputPath);

            } else if (this.mediaType == 0) {
                // Image size always comes from the bitmap, overriding setSize. A 1920x1080 image
                // gives a buffer of 1920*1080*4 = 8,294,400 bytes.
                this.bitmap = FileUtils.loadImageByPath(inputPath);
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
                this.imageBuffer = ByteBuffer.allocate(width * height * 4);
                ((Buffer) imageBuffer).position(0);
                this.totalFrames = 1;

            } else {
                if (listener != null) {
                    listener.onError(this, TAG+":init failed, not support media type="+type);
                }
                throw new TDRunTimeException(TAG+":init failed, not support media type="+type);
            }
        }

        // initFilter runs before setupOffscreenRender, so the filter renderer already exists when
        // the surface callbacks check it.
        currentFrame = 0;
        initFilter();
        setupOffscreenRender();

        if (listener != null) {
            listener.onInitialized(this, TAG+":init success.");
        }

        initialized = true;
    }

    /**
     * Opens the input with a decoder whose only active callback forwards failures to onError. If
     * media info is unavailable the fields stay unchanged, so totalFrames can remain 0. Width and
     * height set through setSize take precedence when they are at least 1.
     */
    private void prepareVideoSource(String path) {
        decoder = new TDDecoder();
        decoder.setTDDecoderListener(new TDDecoder.OnTDDecoderListener() {
            @Override
            public void onInit(TDDecoder obj, String msg) {}

            @Override
            public void onSeekVideoFrame(TDDecoder obj, int frameIndex, String msg) {}

            @Override
            public void onDecodeComplete(TDDecoder obj, String msg) {}

            @Override
            public void onDecodeSuccess(TDDecoder obj, TDAVFrame tdAVFrame, String msg) {}

            @Override
            public void onDestroy(TDDecoder obj, String msg) {}

            @Override
            public void onFailed(TDDecoder obj, String msg) {
                if (listener != null) {
                    listener.onError(OffscreenRecorder.this, msg);
                }
            }
        });

        decoder.init(path, false);

        TDMediaInfo mediaInfo = decoder.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }

        if (this.width < 1) {
            this.width = mediaInfo.vWidth;
        }
        if (this.height < 1) {
            this.height = mediaInfo.vHeight;
        }
        this.totalFrames = mediaInfo.vTotalFrames;
        this.currentFrame = 0;
        this.frameRate = mediaInfo.vFrameRate;
    }

    public void setConfig(TDAVConfig config) {
        this.avConfig = config;
    }

    /**
     * Used only in capture mode, where this texture is fed to the renderer and filter on each
     * frame.
     */
    public void setInputTexture(int texture) {
        if (!this.captureMode) {
            return;
        }

        this.inputTexture = texture;
    }

    /**
     * Outside capture mode these values matter for video only when set before init. Image mode
     * replaces them with the bitmap size.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Ignored outside capture mode, where the decoder or the image decides the count, and ignored
     * for values below 1.
     */
    public void setTotalFrames(int total) {
        if (!this.captureMode) {
            return;
        }

        if (total < 1) {
            return;
        }

        this.totalFrames = total;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    public void setFrameRate(float rate) {
        this.frameRate = rate;
    }

    public int getCurrentFrame() {
        return this.currentFrame;
    }

    /**
     * Builds the offscreen EGL helper: a GLES 2 context with RGBA8888, 16-bit depth and no
     * stencil, drawing to a pbuffer. Its renderer's onDrawFrame carries the whole per-frame
     * pipeline.
     */
    private void setupOffscreenRender() {
        offscreenRender = new OffscreenEglHelper(context);
        offscreenRender.setEglSurfaceFactory(new OffscreenEglHelper.EglSurfaceFactory() {
            @Override
            public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, Object nativeWindow) {
                // The pbuffer is always 512x512 regardless of the media size. The viewport and
                // filter use width and height instead.
                int surfaceAttribs[] = {
                    EGL10.EGL_WIDTH, 512,
                    EGL10.EGL_HEIGHT, 512,
                    EGL10.EGL_NONE
                };
                EGLSurface eglSurface = egl.eglCreatePbufferSurface(
                    display, eglConfig, surfaceAttribs);
                return eglSurface;
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                egl.eglDestroySurface(display, surface);
            }
        });

        offscreenRender.setVersion(2);
        offscreenRender.setEglConfig(8, 8, 8, 8, 16, 0);
        offscreenRender.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                // Render-when-dirty means a frame is drawn only on requestRender, so the loop
                // advances one frame per request from startCapture or from onDrawFrame itself.
                offscreenRender.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                GLES20.glEnable(GLES20.GL_DITHER);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);

                if (renderer != null) {
                    renderer.onSurfaceCreated(gl10, eglConfig);
                }

                if (filterProcessor != null) {
                    filterProcessor.onSurfaceCreated();
                }

                final int[] mTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, mTextureSize, 0);
                Log.d(TAG,"zh_debug, GL_MAX_TEXTURE_SIZE="+mTextureSize[0]);
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int w, int h) {
                // Uses the media width and height rather than the surface size w and h. Only the
                // external renderer receives w and h.
                GLES20.glViewport(0, 0, width, height);

                if (renderer != null) {
                    renderer.onSurfaceChanged(gl10, w, h);
                }

                if (filterProcessor != null) {
                    filterProcessor.onSurfaceChanged(width, height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl10) {
                // Timing is measured in microseconds and logged in milliseconds, and only in debug
                // builds.
                long start = 0;
                boolean debug = SystemUtil.isApkInDebug(context);
                if (debug) {
                    start = System.nanoTime() / 1000;
                }

                // Draw requests that arrive before startCapture or after stopCapture draw nothing.
                if (!capturing) {
                    return;
                }

                // The external renderer receives the current input texture, and the id it returns
                // replaces it, so in capture mode it can supply the frame itself.
                if (renderer != null) {
                    inputTexture = renderer.onDrawFrame(gl10, inputTexture);
                }

                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // Outside capture mode this decodes the next video frame, or loads the image
                // texture, into inputTexture.
                updateFrame();

                if (inputTexture == -1) {
                    if (capturing && listener != null) {
                        listener.onError(OffscreenRecorder.this, TAG+": no input texture, capture stopped.");
                    }
                    stopCapture();
                    return;
                }

                int texture = inputTexture;
                // startFrame is 0 here, so the filter runs on every frame once setFilterChain has
                // enabled it. Video passes no buffer; image mode passes imageBuffer, which
                // saveImage then sends to the handler.
                if (currentFrame >= startFrame && filterProcessor != null && filterEnabled) {
                    long start1 = 0;
                    if (SystemUtil.isApkInDebug(context)) {
                        start1 = System.nanoTime() / 1000;
                    }

                    if (mediaType == 1) {
                        texture = filterProcessor.drawFrame(texture, null);
                    } else {
                        texture = filterProcessor.drawFrame(texture, imageBuffer);
                    }

                    if (SystemUtil.isApkInDebug(context)) {
                        float time = (System.nanoTime() / 1000 - start1) / 1000.0f;
                        LogUtils.d(TAG, "filter time=" + time+"ms");
                    }
                }

                if (listener != null) {
                    texture = listener.onFrameProcessed(OffscreenRecorder.this, texture);
                }

                // Blocks until all GL commands have finished, so the texture is complete before
                // the encoder renders from it.
                GLES20.glFinish();

                if (mediaType == 1) {
                    if (encodeEnabled) {
                        if (OffscreenRecorder.this.textureIds == null) {
                            OffscreenRecorder.this.textureIds = new int[1];
                        }

                        OffscreenRecorder.this.textureIds[0] = texture;
                        // A new texture id, for example from a filter that outputs to a different
                        // texture, marks the encoder for re-attachment with that id.
                        if (lastTexture != OffscreenRecorder.this.textureIds[0]) {
                            setEglContext2();
                        }

                        // The attach happens here on the GL thread, so eglGetCurrentContext
                        // returns the offscreen context. Until onPrepared has delivered the
                        // encoder, videoEncoder is null and frames are counted but not encoded.
                        synchronized(this) {
                            if (videoEncoder != null) {
                                if (pendingEglContext) {
                                    lastTexture = OffscreenRecorder.this.textureIds[0];
                                    videoEncoder.attachEglContext(EGL14.eglGetCurrentContext(), OffscreenRecorder.this.textureIds[0]);
                                    pendingEglContext = false;
                                }

                                videoEncoder.renderFrame(transformMatrix);
                            }
                        }
                    }
                } else if (mediaType == 0) {
                    // An image run has one frame, so this runs once per capture.
                    saveImage();
                }

                // Progress is frames drawn over the total: 30 of 120 gives 0.25. If totalFrames is
                // 0, the float division gives infinity and the check below stops the run.
                currentFrame++;
                if (listener != null) {
                    float progress = (float) currentFrame / totalFrames;
                    listener.onProgress(OffscreenRecorder.this, progress, TAG+":progress "+currentFrame+"/"+totalFrames);
                }

                // Each frame requests the next, so the run continues without the caller until the
                // count is reached.
                if (currentFrame >= totalFrames) {
                    stopCapture();
                } else {
                    requestRender();
                }

                if (SystemUtil.isApkInDebug(context)) {
                    float time = (System.nanoTime() / 1000 - start) / 1000.0f;
                    LogUtils.d(TAG, "offscreen process one frame time="+time+"ms");
                }
            }
        });
    }

    /**
     * Reports an error if not initialized. Video needs a config that holds a video config; without
     * one it returns with no callback. With encoding on, it creates the muxer and encoder for
     * videoPath. An IOException reports onError and leaves capturing false.
     */
    public void startCapture() {
        if (!initialized) {
            if (listener != null) {
                listener.onError(this, TAG+": please init first.");
            }
            return;
        }

        if (mediaType == 1) {
            if (avConfig == null || avConfig.getVideoConfig() == null) {
                return;
            }

            if (encodeEnabled) {
                try {
                    muxer = new MediaMuxerWrapper(".mp4", videoPath);
                    VideoEncoder encoder = new VideoEncoder(muxer, encoderListener);
                    TDVideoConfig vConfig = avConfig.getVideoConfig();
                    // Profile and level are passed only when a profile is set and the level is
                    // positive.
                    if (!TextUtils.isEmpty(vConfig.getProfile()) && vConfig.getLevel() > 0) {
                        encoder.configure(this.width, this.height, vConfig.getFrameRate(),
                            vConfig.getBitRate(), vConfig.getBitRateMode(), vConfig.getProfile(), vConfig.getLevel());
                    } else {
                        encoder.configure(this.width, this.height, vConfig.getFrameRate(),
                            vConfig.getBitRate(), vConfig.getBitRateMode());
                    }
                    encoder.setHighBitrate(false);
                    // Interval in microseconds: 25 fps gives 1000000 / 25 = 40000. If frameRate is
                    // still 0, the division gives infinity and the cast yields Long.MAX_VALUE.
                    encoder.setFrameInterval((long)(1000000.0f / frameRate)); // 微秒
                    muxer.prepare();
                    muxer.start();
                } catch (IOException e) {
                    Log.e(TAG, "startCapture:", e);
                    if (listener != null) {
                        listener.onError(this, TAG+":startCapture failed, " + e.getMessage());
                    }
                    return;
                }
            }
        }

        // Marking the context pending makes the first encoded frame attach the encoder. capturing
        // is set before the first render request so that onDrawFrame does not return early.
        setEglContext2();
        capturing = true;
        requestRender();
    }

    /**
     * Also called from onDrawFrame on the GL thread, at the end of a run or when there is no input
     * texture. Clearing capturing makes later draw requests return early. For video the muxer is
     * stopped and dropped, and the final file with audio is produced in the encoder listener's
     * onDestroy.
     */
    public void stopCapture() {
        if (!initialized) {
            if (listener != null) {
                listener.onError(this, TAG+": please init first.");
            }
            return;
        }

        if (!capturing) {
            return;
        }

        capturing = false;

        if (mediaType == 1 && encodeEnabled) {
            if (muxer != null) {
                muxer.stop();
                muxer = null;
            }

            System.gc();
        }
    }

    /**
     * Only raises the flag. The attach itself happens in onDrawFrame once an encoder is present.
     */
    public void setEglContext2() {
        Log.d(TAG, "encoder setEglContext()");
        this.pendingEglContext = true;
    }

    /**
     * Outside capture mode, fetches the current frame into inputTexture. Video reuses one RGBA
     * frame of vWidth*vHeight*4 bytes, decodes one frame into it, uploads it and keeps the
     * returned texture id. An image is uploaded only once, because inputTexture stays set
     * afterwards.
     */
    private void updateFrame()
    {
        if (this.captureMode) {
            return;
        }

        if (mediaType == 1) {
            TDMediaInfo info = decoder.getMediaInfo();
            if (info == null) {
                return;
            }

            if (frame == null) {
                frame = new TDAVFrame(info.vWidth * info.vHeight * 4);
            }

            decoder.decodeOneFrame(TDConstants.VideoFrameFormatRGBA, frame);
            inputTexture = OpenGLUtils.updateTextureFromBuffer(ByteBuffer.wrap(frame.data), info.vWidth, info.vHeight, inputTexture);

        } else if (mediaType == 0) {
            if (inputTexture == -1) {
                inputTexture = OpenGLUtils.loadTexture3(bitmap, inputTexture);
            }
        }
    }

    /**
     * Runs on the GL thread, so eglGetCurrentContext is the offscreen context. The encoder is
     * attached here only if textureIds already holds a texture; otherwise the still-pending flag
     * makes onDrawFrame attach it. Passing null, as onStopped does, stops further encoding in
     * onDrawFrame.
     */
    private void setVideoEncoder(final VideoEncoder encoder) {
        offscreenRender.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                synchronized(this) {
                    if (encoder != null && textureIds != null) {
                        encoder.attachEglContext(EGL14.eglGetCurrentContext(), textureIds[0]);
                    }

                    videoEncoder = encoder;
                }
            }
        });
    }

    /**
     * Hands the video encoder to the GL thread when it is prepared, clears it when it is stopped,
     * and produces the final file when it is destroyed.
     */
    private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                setVideoEncoder((VideoEncoder) null);
            }
        }

        @Override
        public void onDestroy(MediaEncoder encoder) {
            Log.d(TAG, "zh_debug, MediaEncoder onDestroy:");
            if (encoder instanceof VideoEncoder) {
                if (mediaType != 1) {
                    return;
                }

                // All three paths must be set. If any is null the merge is skipped, and only the
                // intermediate delete and onComplete run.
                if (videoPath != null && audioPath != null && outputPath != null) {
                    if (!FileUtils.fileExist(videoPath)) {
                        if (listener != null) {
                            listener.onError(OffscreenRecorder.this, TAG +
                                ": wirte file failed, output file:" + videoPath + " not exist!");
                        }
                        return;
                    }

                    // The intermediate video is copied unchanged when the input has no audio or
                    // cannot be probed. Otherwise it is remuxed with the input's audio.
                    boolean filterAudio = true;
                    TDMediaInfo mediaInfo = new TDMediaInfo(audioPath);
                    if (mediaInfo.prepare()) {
                        if (mediaInfo.isHaveAudio()) {
                            filterAudio = false;
                        }
                    }

                    if (filterAudio) {
                        Log.d(TAG, "zh_debug, MediaEncoder onDestroy: copy file!");
                        if (!FileUtils.nioTransferCopy(videoPath, outputPath)) {
                            if (listener != null) {
                                listener.onError(OffscreenRecorder.this, TAG+":video copy failed");
                            }
                        }

                    } else {
                        // A negative return means failure. The intermediate file is then kept and
                        // onComplete is not sent.
                        int ret = editor.videoRemuxer(videoPath, audioPath, outputPath);
                        if (ret < 0) {
                            Log.e(TAG, "onEncoderDestroy: video remuxer failed, ret=" + ret +
                                    ", inFilePathV=" + videoPath + ", inFilePathA=" + audioPath + ", outFilePath=" + outputPath);
                            if (listener != null) {
                                listener.onError(OffscreenRecorder.this, TAG
                                        + ":video remuxer failed, ret=" + ret +
                                        ", inFilePathV=" + videoPath + ", inFilePathA=" + audioPath + ", outFilePath=" + outputPath);
                            }
                            return;
                        }
                    }
                }

                // After a copy or remux the intermediate video is removed, and completion is
                // reported with the final path.
                FileUtils.deleteFile(videoPath);
                if (listener != null) {
                    listener.onComplete(OffscreenRecorder.this, TAG+":complete path=" + outputPath);
                }
            }
        }
    };

    /**
     * Needs a SaveFrameHandler. It deletes any old output, rewinds the buffer and queues a message
     * carrying the size and path. onComplete is reported as soon as the message is sent, before
     * the handler has written the file.
     */
    private void saveImage() {
        if(saveFrameHandler == null) {
            if (listener != null) {
                listener.onError(this, TAG+": save image failed, please set SaveFrameHandler!");
            }
            return;
        }

        FileUtils.deleteFile(this.outputPath);

        ((Buffer) imageBuffer).position(0);
        Message message = Message.obtain(saveFrameHandler);
        message.what = SaveFrameHandler.MSG_SAVE_FRAME;
        message.obj = imageBuffer;
        Bundle data = new Bundle();
        data.putInt("imageWidth", width);
        data.putInt("imageHeight", height);
        data.putString("imagePath", this.outputPath);
        message.setData(data);
        message.sendToTarget();

        if (listener != null) {
            listener.onComplete(this, TAG+":complete path=" + this.outputPath);
        }
    }

    /**
     * Creates the filter renderer with a default BaseFilter. Filtering stays off until
     * setFilterChain enables it.
     */
    private void initFilter() {
        filterChain = new BaseFilter();
        filterProcessor = new FilterRenderer(filterChain);
    }

    private void requestRender() {
        if (offscreenRender != null) {
            offscreenRender.requestRender();
        }
    }

    /**
     * Requires init, because the filter renderer is created there. Replaces the chain and turns
     * filtering on.
     */
    public void setFilterChain(BaseFilter filter) {
        if (!initialized) {
            if (listener != null) {
                listener.onError(this, TAG+": please init first.");
            }
            return;
        }

        if (filterProcessor == null) {
            this.filterEnabled = false;
            return;
        }

        filterChain = filter;
        filterProcessor.setFilter(filterChain);
        filterEnabled = true;
    }

    /**
     * Does nothing unless filtering is on. The chain is released on the GL thread, where the
     * context is current, and filtering is turned off at once so later frames skip it.
     */
    public void removeFilter() {
        if (filterProcessor == null || offscreenRender == null) {
            this.filterEnabled = false;
            return;
        }

        if (!filterEnabled) {
            return;
        }

        offscreenRender.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                filterChain.release();
            }
        });

        this.filterEnabled = false;
    }

    /**
     * Must run on the GL thread. -1 means no texture for either argument.
     */
    private static void deleteTextures(int inputTexture, int[] textureIds) {
        if (inputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
        }

        // textureIds is only created when video frames are encoded
        if (textureIds != null && textureIds[0] != -1) {
            GLES20.glDeleteTextures(1, textureIds, 0);
        }
    }

    /**
     * Ignored unless initialized. Stops any run, then queues GL cleanup using copies of the filter
     * renderer, chain and texture ids. The copies are needed because those fields are reset on
     * this thread right afterwards, while the queued task may run later. Afterwards, init can be
     * called again.
     */
    public void release() {
        if (!initialized) {
            return;
        }

        if (capturing) {
            stopCapture();
        }

        final FilterRenderer processor = filterProcessor;
        final BaseFilter chain = filterChain;
        final int texture = inputTexture;
        final int[] ids = textureIds;
        offscreenRender.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (processor != null) {
                    processor.releaseTexture();
                }

                if (chain != null) {
                    chain.release();
                }

                deleteTextures(texture, ids);
            }
        });

        // The bitmap exists only in image mode, and the decoder only in video mode.
        if (mediaType == 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } else if (mediaType == 1) {
            if (decoder != null) {
                decoder.destroy();
                decoder = null;
            }
        }

        inputTexture = -1;
        textureIds = null;
        frame = null;

        audioPath = null;
        videoPath = null;
        outputPath = null;

        width = 0;
        height = 0;

        startFrame = 0;
        currentFrame = 0;
        totalFrames = 0;
        frameRate = 0.0f;

        mediaType = -1;
        filterEnabled = false;
        pendingEglContext = false;
        initialized = false;
        lastTexture = -1;

        if (this.listener != null) {
            this.listener.onDestroyed(this, TAG+": destroy success.");
        }
    }

    /**
     * Inserts _v before the last dot: /data/movie.mp4 gives /data/movie_v.mp4. A path with no dot
     * gives an empty string.
     */
    private String makeVideoPath(String path) {
        int index = path.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        String suffix = path.substring(index + 1);
        return path.substring(0, index) + "_v." + suffix;
    }

    public void setListener(OffscreenListener listener) {
        this.listener = listener;
    }

    /**
     * The renderer is read at each surface and draw callback on the GL thread, so setting it later
     * affects only the callbacks that follow.
     */
    public void setRenderer(TDIRender render) {
        this.renderer = render;
    }
}
