package com.ixdatia.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.AudioDeal.AudioMixer;
import com.ixdatia.recorder.api.OnErrorListener;
import com.ixdatia.recorder.api.OnInfoListener;
import com.ixdatia.recorder.api.RecorderListener;
import com.ixdatia.recorder.api.TDIDrawTextureListener;
import com.ixdatia.recorder.api.TDIFrameDataCallback;
import com.ixdatia.recorder.api.TDILive;
import com.ixdatia.recorder.api.TDIRecordFocusCallback;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDISenseProcess;
import com.ixdatia.recorder.api.TDPerformanceListener;
import com.ixdatia.recorder.audio.AudioCapture;
import com.ixdatia.recorder.camera.CameraProxy;
import com.ixdatia.recorder.camera.VideoCapture;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.effect.GlRenderer;
import com.ixdatia.recorder.effect.SenseProcessor;
import com.ixdatia.recorder.encoder.MediaAudioEncoder;
import com.ixdatia.recorder.encoder.MediaEncoder;
import com.ixdatia.recorder.encoder.MediaMuxerWrapper;
import com.ixdatia.recorder.encoder.SwEncoder;
import com.ixdatia.recorder.encoder.VideoEncoder;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAVParameter;
import com.ixdatia.recorder.entry.TDAudioConfig;
import com.ixdatia.recorder.entry.TDDeviceConfig;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.exception.TDRunTimeException;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.BeautyFilter;
import com.ixdatia.recorder.filter.ImageFilterPipeline;
import com.ixdatia.recorder.filter.MirrorFilter;
import com.ixdatia.recorder.filter.ModeFilter;
import com.ixdatia.recorder.filter.WatermarkFilter;
import com.ixdatia.recorder.glutils.AssetFileReader;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.log.TDLog;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.nativeapi.TDPusherManager;
import com.ixdatia.recorder.offscreen.OffscreenEglHelper;
import com.ixdatia.recorder.rtcManager.RTCRemoteDataObserver;
import com.ixdatia.recorder.rtcManager.RtcManager;
import com.ixdatia.recorder.rtcManager.RtcMediaManager;
import com.ixdatia.recorder.rtcManager.framework.AudioBufferFormat;
import com.ixdatia.recorder.rtcManager.framework.AudioBufferFrame;
import com.ixdatia.recorder.rtcManager.framework.ImgBufferFrame;
import com.ixdatia.recorder.rtmp.AudioSender;
import com.ixdatia.recorder.rtmp.CodecVideoSource;
import com.ixdatia.recorder.rtmp.TDRecordSender;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.struct.TDLiveConfig;
import com.ixdatia.recorder.struct.TDPreviewConfig;
import com.ixdatia.recorder.struct.TDPusherType;
import com.ixdatia.recorder.utils.CheckAudioPermission;
import com.ixdatia.recorder.utils.CommonUtil;
import com.ixdatia.recorder.utils.FileUtils;
import com.ixdatia.recorder.utils.SaveFrameHandler;
import com.ixdatia.recorder.utils.ScreenOrientationUtil;
import com.ixdatia.recorder.utils.SystemUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The recorder is three things at once: the renderer of the on-screen GLSurfaceView, the public
 * live API returned by every setter for chaining, and the listener for camera capture events.
 */
public class LiveRecorder implements GLSurfaceView.Renderer,
        TDILive, VideoCapture.CaptureListener {
    /**
     * Sentinel held in every texture field that has no live GL texture; drawing and deleting code
     * compares against it before touching GL.
     */
    private final static int NO_TEXTURE = -1;
    /**
     * Length of the ring of preview frame intervals used by updateAverageFps: with 25 samples of
     * 40 ms each, the computed rate is 1000 / 40 = 25 fps.
     */
    private static final int FPS_SAMPLE_COUNT = 25;
    /**
     * Default 9:16 target aspect, used when the constructor receives a width or height below 1 and
     * by the shorter constructors; selectCpuConfigFile maps exactly 9x16 to portraitConfig true.
     */
    private static int default_aspect_width = 9;
    private static int default_aspect_height = 16;

    /**
     * Static encode-pacing state read by shouldEncodeFrame: frameIntervalMs comes from the frame
     * rate in initHwVideoEncoder, and prepare resets sentFrameCount to zero. Being static, all
     * recorder instances share these three values.
     */
    private static int frameIntervalMs;
    private static long startTimeUs;
    private static long sentFrameCount;

    /**
     * Log tag, also used as the prefix of every message passed to onFailed.
     */
    private String tag = LiveRecorder.class.getSimpleName();
    private Context context;
    private int cameraId;
    private int videoWidth;
    private int videoHeight;
    /**
     * Configuration orientation captured once in the constructor; isLandscape() compares it with
     * 1, and no later code in this class updates it.
     */
    private int orientation;
    /**
     * Copied from the video config at the end of initConfig; true selects the texture-fed
     * VideoEncoder path, false selects the SwEncoder path fed with read-back pixels.
     */
    private boolean hardEncoder = false;
    /**
     * When true, loadDeviceConfig swaps width and height of both the "low" and "high" tiers; it is
     * set by selectCpuConfigFile or forced true when a JSON string was supplied.
     */
    private boolean portraitConfig = false;
    private TDLiveConfig liveConfig;
    /**
     * When non-empty, loadDeviceConfig parses this string instead of reading a config asset; it
     * must therefore be set before init().
     */
    private String configJson;

    private String outputUrl;

    /**
     * Set by onPause and cleared by onResume; it makes onPause idempotent and makes the on-screen
     * renderer callbacks return early.
     */
    private boolean paused = false;
    /**
     * Volatile because the camera, audio capture, offscreen GL and caller threads all read it to
     * decide whether frames and samples go to the encoders.
     */
    private volatile boolean living = false;
    /**
     * Texture id last attached to the hardware encoder; when the id to encode differs, the draw
     * loop marks the context dirty so the encoder attaches again. stopLive resets it so the next
     * session always attaches.
     */
    private int lastEncodedTexture = NO_TEXTURE;

    /**
     * Composed preview texture written by the offscreen draw and read by the on-screen draw; the
     * on-screen context is created sharing the offscreen context, which is what lets it sample
     * this id.
     */
    private int showTexture = NO_TEXTURE;

    private VideoCapture cameraCapture;
    private AudioCapture audioCapture;
    private ScreenOrientationUtil orientationUtil;
    private GLSurfaceView glSurfaceView;
    private EGLContext eglContext;

    /**
     * One-element holder for the texture handed to the hardware encoder, created on the first
     * living frame.
     */
    private int[] textureIds;
    /**
     * Refilled from the camera SurfaceTexture before each use, then mirrored for the front camera
     * before encoding.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * Passed as the second matrix to VideoEncoder.renderFrame on every encoded frame.
     */
    private float[] encodeMatrix = new float[16];

    /**
     * Set whenever the face detect mode changes, the sense input is created, or the texture to
     * encode changes; the living draw loop re-attaches the encoder to the current EGL context and
     * clears it.
     */
    private boolean eglContextDirty = false;

    /**
     * Gates the perf timers: perfTimerStart returns 0 and logPerf logs nothing unless this is
     * true.
     */
    private boolean debugMode;

    /**
     * previewData is the camera thread's copy of the latest preview bytes, written under
     * frameLock; senseFrame is the GL thread's own copy handed to face processing, so the camera
     * can keep writing while processing runs.
     */
    private byte[] previewData;
    private byte[] senseFrame;
    private final Object frameLock = new Object();

    /**
     * When false, preview bytes are not copied and both face processing and sticker passes are
     * skipped in the draw loop.
     */
    private boolean faceDetectEnabled = true;

    /**
     * Frame arrival times in nanoseconds, bounded at 60: onFrameAvailable2 puts while living,
     * pushFrameToRtmp takes the head, and pushFrameToRtc only peeks at it.
     */
    private LinkedBlockingQueue<Long> timestampQueue;

    // Preview FPS
    private float lastFps;
    /**
     * Average on-screen frame rate since the first sampled frame; updateFpsStats recomputes it and
     * the on-screen draw reports it to the performance listener.
     */
    private float averageFps;

    /**
     * Counters for updateFpsStats: fpsFrameCount restarts every second, totalFrames and
     * firstFrameTime cover the whole run. init() resets them so a re-init starts fresh.
     */
    private int fpsFrameCount = 0;
    private long totalFrames = 0L;
    private long firstFrameTime = 0L;
    private long lastFpsTime = 0L;
    private boolean firstFpsSample = true;

    /**
     * Ring of the last FPS_SAMPLE_COUNT preview frame intervals in milliseconds, recorded only
     * while not living; frameRateReady becomes true once the ring has wrapped.
     */
    private long[] frameIntervals = new long[FPS_SAMPLE_COUNT];
    private int frameIndex = 0;
    private float frameRate = 0.0f;
    private long lastFrameTime = 0L;
    private boolean frameRateReady = false;

    /**
     * GL texture ids for the watermark and courseware overlays; each is uploaded on the offscreen
     * thread and set back to NO_TEXTURE when deleted.
     */
    private int watermarkTexture = NO_TEXTURE;
    private int coursewareTexture = NO_TEXTURE;

    /**
     * Last bitmaps uploaded as overlays, kept so onResume can upload them again after onPause
     * deleted the textures; destroy recycles them.
     */
    private Bitmap watermarkBitmap;
    private Bitmap coursewareBitmap;

    /**
     * Timestamp of the last uploaded remote RTC frame.
     */
    private long remoteFramePts;

    // Resolution
    private int surfaceWidth;
    /**
     * Size of the on-screen surface, set in onSurfaceChanged and used for the on-screen viewport.
     */
    private int surfaceHeight;
    private int previewWidth;
    private int previewHeight;
    /**
     * Height the preview occupies on screen at the target aspect: a 1080 wide surface with a 9:16
     * target gives 1080 / 9 * 16 = 1920.
     */
    private int previewHeightOnScreen;

    // Log
    private String logFilePath;
    /**
     * Log settings read only by initLogConfig at the start of init(), so they must be set before
     * init().
     */
    private long logFileSize;
    private int logFileCount;
    private int consoleLogFilter;
    private int fileLogFilter;

    /**
     * Listeners and the optional external renderer supplied through the setters; each is checked
     * for null before use.
     */
    private TDPerformanceListener performanceListener;
    private RecorderListener recorderListener;
    private TDIDrawTextureListener drawTextureListener;
    private TDIRecordFocusCallback focusCallback;
    private TDIRender renderer;

    /**
     * Receives every non-error event Message, and errorListener receives error Messages after
     * their what has been remapped, both through dispatchMessage.
     */
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    /**
     * Face processing stage; created in initSenseInput and driven from the offscreen GL callbacks.
     */
    private SenseProcessor senseProcess = null;
    /**
     * Switches the user filter list pass in the draw loop; addFilter and applyFilter set it, while
     * delAllFilter and the removal of the last filter clear it.
     */
    private boolean filterEnabled = false;

    /**
     * One FilterRenderer is reused for every pass: each stage swaps its filter in and draws, and
     * its output texture feeds the next stage.
     */
    private FilterRenderer filterRender = null;
    private BaseFilter currentFilter = null;
    private BeautyFilter thinBodyFilter = null;
    private BeautyFilter stableEncoderFilter = null;
    private MirrorFilter mirrorFilter = null;
    private ImageFilterPipeline rtcVideoFilter = null;
    private ImageFilterPipeline coursewareFilter = null;
    private WatermarkFilter watermarkFilter = null;
    /**
     * User filters applied in list order; access is synchronized on the list itself, which also
     * serves as the monitor for the getFilterSize and getFilter handshakes.
     */
    private ArrayList<BaseFilter> filterList = null;

    /**
     * Mode of the last ModeFilter added, pushed into every ModeFilter before drawing; the mirrored
     * pass uses getReverseFilterType(filterTypeCode). Adding a ModeFilter sets it, and removing
     * one or clearing the list resets it to 0.
     */
    private int filterTypeCode = 0;
    /**
     * Results handed from the GL thread to a waiting caller; -1 means still pending, and -2 means
     * getFilter failed.
     */
    private volatile int filterIndexResult = -1;
    private volatile int filterSizeResult = -1;

    /**
     * Read-back buffer of width * height * 4 bytes at the stream size, shared by the RTMP and RTC
     * push paths and reallocated when that size changes.
     */
    private ByteBuffer pushBuffer;
    private VideoEncoder videoEncoder;
    private MediaAudioEncoder audioEncoder;

    /**
     * Selects the pusher built in prepare() and how audio and video data are routed; it should be
     * set before prepare().
     */
    private TDPusherType pusherType = TDPusherType.PUSHER_TYPE_JAVA_RTMP;

    /**
     * Output sinks the encoders write into: encoded video goes through javaFlvMuxer and encoded
     * audio through audioFlvPacker, both into recordSender.
     */
    private CodecVideoSource javaFlvMuxer;
    private AudioSender audioFlvPacker;
    private TDRecordSender recordSender;
    private AudioMixer audioMixer;

    /**
     * Set by the encoder listener when an encoder is destroyed, or by initHwAudioEncoder when
     * audio permission is missing; prepare() clears them.
     */
    private volatile boolean videoEncoderDestroyed = false;
    private volatile boolean audioEncoderDestroyed = false;

    /**
     * Muxer shared by the hardware video and audio encoders, plus the path of the mp4 it writes;
     * destroyHwEncoder releases the muxer and deletes the file.
     */
    private MediaMuxerWrapper hwMuxer;
    private String captureFilePath;
    private TDAVEditorNative nativeEditor;

    /**
     * Native pusher singleton, used only with PUSHER_TYPE_NATIVE_RTMP; it receives raw RGBA frames
     * and raw audio.
     */
    private TDPusherManager nativePusher;

    /**
     * Software encoders; only the video one is created in the shown code, and destroySwEncoder
     * releases whichever exists.
     */
    private SwEncoder swVideoEncoder;
    private SwEncoder swAudioEncoder;

    // Thread
    private MessageHandler handler;
    /**
     * Set true at the end of init() and false inside destroy's final GL task; most public calls
     * report ERROR_CODE_NOT_INIT_FAIL when it is false.
     */
    private boolean initialized = false;

    /**
     * offscreenRender is used on the offscreen GL thread for camera input and read-back, while
     * onScreenRender draws showTexture into the view; onPause releases each on its own thread and
     * onResume recreates them.
     */
    private GlRenderer offscreenRender;
    private GlRenderer onScreenRender;

    // Offscreen thread, want get gl render done on this thread.
    private OffscreenEglHelper offscreenGl;

    /**
     * Cumulative zoom factor, clamped to 1.0 to 3.5 by setZoom and applied through thinBodyFilter
     * on each offscreen frame.
     */
    private float zoomScale = 1.0f;
    private boolean zoomEnabled = true;

    /**
     * When true, the first living frame after prepare() attaches the encoder but is not encoded.
     */
    private boolean skipFirstFrame = true;

    /**
     * Tier map of the matched device entry, e.g. "low" and "high"; loadDeviceConfig reads "low"
     * from it and, for portrait configs, also swaps "high".
     */
    private Map<String, TDAVConfig> deviceConfigMap;
    private TDAVConfig avConfig;
    private TDPreviewConfig previewConfig;
    /**
     * Becomes false only when a supplied live config passes validation in initConfig.
     */
    private boolean useLocalConfig = true;

    /**
     * Checked once in init(); without the permission no hardware audio encoder is created, and
     * audioEncoderDestroyed is set instead.
     */
    private boolean hasAudioPermission = false;

    // RTC
    private RtcManager rtcManager;
    /**
     * Passed to the RTC media manager in initRtc during init(), so it must be set before init().
     */
    private String rtcAppId;

    /**
     * Mixer slots: index 0 holds local microphone frames and is also the main slot, index 1 holds
     * remote frames.
     */
    private int localAudioIndex = 0;
    private int remoteAudioIndex = 1;

    /**
     * True between startRTC and stopRTC; it gates remote texture upload, RTC frame push and the
     * RTC overlay pass.
     */
    private volatile boolean rtcCalling = false;

    private volatile boolean coursewareEnabled = false;

    private volatile boolean watermarkEnabled = false;

    /**
     * True after the first remote frame is decoded; cleared when a user joins or goes offline.
     */
    private volatile boolean subConnecting = false;

    /**
     * Texture holding the latest remote RTC frame; it is deleted on leave, offline, connection
     * loss, size change and pause.
     */
    private int rtcVideoTexture = NO_TEXTURE;

    private int watermarkWidth;
    private int watermarkHeight;

    private int coursewareWidth;
    private int coursewareHeight;

    /**
     * Size of the current remote texture; a different incoming size deletes the texture so it is
     * uploaded fresh.
     */
    private int rtcFrameWidth;
    private int rtcFrameHeight;
    /**
     * Extra scale on one axis; 1.0 together with zoomScale 1.0 skips the scale pass entirely.
     */
    private float thinBodyValue = 1.0f;
    /**
     * With a front camera, true enables the mirrored output path used for encoding.
     */
    private boolean flipFrontOutVideo = true;

    /**
     * Guards capturedFrameCount, which each offscreen frame increments and CaptureFpsTask reads
     * and resets every second.
     */
    private final Object captureLock = new Object();
    private int capturedFrameCount = 0;
    /**
     * Timer that samples capture fps five times and then picks dropMode; it is started in initGL.
     */
    private Timer fpsTimer;
    private CaptureFpsTask fpsTask;

    /**
     * Frame-drop pattern chosen from the measured capture rate, and the counter shouldDropFrame
     * tests against it; the counter starts at 1.
     */
    private DropMode dropMode = DropMode.NO_NEED_DROP;
    private float dropCounter = 1.0f;

    /**
     * Reconnect settings applied to recordSender in initJavaRtmpFlv, so they take effect at the
     * next prepare(); values of 0 or less fall back to 5 retries and 5000 ms.
     */
    private boolean autoReconnect = true;
    private int maxReconnectNum = 5;
    private long reconnectWaitMs = 5000L;

    /**
     * Encoder lifecycle callbacks: prepared encoders are installed, stopped ones cleared,
     * destroyed ones flagged; the video case goes through setVideoEncoder, which hops to the GL
     * thread.
     */
    private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                // Installing the video encoder is queued on the offscreen GL thread, because
                // attaching it needs that thread's EGL context to be current.
                setVideoEncoder((VideoEncoder) encoder);
                TDLog.debug(tag, "startRecording MediaVideoEncoder onPrepared()");
                notifyVideoEncoderPrepared();
            } else if (encoder instanceof MediaAudioEncoder) {
                setAudioEncoder((MediaAudioEncoder) encoder);
                TDLog.debug(tag, "startRecording MediaAudioEncoder onPrepared()");
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            TDLog.debug(tag, "onStopped: zh_debug, MediaEncoder.onStopped()");
            if (encoder instanceof VideoEncoder) {
                // Clears the active encoder so the draw loop and audio callbacks stop feeding it.
                setVideoEncoder(null);
            } else if (encoder instanceof MediaAudioEncoder) {
                setAudioEncoder(null);
            }
        }

        @Override
        public void onDestroy(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                videoEncoderDestroyed = true;
                TDLog.debug(tag, "zh_debug, MediaVideoEncoder.onDestroy()");
            }
            if (encoder instanceof MediaAudioEncoder) {
                audioEncoderDestroyed = true;
                TDLog.debug(tag, "zh_debug, MediaAudioEncoder.onDestroy()");
            }
        }
    };

    /**
     * Main constructor; it only stores arguments, reads orientation and creates the handler, and
     * all heavy setup waits for init().
     */
    public LiveRecorder(Context context, int cameraId, int videoWidth, int videoHeight) {
        this.context = context;
        this.cameraId = cameraId;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        // Snapshot of the current orientation; isLandscape() depends on this value for the
        // recorder's whole life.
        this.orientation = context.getResources().getConfiguration().orientation;
        // The value read here is replaced by false right away, so perfTimerStart and logPerf stay
        // inert.
        debugMode = SystemUtil.isApkInDebug(this.context);
        debugMode = false;

        // A width or height below 1 falls back to the 9:16 default, e.g. (0, 720) becomes (9, 16);
        // the pair is used as an aspect, not as pixels.
        if (this.videoWidth < 1 || this.videoHeight < 1) {
            this.videoWidth = default_aspect_width;
            this.videoHeight = default_aspect_height;
        }

        // The handler binds to the constructing thread's looper, so event delivery happens on that
        // thread.
        initHandler();
    }

    /**
     * Uses the back camera and the 9:16 default aspect.
     */
    public LiveRecorder(Context context) {
        this(context, Camera.CameraInfo.CAMERA_FACING_BACK, default_aspect_width, default_aspect_height);
    }

    public LiveRecorder(Context context, int cameraId) {
        this(context, cameraId, default_aspect_width, default_aspect_height);
    }

    /**
     * Prefers the calling thread's looper and falls back to the main looper; the handler stays
     * null only when neither exists, and the send helpers then drop events with a warning.
     */
    private void initHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new MessageHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.handler = new MessageHandler(this, looper);
            } else {
                this.handler = null;
            }
        }
    }

    @Override
    public TDILive init() {
        initLogConfig();

        if (context == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, context is null!");
            return this;
        }

        if (glSurfaceView == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, glSurfaceView is null!");
            return this;
        }

        // Resets the on-screen fps statistics so a second init() starts counting from zero.
        lastFps = 0;
        averageFps = 0;
        fpsFrameCount = 0;
        totalFrames = 0;
        firstFrameTime = 0;
        lastFpsTime = 0;
        firstFpsSample = true;

        cameraCapture = new VideoCapture();
        cameraCapture.setListener(this);

        nativeEditor = new TDAVEditorNative();

        // Audio permission is checked once here; granting it later has no effect until the next
        // init().
        hasAudioPermission = CheckAudioPermission.isHasPermission(context);

        onScreenRender = new GlRenderer();
        onScreenRender.setTargetSize(videoWidth, videoHeight);
        onScreenRender.setContext(context);

        offscreenRender = new GlRenderer();
        offscreenRender.setTargetSize(videoWidth, videoHeight);
        offscreenRender.setContext(context);

        orientationUtil = new ScreenOrientationUtil(context);
        // Capacity 60: when it is full, the camera frame callback blocks in put() until the GL
        // thread takes a timestamp.
        timestampQueue = new LinkedBlockingQueue<>(60);

        initConfig();

        initSenseInput();

        initFilterRender();

        initGL();

        initRtc();

        // The focus callback is attached only here, so setFocusCallback must precede init() to
        // reach the camera proxy.
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (cameraProxy != null) {
            cameraProxy.setFocusCallback(focusCallback);
        }
        initialized = true;
        notifyInit();
        return this;
    }

    /**
     * Without a log path only console logging is set up. With a path, a size below 1 becomes
     * 4194304 bytes (4 MiB) and a count below 1 becomes 1. Levels outside 0 to 5 fall back to 1
     * for the file and 0 for the console.
     */
    private void initLogConfig() {
        if (TextUtils.isEmpty(logFilePath)) {
            TDLog.init();
        } else {
            if (logFileSize < 1) {
                logFileSize = 4194304L;
            }

            if (logFileCount < 1) {
                logFileCount = 1;
            }

            TDLog.initWithFile(logFilePath, logFileSize, logFileCount);

            if (fileLogFilter < 0 || fileLogFilter > 5) {
                fileLogFilter = 1;
            }

            TDLog.setFileLevel(fileLogFilter);
        }

        if (consoleLogFilter < 0 || consoleLogFilter > 5) {
            consoleLogFilter = 0;
        }
        TDLog.setConsoleLevel(consoleLogFilter);
    }

    /**
     * Configures RTC with the stream size and frame rate, bitrate 0 and fixed portrait
     * orientation, then registers handlers. Media events become info or error Messages; frame
     * callbacks feed the audio mixer, the encoders and the remote texture.
     */
    private void initRtc() {
        TDLog.info(tag, "initRTC:");
        TDVideoConfig videoConfig = avConfig.getVideoConfig();
        TDAudioConfig audioConfig = avConfig.getAudioConfig();

        RtcMediaManager mRtcMediaManager = new RtcMediaManager(context);
        VideoEncoderConfiguration videoConfiguration = new VideoEncoderConfiguration();
        videoConfiguration.dimensions =
                new VideoEncoderConfiguration.VideoDimensions(videoConfig.getWidth(), videoConfig.getHeight());
        // The frame rate is truncated to int, e.g. 29.97 becomes 29.
        videoConfiguration.frameRate = (int) videoConfig.getFrameRate();
        videoConfiguration.bitrate = 0;
        videoConfiguration.orientationMode =
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
        mRtcMediaManager.setVideoConfig(videoConfiguration);
        mRtcMediaManager.setAudioConfig(audioConfig.getSampleRate(), audioConfig.getLayoutType());
        // Initialised with rtcAppId, which must have been set before init().
        mRtcMediaManager.init(rtcAppId);

        rtcManager = new RtcManager(mRtcMediaManager);

        mRtcMediaManager.registerUiHandler(new RtcMediaManager.MediaUiHandler() {
            @Override
            public void onMediaEvent(int action, Object... args) {
                switch (action) {
                    // After joining, remote data reception starts so remote audio and video begin
                    // arriving.
                    case JOIN_CHANNEL_RESULT:
                        rtcManager.startReceiveRemoteData();
                        sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_RTC_JOIN_CHANNEL);
                        break;
                    case FIRST_FRAME_DECODED:
                        TDLog.debug(tag, "onMediaEvent: FIRST_FRAME_DECODED ");
                        // subConnecting goes true on the first decoded remote frame and false
                        // again on USER_JOINED or USER_OFFLINE.
                        subConnecting = true;
                        break;
                    case USER_JOINED:
                        TDLog.debug(tag, "onMediaEvent: USER_JOINED");

                        rtcManager.startReceiveRemoteData();
                        sendEventMessage(TDConstants.TD_LIVE_MSG_RTC_USER_JOINED, 0, 0, args);

                        subConnecting = false;
                        break;
                    case ERROR: {
                        // args[0] is unboxed as the library error code and reported as arg2 of a
                        // TD_LIVE_ERROR_RTC_LIB error, which dispatchMessage maps to the RTC error
                        // type.
                        int errorCode = (int) args[0];
                        TDLog.error(tag, "onMediaEvent: ERROR: " + errorCode);
                        sendEventMessage(TDConstants.TD_LIVE_MSG_ERROR, TDConstants.TD_LIVE_ERROR_RTC_LIB, errorCode, null);
                    }
                    break;
                    case LEAVE_CHANNEL:
                        TDLog.debug(tag, "onMediaEvent: LEAVE_CHANNEL ");
                        // Texture deletion is queued on the offscreen GL thread because
                        // glDeleteTextures needs that thread's context to be current.
                        offscreenGl.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                deleteRtcVideoTexture();
                            }
                        });

                        // Leaving the channel restarts microphone capture, which startRTC stopped,
                        // so live audio resumes from the microphone.
                        startCaptureAudio();
                        rtcManager.stopReceiveRemoteData();
                        sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_RTC_LEAVE_CHANNEL);
                        break;
                    case USER_OFFLINE:
                        TDLog.debug(tag, "onMediaEvent: USER_OFFLINE ");
                        offscreenGl.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                deleteRtcVideoTexture();
                            }
                        });

                        subConnecting = false;
                        sendEventMessage(TDConstants.TD_LIVE_MSG_RTC_USER_OFFLINE, 0, 0, args);
                        break;
                    case CONNECTION_LOST:
                        TDLog.debug(tag, "onMediaEvent: CONNECTION_LOST ");
                        offscreenGl.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                deleteRtcVideoTexture();
                            }
                        });
                        sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_RTC_CONNECTION_LOST);
                        break;
                    default:
                        break;
                }
            }
        });

        // Local audio is mixed and encoded, remote audio only goes into the mixer, and remote
        // video is uploaded as a texture.
        rtcManager.setFrameDataListener(new RTCRemoteDataObserver.FrameDataListener() {
            @Override
            public void onLocalAudioFrame(AudioBufferFrame audioBufferFrame) {
                if (audioMixer != null) {
                    // The mixer returns the bytes for the local slot; they go to the software
                    // audio encoder if one exists, otherwise to the hardware one, and neither
                    // exists outside a live session.
                    byte[] data = audioMixer.process(localAudioIndex, audioBufferFrame);

                    if (swAudioEncoder != null) {
                        swAudioEncoder.encodeData(data, data.length, System.nanoTime());
                    } else if (audioEncoder != null) {
                        audioEncoder.encodeData(ByteBuffer.wrap(data), data.length);
                    }
                }
            }

            @Override
            public void onRemoteAudioFrame(AudioBufferFrame audioBufferFrame) {
                if (audioMixer != null) {
                    // The return value is not used; nothing is encoded from this callback.
                    audioMixer.process(remoteAudioIndex, audioBufferFrame);
                }
            }

            @Override
            public void onRemoteVideoFrame(final ImgBufferFrame imgBufferFrame) {
                // only I420 frames are uploaded
                if (imgBufferFrame.format.format == 5) {
                    // Uploading is queued on the GL thread and skipped once rtcCalling is false.
                    uploadRemoteVideoFrame(imgBufferFrame);
                }
            }
        });

    }

    /**
     * Both slots are set to 16-bit samples at the configured sample rate and layout, with volume
     * 100; the local slot is also the main index. startRTC calls this before joining.
     */
    private void initAudioMixer() {
        TDLog.info(tag, "initAudioMixer:");
        audioMixer = new AudioMixer(avConfig.getAudioConfig().getSampleRate(), avConfig.getAudioConfig().getLayoutType());
        AudioBufferFormat localFormat = new AudioBufferFormat(16,
                avConfig.getAudioConfig().getSampleRate(), avConfig.getAudioConfig().getLayoutType());
        audioMixer.setIndex(localAudioIndex);
        audioMixer.setMainIndex(localAudioIndex);
        audioMixer.setFormat(localAudioIndex, localFormat);
        audioMixer.setVolume(localAudioIndex, 100.0f);

        AudioBufferFormat remoteFormat = new AudioBufferFormat(16,
                avConfig.getAudioConfig().getSampleRate(), avConfig.getAudioConfig().getLayoutType());
        audioMixer.setIndex(remoteAudioIndex);
        audioMixer.setFormat(remoteAudioIndex, remoteFormat);
        audioMixer.setVolume(remoteAudioIndex, 100.0f);
    }

    /**
     * Closes and drops the mixer; local audio frames arriving afterwards are ignored because
     * audioMixer is null.
     */
    private void destroyAudioMixer() {
        TDLog.info(tag, "destroyAudioMixer:");
        if (audioMixer != null) {
            audioMixer.close();
            audioMixer = null;
        }
    }

    /**
     * Runs on the GL thread: a size change first deletes the old texture so it is created fresh,
     * and if courseware is disabled the upload is skipped and the bitmap is not remembered. Null
     * bitmaps or a missing GL helper do nothing.
     */
    private void updateCoursewareTexture(final Bitmap bitmap) {
        if (offscreenGl == null || bitmap == null) {
            return;
        }

        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (coursewareWidth != bitmap.getWidth() || coursewareHeight != bitmap.getHeight()) {
                    deleteCoursewareTexture();
                }

                if (!coursewareEnabled) {
                    return;
                }

                coursewareTexture = OpenGLUtils.updateTexture2(bitmap, coursewareTexture, false);
                // The bitmap is kept so onResume can upload it again after onPause deleted the
                // texture.
                coursewareBitmap = bitmap;
                coursewareWidth = bitmap.getWidth();
                coursewareHeight = bitmap.getHeight();
            }
        });
    }

    /**
     * Must run on the offscreen GL thread; a texture already at NO_TEXTURE is left alone.
     */
    private void deleteCoursewareTexture() {
        if (coursewareTexture != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{coursewareTexture}, 0);
            coursewareTexture = NO_TEXTURE;
        }
    }

    /**
     * Same pattern as the overlays: a frame of a new size deletes the texture, and frames arriving
     * after rtcCalling turned false are dropped.
     */
    private void uploadRemoteVideoFrame(final ImgBufferFrame imgBufferFrame) {
        if (offscreenGl == null || imgBufferFrame == null) {
            return;
        }
        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (rtcFrameWidth != imgBufferFrame.format.width ||
                        rtcFrameHeight != imgBufferFrame.format.height) {
                    deleteRtcVideoTexture();
                }
                if (!rtcCalling) {
                    return;
                }
                // The buffer is uploaded into the existing texture, or into a new one when the id
                // is NO_TEXTURE, and the returned id is kept.
                rtcVideoTexture =
                        OpenGLUtils.updateTextureFromBuffer(imgBufferFrame.buf, imgBufferFrame.format.width, imgBufferFrame.format.height, rtcVideoTexture);
                rtcFrameWidth = imgBufferFrame.format.width;
                rtcFrameHeight = imgBufferFrame.format.height;
                remoteFramePts = imgBufferFrame.pts;
            }
        });
    }

    /**
     * GL-thread only; it is called on leave, offline, connection loss, pause, destroy and remote
     * size change.
     */
    private void deleteRtcVideoTexture() {
        if (rtcVideoTexture != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{rtcVideoTexture}, 0);
            rtcVideoTexture = NO_TEXTURE;
        }
    }

    /**
     * Mirrors updateCoursewareTexture for the watermark: a size change deletes the texture, a
     * disabled watermark skips the upload, and the bitmap is kept for re-upload after pause.
     */
    private void updateWatermarkTexture(final Bitmap bitmap) {
        if (offscreenGl == null || bitmap == null) {
            return;
        }

        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (watermarkWidth != bitmap.getWidth() || watermarkHeight != bitmap.getHeight()) {
                    deleteWatermarkTexture();
                }

                if (!watermarkEnabled) {
                    return;
                }
                watermarkTexture = OpenGLUtils.updateTexture2(bitmap, watermarkTexture, false);
                watermarkBitmap = bitmap;
                watermarkWidth = bitmap.getWidth();
                watermarkHeight = bitmap.getHeight();
            }
        });
    }

    /**
     * GL-thread only; the id returns to NO_TEXTURE so the watermark pass is skipped.
     */
    private void deleteWatermarkTexture() {
        if (watermarkTexture != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{watermarkTexture}, 0);
            watermarkTexture = NO_TEXTURE;
        }
    }

    /**
     * Builds the Java RTMP sender and converts its callbacks into Messages. Congestion adjusts the
     * software encoder's bitrate. The video and audio packers are created once and reused until
     * destroyJavaRtmpFlv drops them, which is why prepare() calls this before creating encoders.
     */
    private void initJavaRtmpFlv() {
        TDLog.info(tag, "initJavaRtmpFlv:");

        recordSender = new TDRecordSender();
        recordSender.setConnectionListener(new TDRecordSender.ConnectionListener() {
            @Override
            public void onUrlSet(TDRecordSender pusher) {
                TDLog.debug(tag, "rtmp pusher onConnecting: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_CONNECTING);
            }

            @Override
            public void onConnected(TDRecordSender pusher) {
                TDLog.debug(tag, "rtmp pusher onConnected: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_CONNECT_SUCCESS);
            }

            @Override
            public void onStreamOpened(TDRecordSender pusher) {
                TDLog.debug(tag, "rtmp pusher open stream: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_OPEN_STREAM_SUCCESS);
            }

            @Override
            public void onStatsReport(TDRecordSender pusher) {
                TDLog.debug(tag, "rtmp pusher frame send slow: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_FRAME_SEND_SLOW);
            }
        });

        recordSender.setErrorListener(new TDRecordSender.ErrorListener() {
            @Override
            public void onError(TDRecordSender pusher, int event, int errorCode, String errorInfo) {
                TDLog.error(tag, "onError: code:" + event + ", extra:" + errorCode + ", info:" + errorInfo);
                sendEventMessage(TDConstants.TD_LIVE_MSG_ERROR, event, errorCode, errorInfo);
            }
        });

        recordSender.setBitrateListener(new TDRecordSender.BitrateListener() {
            @Override
            public void onBitrate(TDRecordSender pusher, int videoByteSize) {
                // The byte count is divided by 1000 for the log line only; nothing else uses it.
                TDLog.debug(tag, "onUploadSpeed: kbps: " + videoByteSize / 1000);
            }
        });

        recordSender.setCongestionListener(new TDRecordSender.CongestionListener() {
            @Override
            public void onCongestion(TDRecordSender pusher, int action) {
                // Only the software encoder is adjusted, in kbps. Example: config 800000 gives
                // oldBit 800 and the current rate is 700. On -1 it drops by 100 to 600 but not
                // below 800 / 1.2 = 666, so 666; with vbvRatio 1.5 the floor is 533, so 600.
                // Otherwise it rises by 50 to 750, capped at 800.
                if (swVideoEncoder != null) {
                    int oldBit = avConfig.getVideoConfig().getBitRate() / 1000;
                    float vbvRatio = avConfig.getVideoConfig().getVbvRatio();
                    int newBit = swVideoEncoder.getBitrate();
                    int bitrate;
                    if (action == -1) {
                        newBit -= 100;
                        bitrate = (int) (oldBit / 1.2f);
                        if (vbvRatio > 1.0f) {
                            bitrate = (int) (oldBit / vbvRatio);
                        }
                        if (newBit >= bitrate) {
                            bitrate = newBit;
                        }
                    } else {
                        bitrate = oldBit;
                        if (newBit + 50 <= oldBit) {
                            bitrate = newBit + 50;
                        }
                    }
                    swVideoEncoder.setBitrate(bitrate);
                    TDLog.debug(tag, "onAdjustBitrate action: " + action + ", bitrate: " + bitrate);
                }
            }
        });

        // arg1 carries the attempt count and arg2 is 1 on success, 0 on failure.
        recordSender.setReconnectListener((count, success) ->
                sendEventMessage(TDConstants.TD_LIVE_MSG_RECONNECT, count, success ? 1 : 0, null));

        recordSender.setAutoReconnect(autoReconnect);
        // Values of 0 or less fall back to 5 retries and a 5000 ms interval.
        recordSender.setMaxRetries(maxReconnectNum > 0 ? maxReconnectNum : 5);
        recordSender.setRetryIntervalMs(reconnectWaitMs > 0 ? reconnectWaitMs : 5000L);

        // Created only when absent, so repeated prepare() calls keep the same packers until
        // destroy.
        if (javaFlvMuxer == null) {
            javaFlvMuxer = new CodecVideoSource(recordSender, null, avConfig.getVideoConfig(), null, -1L);
            javaFlvMuxer.setListener(null);
            javaFlvMuxer.setOutput(null);
        }
        if (audioFlvPacker == null) {
            audioFlvPacker = new AudioSender(recordSender, avConfig.getAudioConfig());
            audioFlvPacker.setOutput(null);
        }

    }

    /**
     * Stops the sender and its stats, requests a key frame from the video packer before closing
     * it, and drops the audio packer reference.
     */
    private void destroyJavaRtmpFlv() {
        TDLog.info(tag, "destroyJavaRtmpFlv:");

        if (recordSender != null) {
            recordSender.stop();
            recordSender.stopStats();
            recordSender = null;
        }

        if (javaFlvMuxer != null) {
            javaFlvMuxer.requestKeyFrame();
            javaFlvMuxer.close();
            javaFlvMuxer = null;
        }

        if (audioFlvPacker != null) {
            audioFlvPacker = null;
        }

    }

    /**
     * Creates the software video encoder, sets the stream size, rate control and quality from the
     * video config with bitrate in kbps, and routes its output into javaFlvMuxer. Init and config
     * failures are reported as ENC_INIT and ENC_CONFIG errors.
     */
    private void initSwVideoEncoder() {
        TDLog.info(tag, "initSwVideoEncoder:");
        swVideoEncoder = new SwEncoder();

        int ret = swVideoEncoder.init(1);
        if (ret < 0) {
            TDLog.error(tag, "init sw video encoder failed!");
            sendEventMessage(TDConstants.TD_LIVE_MSG_ERROR, TDConstants.TD_LIVE_ERROR_ENC_INIT, ret, "init sw video encoder failed!");
            return;
        }

        TDVideoConfig videoConfig = avConfig.getVideoConfig();
        TDAVParameter avParameter = new TDAVParameter();
        // Bits per second to kbps: 800000 becomes 800.
        avParameter.bitRate = videoConfig.getBitRate() / 1000;
        avParameter.fps = (int) videoConfig.getFrameRate();
        avParameter.width = videoConfig.getWidth();
        avParameter.height = videoConfig.getHeight();
        avParameter.rcMethod = videoConfig.getRcMethod();
        avParameter.vbvRatio = videoConfig.getVbvRatio();
        avParameter.crf = videoConfig.getCrf();
        avParameter.encComplicatedLevel = videoConfig.getEncComplicatedLevel();
        ret = swVideoEncoder.setConfig(avParameter);
        if (ret < 0) {
            TDLog.error(tag, "sw video encoder setConfig failed!");
            sendEventMessage(TDConstants.TD_LIVE_MSG_ERROR, TDConstants.TD_LIVE_ERROR_ENC_CONFIG, ret, "sw video encoder setConfig failed!");
            return;
        }

        // Output type 0 goes to onConfigFrame; types 2 and 3 are pushed as frames; any other type
        // is ignored. javaFlvMuxer must already exist, which prepare() ensures by calling
        // initJavaRtmpFlv first.
        swVideoEncoder.setFrameDataCallback(new TDIFrameDataCallback() {
            @Override
            public void onFrameData(int type, byte[] bytes, int size, long pts) {
                if (type == 0) {
                    ByteBuffer sps = ByteBuffer.wrap(bytes);
                    javaFlvMuxer.onConfigFrame(sps, sps.capacity(), pts);

                } else if (type == 2 || type == 3) {
                    ByteBuffer data = ByteBuffer.wrap(bytes);
                    javaFlvMuxer.pushFrame(data, data.capacity(), pts);
                }
            }
        });
    }

    /**
     * Destroys and clears both software encoders; stopLive and destroy call it in software mode.
     */
    private void destroySwEncoder() {
        TDLog.info(tag, "destroySwEncoder:");
        if (swVideoEncoder != null) {
            swVideoEncoder.destroy();
            swVideoEncoder = null;
        }

        if (swAudioEncoder != null) {
            swAudioEncoder.destroy();
            swAudioEncoder = null;
        }
    }

    /**
     * The video encoder creates the shared muxer. If that failed, destroyHwEncoder has already
     * cleared hwMuxer and the audio encoder is not created.
     */
    private void initHwEncoders() {
        initHwVideoEncoder();
        if (hwMuxer == null) {
            return;
        }
        initHwAudioEncoder();
    }

    /**
     * Reuses the muxer the video encoder created; in software video mode it creates its own
     * capture file and muxer and starts them here. The audio encoder is only created with
     * microphone permission.
     */
    private void initHwAudioEncoder() {
        TDLog.info(tag, "initHwAudioEncoder:");
        boolean isStart = (hwMuxer != null);
        if (!isStart) {
            try {
                // Missing capture file: fall back to live_temp.mp4 in the app cache directory.
                File file = FileUtils.getCaptureFile(Environment.DIRECTORY_DCIM, ".mp4");
                if (file == null) {
                    captureFilePath = new File(context.getCacheDir(), "live_temp.mp4").getAbsolutePath();
                } else {
                    captureFilePath = file.toString();
                }
                hwMuxer = new MediaMuxerWrapper(".mp4", captureFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                TDLog.error(tag, "initHwAudioEncoder:", e);
                return;
            }
        }

        TDAudioConfig audioConfig = avConfig.getAudioConfig();
        if (hasAudioPermission) {
            // Constructing the encoder with hwMuxer and encoderListener registers it; its
            // onPrepared then stores it through setAudioEncoder.
            MediaAudioEncoder encoder = new MediaAudioEncoder(hwMuxer, encoderListener).configure(audioConfig.getSampleRate(),
                    audioConfig.getBitRate(), audioConfig.getSampleSize(), audioConfig.getLayoutType());
            if (pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
                encoder.setOutput(audioFlvPacker);
            }
        } else {
            // Without permission no audio encoder exists, so the destroyed flag is set straight
            // away.
            audioEncoderDestroyed = true;
        }
        // Only a muxer created in this method is prepared and started here; a muxer shared with
        // video was already started.
        if (!isStart) {
            try {
                TDLog.debug(tag, "hw muxer prepare()");
                hwMuxer.prepare();
                TDLog.debug(tag, "hw muxer startRecording()");
                hwMuxer.startRecording();
            } catch (IOException e) {
                e.printStackTrace();
                TDLog.error(tag, "initHwAudioEncoder:", e);
            }
        }

    }

    /**
     * Always creates a new muxer writing a capture mp4 under DCIM, or live_temp.mp4 in the app
     * cache directory when no file is returned. destroyHwEncoder deletes that file.
     */
    private void initHwVideoEncoder() {
        // The output is oriented to match isLandscape(), the encoder writes into the muxer (and
        // javaFlvMuxer for Java RTMP), and any IOException tears the muxer down again.
        TDLog.info(tag, "initHwVideoEncoder:");
        try {
            File file = FileUtils.getCaptureFile(Environment.DIRECTORY_DCIM, ".mp4");
            if (file == null) {
                captureFilePath = new File(context.getCacheDir(), "live_temp.mp4").getAbsolutePath();
            } else {
                captureFilePath = file.toString();
            }
            hwMuxer = new MediaMuxerWrapper(".mp4", captureFilePath);
            TDVideoConfig videoConfig = avConfig.getVideoConfig();
            int width = videoConfig.getWidth();
            int height = videoConfig.getHeight();
            // Example: with isLandscape() true, 1280x720 becomes 720x1280; with it false, 720x1280
            // becomes 1280x720.
            if (isLandscape() && width > height || !isLandscape() && width < height) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            VideoEncoder encoder = new VideoEncoder(hwMuxer, encoderListener)
                    .configure(width, height, videoConfig.getFrameRate(), videoConfig.getBitRate(),
                            videoConfig.getBitRateMode())
                    .setHighBitrate(true);

            if (pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
                encoder.setOutput(javaFlvMuxer);
            }
            // Pacing interval for shouldEncodeFrame, truncated to int: 25 fps gives 40 ms and 30
            // fps gives 33 ms.
            frameIntervalMs = (int) (1000.0f / videoConfig.getFrameRate());

            TDLog.debug(tag, "hw encoder prepare()");
            hwMuxer.prepare();
            TDLog.debug(tag, "hw encoder startRecording()");
            hwMuxer.startRecording();

        } catch (IOException e) {
            e.printStackTrace();
            TDLog.error(tag, "initHwVideoEncoder:", e);
            // Cleanup leaves hwMuxer null, which initHwEncoders and startLive check.
            destroyHwEncoder();
        }
    }

    /**
     * Releases the muxer, deletes the temporary capture file, and requests a garbage collection.
     */
    private void destroyHwEncoder() {
        TDLog.info(tag, "destroyHwEncoder:");
        if (hwMuxer != null) {
            hwMuxer.release();
            hwMuxer = null;
        }

        if (captureFilePath != null) {
            FileUtils.deleteFile(captureFilePath);
            captureFilePath = null;
        }
        System.gc();
    }

    /**
     * Configures the native pusher singleton with the URL read at this moment plus audio and video
     * settings, bitrate in kbps, and forwards its connection and error events as Messages.
     */
    private void initNativePusherManager() {
        TDLog.info(tag, "initNativePusherManager:");
        String url = outputUrl;

        TDAudioConfig audioConfig = avConfig.getAudioConfig();
        TDVideoConfig videoConfig = avConfig.getVideoConfig();
        TDAVParameter config = TDAVParameter.Builder.asBuilder()
                .setSampleRate(audioConfig.getSampleRate())
                .setChannels(audioConfig.getLayoutType())
                .setWidth(videoConfig.getWidth())
                .setHeight(videoConfig.getHeight())
                .setBitRate(videoConfig.getBitRate() / 1000)
                .setFps((int) videoConfig.getFrameRate())
                .build();
        nativePusher = TDPusherManager.getInstance();
        nativePusher.init(url);
        nativePusher.setConfig(config);
        nativePusher.setOnPushListener(new TDPusherManager.OnPushListener() {
            @Override
            public void onConnecting(TDPusherManager push) {
                TDLog.debug(tag, "native pusher onConnecting: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_CONNECTING);
            }

            @Override
            public void onConnected(TDPusherManager push) {
                TDLog.debug(tag, "native pusher onConnected: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_CONNECT_SUCCESS);
            }

            @Override
            public void onOpenStream(TDPusherManager push) {
                TDLog.debug(tag, "native pusher open stream: ");
                sendEmptyEventMessage(TDConstants.TD_LIVE_MSG_OPEN_STREAM_SUCCESS);
            }
        });
        nativePusher.setOnErrorListener(new TDPusherManager.OnErrorListener() {
            @Override
            public void onError(TDPusherManager pusher, int what, int extra, String message) {
                TDLog.error(tag, "onError: code:" + what + ", extra:" + extra + ", info:" + message);
                sendEventMessage(TDConstants.TD_LIVE_MSG_ERROR, what, extra, message);
            }
        });
    }

    /**
     * Stops streaming before releasing the singleton.
     */
    private void destroyNativePusherManager() {
        TDLog.info(tag, "destroyNativePusherManager:");
        if (nativePusher != null) {
            nativePusher.stopLive();
            nativePusher.release();
            nativePusher = null;
        }
    }

    /**
     * Chooses avConfig and previewConfig from the supplied live config when it is valid, otherwise
     * from the device config files, then opens the camera and picks a supported preview size.
     * cameraCapture must already exist.
     */
    private void initConfig() {
        if (null == liveConfig) {
            // use local config
            loadDeviceConfig();
            // Without a live config, the preview matches the chosen stream size and frame rate.
            previewConfig = new TDPreviewConfig();
            previewConfig.setWidth(avConfig.getVideoConfig().getWidth());
            previewConfig.setHeight(avConfig.getVideoConfig().getHeight());
            previewConfig.setFps(avConfig.getVideoConfig().getFrameRate());

            TDLog.info(tag, "initConfig: not set live config, use local config!");
        } else {
            avConfig = new TDAVConfig(liveConfig);
            TDVideoConfig videoConfig = avConfig.getVideoConfig();
            TDAudioConfig audioConfig = avConfig.getAudioConfig();
            previewConfig = liveConfig.getPreviewConfig();

            // check if the config param are valid
            if (videoConfig.getWidth() < 1 || videoConfig.getHeight() < 1
                    || videoConfig.getBitRate() < 1 || videoConfig.getFrameRate() < 1
                    || videoConfig.getBitRateMode() < 0 || videoConfig.getBitRateMode() > 5
                    || audioConfig.getSampleFmt() < 0 || audioConfig.getSampleRate() < 1
                    || audioConfig.getBitRate() < 1 || audioConfig.getLayoutType() < 1) {

                // An invalid config is replaced by the device config and reported as
                // INVALID_ARGUMENT; useLocalConfig stays true.
                loadDeviceConfig();
                TDLog.warn(tag, "initConfig: set live config invalid, use local config!");
                notifyFailed(TDConstants.ERROR_CODE_INVALID_ARGUMENT,
                        "initConfig: set live config invalid, use local config!");
            } else {
                // Orients the stream the same way as initHwVideoEncoder does, e.g. 1280x720
                // becomes 720x1280 when isLandscape() is true.
                if (isLandscape() && videoConfig.getWidth() > videoConfig.getHeight()
                        || !isLandscape() && videoConfig.getWidth() < videoConfig.getHeight()) {
                    int tmp = videoConfig.getWidth();
                    videoConfig.setWidth(videoConfig.getHeight());
                    videoConfig.setHeight(tmp);
                }
                useLocalConfig = false;
                TDLog.info(tag, "initConfig: set live config success!");
            }

            // A preview size below 1 copies the video size; otherwise it is swapped by the same
            // orientation rule.
            if (previewConfig.getWidth() < 1 || previewConfig.getHeight() < 1) {
                previewConfig.setWidth(videoConfig.getWidth());
                previewConfig.setHeight(videoConfig.getHeight());
            } else {
                if (isLandscape() && previewConfig.getWidth() > previewConfig.getHeight()
                        || (!isLandscape() && previewConfig.getWidth() < previewConfig.getHeight())) {
                    int tmp = previewConfig.getWidth();
                    previewConfig.setWidth(previewConfig.getHeight());
                    previewConfig.setHeight(tmp);
                }
            }

            // A preview fps below 1 takes the stream frame rate.
            if (previewConfig.getFps() < 1) {
                previewConfig.setFps(avConfig.getVideoConfig().getFrameRate());
            }

        }
        // The camera is opened during init; preview size selection needs the open camera's size
        // list.
        if (cameraCapture.openCamera(cameraId)) {
            autoSetPreviewSize();
        } else {
            notifyFailed(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL, "initConfig open camera failed!");
        }
        // The encoder mode is fixed here, so changing it requires another init().
        hardEncoder = avConfig.getVideoConfig().isHardEncoder();
        TDLog.info(tag, "initConfig finished ---:\n" + avConfig.toString()
                + "---:\n" + previewConfig.toString());

    }

    /**
     * Selects a config tier by CPU name, then by brand and model, then by the "default" entry,
     * always taking the "low" tier. It throws TDRunTimeException when parsing fails or no tier is
     * found, and finally forces the stream bitrate to 800000.
     */
    private void loadDeviceConfig() {
        Map<String, Map<String, TDAVConfig>> deviceConfigMaps;

        String deviceBrand = SystemUtil.getDeviceBrand();
        String deviceModel = SystemUtil.getSystemModel();
        String deviceCpu = SystemUtil.getCpuName();
        SystemUtil.showSystemBuildInfo();
        TDLog.info(tag, "device info, brand:" + deviceBrand + ",model:" + deviceModel + ",cpu:" + deviceCpu);

        String configFile;
        String targetJson;
        Gson gson = new Gson();
        if (configJson != null && !configJson.isEmpty()) {
            targetJson = configJson;
            // A supplied JSON always counts as portrait, and the empty file name keeps the
            // device-list branch below reachable.
            portraitConfig = true;
            configFile = "";
        } else {
            configFile = selectCpuConfigFile();
            targetJson = AssetFileReader.readAsset(context, configFile);
        }

        Type type = new TypeToken<TDDeviceConfig>() {
        }.getType();
        TDDeviceConfig deviceConfig = null;
        try {
            deviceConfig = gson.fromJson(targetJson, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (deviceConfig == null) {
            // A null parse result or a parse error raises a runtime exception out of init().
            throw new TDRunTimeException("TDERROR:parse cpu config file failed.");
        }

        TDAVConfig settingConfig = null;
        deviceConfigMaps = deviceConfig.getDeviceConfig();
        // The CPU name is the first lookup key; a hit uses that entry's "low" tier directly.
        Map<String, TDAVConfig> cpuConfigMap = deviceConfigMaps.get(deviceCpu);
        if (cpuConfigMap != null) {
            deviceConfigMap = cpuConfigMap;
            settingConfig = deviceConfigMap.get("low");
            TDLog.info(tag, "cpu info, match in json");
        } else if (!"config/TDAVEditorConfigCPUDanceShowing.json".equals(configFile)) {
            // No CPU match: the brand and model list asset is searched, except when the CPU file
            // chosen was the DanceShowing one.
            targetJson = AssetFileReader.readAsset(context, "config/TDAVEditorConfig.json");
            ArrayList<TDDeviceConfig> deviceList = null;
            Type deviceType = new TypeToken<ArrayList<TDDeviceConfig>>() {
            }.getType();
            try {
                deviceList = gson.fromJson(targetJson, deviceType);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (deviceList == null) {
                throw new TDRunTimeException("TDERROR:parse deivces config file failed.");
            }
            for (TDDeviceConfig device : deviceList) {
                // Brands match case-insensitively; the first matching brand with a config map ends
                // the search even when its models do not include this one.
                if (device.getBrand() != null && device.getBrand().equalsIgnoreCase(deviceBrand)) {
                    if (device.getDeviceConfig() != null) {
                        deviceConfigMaps = device.getDeviceConfig();
                        if (null != deviceConfigMaps.get(deviceModel)) {
                            deviceConfigMap = deviceConfigMaps.get(deviceModel);
                            settingConfig = deviceConfigMap.get("low");
                            TDLog.info(tag, "device info, match in json");
                        }
                        break;
                    }
                }
            }
            // Falls back to the "default" entry of the first list element.
            if (settingConfig == null) {
                deviceConfigMaps = deviceList.get(0).getDeviceConfig();
                deviceConfigMap = deviceConfigMaps.get("default");
                settingConfig = deviceConfigMap.get("low");
                TDLog.info(tag, "device info, get default setting");
            }

            // A tier narrower than tall marks the config as portrait, which triggers the swap
            // below.
            if (settingConfig.getVideoConfig().getWidth() < settingConfig.getVideoConfig().getHeight()) {
                portraitConfig = true;
            }
        } else {
            deviceConfigMaps = deviceConfig.getDeviceConfig();
            deviceConfigMap = deviceConfigMaps.get("default");
            settingConfig = deviceConfigMap.get("low");
            TDLog.info(tag, "cpu info, get default setting");
        }
        if (settingConfig == null) {
            throw new TDRunTimeException("TDERROR:get default device config failed.");
        }

        // Both tiers are swapped, so deviceConfigMap must contain a "high" entry whenever
        // portraitConfig is true.
        if (portraitConfig) {
            TDVideoConfig videoConfig = settingConfig.getVideoConfig();
            int tmp = videoConfig.getWidth();
            videoConfig.setWidth(videoConfig.getHeight());
            videoConfig.setHeight(tmp);

            TDVideoConfig highVideoConfig = deviceConfigMap.get("high").getVideoConfig();
            tmp = highVideoConfig.getWidth();
            highVideoConfig.setWidth(highVideoConfig.getHeight());
            highVideoConfig.setHeight(tmp);
        }

        // The bitrate is always 800000 on this path, whatever the file says.
        avConfig = new TDAVConfig(settingConfig);
        avConfig.getVideoConfig().setBitRate(800000);
    }

    /**
     * Chooses the config asset and portraitConfig from the target aspect. Exactly 3x4 or 4x3
     * selects the CPU file, and exactly 16x9 or 9x16 selects the DanceShowing file. Other sizes go
     * to whichever of those ratios is closer: 1280x720 (1.778) is nearest 16:9, giving
     * portraitConfig false and DanceShowing; 640x480 (1.333) gives true and the CPU file.
     */
    private String selectCpuConfigFile() {
        String configFile = "config/TDAVEditorConfigCPUDanceShowing.json";
        if (videoWidth == 3 && videoHeight == 4) {
            portraitConfig = false;
        } else if (videoWidth == 4 && videoHeight == 3) {
            portraitConfig = true;
        } else if (videoWidth == 16 && videoHeight == 9) {
            portraitConfig = false;
            return configFile;
        } else if (videoWidth == 9 && videoHeight == 16) {
            portraitConfig = true;
            return configFile;
        } else {
            float horizontalPortraitDiff;
            float horizontalLandscapeDiff;
            float aspectRatio = (float) videoWidth / videoHeight;
            if (videoWidth > videoHeight) {
                horizontalPortraitDiff = Math.abs(aspectRatio - 4.0f / 3);
                horizontalLandscapeDiff = Math.abs(aspectRatio - 16.0f / 9);
                if (horizontalPortraitDiff < horizontalLandscapeDiff) {
                    portraitConfig = true;
                } else {
                    portraitConfig = false;
                    return configFile;
                }
            } else {
                horizontalPortraitDiff = Math.abs(aspectRatio - 3.0f / 4);
                horizontalLandscapeDiff = Math.abs(aspectRatio - 9.0f / 16);
                if (horizontalPortraitDiff < horizontalLandscapeDiff) {
                    portraitConfig = false;
                } else {
                    portraitConfig = true;
                    return configFile;
                }
            }
        }
        configFile = "config/TDAVEditorConfigCPU.json";
        return configFile;
    }

    /**
     * Replaces previewConfig's size with a supported camera size in three passes: an exact match,
     * then the closest size with the target aspect that is not smaller in total, then the nearest
     * size by summed difference. It returns early if the size list cannot be read.
     */
    private void autoSetPreviewSize() {
        if (null == cameraCapture) {
            return;
        }
        int width = previewConfig.getWidth();
        int height = previewConfig.getHeight();
        TDLog.info(tag, "video setting resoltuion size=(" + width + "," + height + ")");

        List<Camera.Size> supportVideoSize;
        try {
            supportVideoSize = cameraCapture.getCamera().listPreviewSizes();
        } catch (RuntimeException e) {
            TDLog.error(tag, "autoSetSupportPreviewSize: ", e);
            e.printStackTrace();
            return;
        }
        if (null == supportVideoSize) {
            return;
        }
        for (Camera.Size size : supportVideoSize) {
            TDLog.info(tag, "camera video resoltuion size=(" + size.width + "," + size.height + ")");
        }

        if (onScreenRender == null) {
            TDLog.warn(tag, "autoSetSupportPreviewSize: GLRender is null!");
            return;
        }
        TDLog.info(tag, "mTargetAspectRation=" + onScreenRender.getTargetWidth() + "/" + onScreenRender.getTargetHeight());

        // For a portrait-shaped request, the camera's Size objects are swapped in place, so
        // comparisons below use the same orientation as the request.
        if (width < height) {
            for (int i = 0; i < supportVideoSize.size(); i++) {
                int tempint = supportVideoSize.get(i).width;
                supportVideoSize.get(i).width = supportVideoSize.get(i).height;
                supportVideoSize.get(i).height = tempint;
            }
        }

        // first look for an exact match
        boolean matched = false;
        for (Camera.Size size : supportVideoSize) {
            TDLog.debug(tag, "search perfect match preview size: (" + size.width + "," + size.height + ")");
            if (size.width == previewConfig.getWidth() && size.height == previewConfig.getHeight()) {
                width = size.width;
                height = size.height;
                TDLog.debug(tag, "perfect match! best_size: (" + width + "," + height + ")");
                matched = true;
                break;
            }
        }

        // then the closest size with the target aspect ratio that is not smaller
        if (!matched) {
            int fitIndex = -1;
            int fitDist = Integer.MAX_VALUE;
            for (int i = 0; i < supportVideoSize.size(); i++) {
                Camera.Size size = supportVideoSize.get(i);
                TDLog.debug(tag, "search ratio match preview size: (" + size.width + "," + size.height + ")");
                // The float ratios must be exactly equal, e.g. target 9x16 and 1080x1920 give 120
                // == 120. For a 720x1280 request, 1080x1920 qualifies since 3000 >= 2000, at
                // distance 360 + 640 = 1000.
                if (((float) size.width / onScreenRender.getTargetWidth() ==
                        (float) size.height / onScreenRender.getTargetHeight())) {
                    int horizontalDist = Math.abs(size.width - previewConfig.getWidth());
                    int verticalDist = Math.abs(size.height - previewConfig.getHeight());
                    if (width + height <= size.width + size.height) {
                        int dist = horizontalDist + verticalDist;
                        if (dist < fitDist) {
                            fitDist = dist;
                            fitIndex = i;
                        }
                    }
                }
            }
            if (fitIndex != -1) {
                Camera.Size size = supportVideoSize.get(fitIndex);
                width = size.width;
                height = size.height;
                matched = true;
            }
        }

        // otherwise the nearest size
        if (!matched) {
            // Last resort: the smallest summed width and height difference; strict < keeps the
            // first of equal candidates.
            int bestIndex = 0;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < supportVideoSize.size(); i++) {
                Camera.Size size = supportVideoSize.get(i);
                TDLog.debug(tag, "search near preview size: (" + size.width + "," + size.height + ")");
                int dist = Math.abs(size.width - previewConfig.getWidth()) +
                        Math.abs(size.height - previewConfig.getHeight());
                if (dist < bestDist) {
                    bestIndex = i;
                    bestDist = dist;
                }
            }
            Camera.Size bestSize = supportVideoSize.get(bestIndex);
            width = bestSize.width;
            height = bestSize.height;

            TDLog.debug(tag, "near match! size: (" + width + "," + height + ")");
        }

        previewConfig.setWidth(width);
        previewConfig.setHeight(height);
        TDLog.info(tag, "auto set preview size=(" + width + "," + height + ")");

    }

    /**
     * The face processor reads the camera through cameraCapture and needs the current camera id
     * for orientation; marking the context dirty forces the encoder to attach again.
     */
    private void initSenseInput() {
        TDLog.info(tag, "initSenseInput:");
        senseProcess = new SenseProcessor(context, cameraCapture);
        senseProcess.setCameraId(cameraId);
        senseProcess.setSaveFrameHandler(new SaveFrameHandler(context));
        markEglContextDirty();
    }

    /**
     * The renderer starts with currentFilter as its active filter; every later pass swaps filters
     * into it.
     */
    private void initFilterRender() {
        TDLog.info(tag, "initFilterRender:");
        currentFilter = new BaseFilter();
        thinBodyFilter = new BeautyFilter();
        stableEncoderFilter = new BeautyFilter();
        mirrorFilter = new MirrorFilter();
        rtcVideoFilter = new ImageFilterPipeline();
        coursewareFilter = new ImageFilterPipeline();
        watermarkFilter = new WatermarkFilter();
        filterList = new ArrayList<>();
        filterRender = new FilterRenderer(currentFilter);
    }

    /**
     * Builds the offscreen EGL helper with its own context and a 512x512 pbuffer, and installs its
     * renderer, which holds the whole per-frame pipeline. It then configures the on-screen view so
     * its context shares objects with the offscreen one. The fps sampling timer also starts here.
     */
    private void initGL() {
        TDLog.info(tag, "initGL:");

        offscreenGl = new OffscreenEglHelper(context);
        offscreenGl.setEglContextFactory(new OffscreenEglHelper.EglContextFactory() {
            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                int[] attributeList = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                EGLContext eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributeList);
                // shared with the on-screen GLSurfaceView context
                LiveRecorder.this.eglContext = eglContext;
                // The created context is also stored in eglContext, the share context the
                // on-screen factory below passes to eglCreateContext.
                return eglContext;
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                if (!egl.eglDestroyContext(display, context)) {
                    TDLog.error("destroyContext", "display:" + display + " context: " + context);
                }
            }
        });
        offscreenGl.setEglSurfaceFactory(new OffscreenEglHelper.EglSurfaceFactory() {
            @Override
            public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, Object nativeWindow) {
                // The pbuffer size is fixed at 512x512, independent of the video size.
                int[] surfaceAttribs = {
                        EGL10.EGL_WIDTH, 512,
                        EGL10.EGL_HEIGHT, 512,
                        EGL10.EGL_NONE
                };
                return egl.eglCreatePbufferSurface(display, eglConfig, surfaceAttribs);
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                if (egl.eglDestroySurface(display, surface)) {
                    return;
                }
                TDLog.error("destroyContext", "display:" + display + " surface: " + surface);
            }
        });
        offscreenGl.setClientVersion(2);
        // RGBA 8888 with a 16-bit depth buffer, the same format requested for the on-screen view.
        offscreenGl.setEglConfig(8, 8, 8, 8, 16, 0);

        // Samples capture fps every second; after five samples it chooses the drop mode and
        // cancels itself.
        startCaptureFpsTimer(1000L);

        offscreenGl.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                TDLog.debug(tag, "onSurfaceCreated off screen");

                // Frames are drawn on demand: onFrameAvailable2 requests each one. Capture starts
                // only once the GL context exists.
                offscreenGl.setDrawMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                startCapturing();

                GLES20.glEnable(GLES20.GL_DITHER);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);

                if (renderer != null) {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (senseProcess != null) {
                    senseProcess.onSurfaceCreated(gl, config);
                }
                if (filterRender != null) {
                    filterRender.onSurfaceCreated();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                TDLog.debug(tag, "onSurfaceChanged off screen");
                // The viewport and preview layout use the chosen preview size, not the pbuffer
                // size passed in.
                setViewport(previewConfig.getWidth(), previewConfig.getHeight());

                if (offscreenRender == null) {
                    TDLog.error(tag, "onSurfaceChanged: GLRender is null");
                    return;
                }

                // After init the renderer knows its output size, which then sizes the main
                // texture, the external renderer, face processing and the filter renderer; the
                // view size is the stream size.
                offscreenRender.init();
                int imgW = offscreenRender.getOutputWidth();
                int imgH = offscreenRender.getOutputHeight();
                //set texID size
                offscreenRender.setMainSize(imgW, imgH, 1);
                //set display size
                offscreenRender.setViewSize(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight(), 1);

                if (renderer != null) {
                    renderer.onSurfaceChanged(gl, imgW, imgH);
                }
                if (senseProcess != null) {
                    senseProcess.setRender(offscreenRender);
                    senseProcess.setViewport(imgW, imgH);
                }
                if (filterRender != null) {
                    filterRender.onSurfaceChanged(imgW, imgH);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Runs once per camera frame. Each stage takes the previous texture and returns a
                // new one, and the composed result becomes showTexture. While living, a second
                // path builds the texture to encode, which for the front camera is mirrored, and
                // then pushes to RTC and RTMP.
                long startTs = System.currentTimeMillis();

                // During a camera switch the frame is dropped without requesting an on-screen
                // draw.
                if (cameraCapture.isSwitching()) {
                    TDLog.warn(tag, "onDrawFrame: off screen, Camera Changing");
                    return;
                }
                synchronized (captureLock) {
                    // Counted before any early exit, so the fps task measures camera delivery
                    // rather than completed draws.
                    ++capturedFrameCount;
                }
                if (cameraCapture.getSurfaceTexture() != null) {
                    try {
                        // Latches the newest camera image into the external texture; a failure is
                        // logged and drawing continues with the previous image.
                        cameraCapture.getSurfaceTexture().updateTexImage();
                    } catch (IllegalStateException e) {
                        TDLog.error(tag, "onDrawFrame: ", e);
                        e.printStackTrace();
                    }
                } else {
                    TDLog.warn(tag, "onDrawFrame: off screen break, SurfaceTexture is null.");
                    return;
                }
                if (offscreenRender == null) {
                    TDLog.warn(tag, "onDrawFrame: off screen break, GLRender is null");
                    return;
                }

                // Intervals are sampled only while not living. Example: 25 intervals of 33 ms give
                // about 30.3 fps once the ring has wrapped.
                if (!living) {
                    long frameTime = System.nanoTime() / 1000;
                    if (lastFrameTime != 0) {
                        if (frameIndex >= FPS_SAMPLE_COUNT) {
                            frameIndex = 0;
                            frameRateReady = true;
                        }

                        // convert to ms
                        frameIntervals[frameIndex] = (frameTime - lastFrameTime) / 1000;
                        frameIndex++;
                    }
                    updateAverageFps();

                    lastFrameTime = frameTime;
                }

                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // The mirrored output path needs a mirror filter, flipFrontOutVideo and the front
                // camera id.
                boolean isFrontCamera = mirrorFilter != null && flipFrontOutVideo && cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
                long t;
                t = perfTimerStart();
                // The raw camera image is shown when face processing is missing, not ready,
                // disabled, or set to show the original.
                boolean showOriginal = senseProcess == null || !senseProcess.isReady() || !senseProcess.isEnabled() || senseProcess.isShowOriginal();
                int previewTextureId = offscreenRender.renderFrameFlipped(cameraCapture.getTextureId(),
                        null, showOriginal);

                if (drawTextureListener != null) {
                    drawTextureListener.onDrawTexturePre(previewTextureId);
                }

                logPerf(t, "pre process");
                // Zoom and body scale share one pass that runs only when either differs from 1.0.
                // The axis receiving the body scale depends on orientation and the parity of the
                // direction; e.g. with isLandscape() true and direction 1, width gets zoom * thin
                // and height gets zoom.
                if (filterRender != null && thinBodyFilter != null && (thinBodyValue != 1.0f || zoomScale != 1.0f)) {
                    t = perfTimerStart();
                    int degreeTemp = orientationUtil.getDirection();
                    if (isLandscape()) {
                        if (degreeTemp % 2 == 1) {
                            thinBodyFilter.setWidthScale(zoomScale * thinBodyValue);
                            thinBodyFilter.setHeightScale(zoomScale);
                        } else {
                            thinBodyFilter.setWidthScale(zoomScale);
                            thinBodyFilter.setHeightScale(zoomScale * thinBodyValue);
                        }
                    } else {
                        if (degreeTemp % 2 == 0) {
                            thinBodyFilter.setWidthScale(zoomScale * thinBodyValue);
                            thinBodyFilter.setHeightScale(zoomScale);
                        } else {
                            thinBodyFilter.setWidthScale(zoomScale);
                            thinBodyFilter.setHeightScale(zoomScale * thinBodyValue);
                        }
                    }

                    filterRender.swapFilter(thinBodyFilter, false);
                    previewTextureId = filterRender.drawFrame(previewTextureId, null);
                    logPerf(t, "rect scale filter process");
                }

                if (renderer != null) {
                    // The external renderer may replace the texture and runs before face
                    // processing.
                    previewTextureId = renderer.onDrawFrame(gl, previewTextureId);
                }

                // Face processing needs a preview byte frame of imgW * imgH * 3 / 2 bytes, e.g.
                // 720x1280 gives 1382400. A missing or mismatched frame returns from the whole
                // draw, so no on-screen render is requested for it.
                if (senseProcess != null && faceDetectEnabled) {
                    t = perfTimerStart();
                    if (previewData == null) {
                        TDLog.warn(tag, "onDrawFrame: sense process break, image data is null");
                        return;
                    }
                    int imgW = offscreenRender.getOutputWidth();
                    int imgH = offscreenRender.getOutputHeight();
                    if (senseFrame == null || senseFrame.length != imgW * imgH * 3 / 2) {
                        senseFrame = new byte[imgW * imgH * 3 / 2];
                    }

                    if (cameraCapture.isSwitching() || previewData.length != senseFrame.length) {
                        TDLog.warn(tag, "onDrawFrame: sense process break, " +
                                "isCameraChanging:" + cameraCapture.isSwitching() + ", data size not match");
                        return;
                    }

                    // The copy happens under frameLock, so onPreviewFrame2 cannot overwrite
                    // previewData halfway through it.
                    synchronized (frameLock) {
                        System.arraycopy(previewData, 0, senseFrame, 0, previewData.length);
                    }
                    previewTextureId = senseProcess.process(previewTextureId, senseFrame);

                    logPerf(t, "senseME process");
                }
                // normalTextureID keeps the pre-filter texture. For the back camera it is replaced
                // after stickers, so RTC gets the filtered frame without overlays; for the front
                // camera the mirrored pass applies the filters again itself.
                int normalTextureID = previewTextureId;

                if (filterRender != null && filterEnabled) {
                    t = perfTimerStart();
                    // Filters run in list order, each output feeding the next; ModeFilters receive
                    // the current mode and every filter is drawn unmirrored.
                    synchronized (filterList) {
                        for (BaseFilter filter : filterList) {
                            if (filter instanceof ModeFilter) {
                                ((ModeFilter) filter).setMode(filterTypeCode);
                            }
                            filter.setMirrored(false);
                            applyFilter(filter);
                            previewTextureId = filterRender.drawFrame(previewTextureId, null);
                        }
                    }
                    logPerf(t, "multi filters process");
                }

                if (senseProcess != null && faceDetectEnabled) {
                    t = perfTimerStart();
                    // Stickers are drawn after the user filters, unmirrored.
                    previewTextureId = senseProcess.processSticker(previewTextureId, false);
                    logPerf(t, "sticker process");
                }

                if (!isFrontCamera) {
                    normalTextureID = previewTextureId;
                }
                // Overlays are drawn in a fixed order: courseware, then remote RTC video, then
                // watermark, each only when enabled and its texture exists.
                if (coursewareFilter != null && coursewareEnabled && coursewareTexture != NO_TEXTURE) {
                    t = perfTimerStart();
                    coursewareFilter.setMirrored(false);
                    coursewareFilter.setTexture(coursewareTexture);
                    filterRender.swapFilter(coursewareFilter, false);
                    previewTextureId = filterRender.drawFrame(previewTextureId, null);
                    logPerf(t, "courseware mix process");
                }

                if (rtcVideoFilter != null && rtcManager != null && rtcCalling && rtcVideoTexture != NO_TEXTURE) {
                    t = perfTimerStart();
                    rtcVideoFilter.setMirrored(false);
                    rtcVideoFilter.setTexture(rtcVideoTexture);
                    filterRender.swapFilter(rtcVideoFilter, false);
                    previewTextureId = filterRender.drawFrame(previewTextureId, null);
                    logPerf(t, "rtc video mix process");
                }

                if (watermarkFilter != null && watermarkEnabled && watermarkTexture != NO_TEXTURE) {
                    t = perfTimerStart();
                    watermarkFilter.setMirrored(false);
                    watermarkFilter.setTexture(watermarkTexture);
                    filterRender.swapFilter(watermarkFilter, false);
                    previewTextureId = filterRender.drawFrame(previewTextureId, null);
                    logPerf(t, "watermark process");
                }

                // The encode path exists only while living; the preview path above always runs.
                if (living) {
                    int stickerTextureId;
                    if (isFrontCamera) {
                        t = perfTimerStart();
                        // The front camera path first flips the unfiltered texture with a 180
                        // degree rotation about the X axis, combined with the camera transform,
                        // and then repeats the filters, stickers and overlays mirrored.
                        cameraCapture.getSurfaceTexture().getTransformMatrix(transformMatrix);
                        float[] transform = new float[16];
                        Matrix.setIdentityM(transform, 0);
                        Matrix.setRotateM(transform, 0, 180, 1, 0, 0);
                        mirrorFilter.setTransform(transform);
                        mirrorFilter.setTextureMatrix(transformMatrix);
                        filterRender.swapFilter(mirrorFilter, false);
                        stickerTextureId = filterRender.drawFrame(normalTextureID, null);
                        logPerf(t, "mirror process");

                        // Mirrored ModeFilters get the reversed mode, which swaps 0 and 1.
                        if (filterRender != null && filterEnabled) {
                            t = perfTimerStart();
                            synchronized (filterList) {
                                for (BaseFilter filter : filterList) {
                                    if (filter instanceof ModeFilter) {
                                        ((ModeFilter) filter).setMode(getReverseFilterType(filterTypeCode));
                                    }
                                    filter.setMirrored(true);
                                    applyFilter(filter);
                                    stickerTextureId = filterRender.drawFrame(stickerTextureId, null);
                                }
                            }
                            logPerf(t, "mirror multi filters process");
                        }
                        if (senseProcess != null && faceDetectEnabled) {
                            t = perfTimerStart();
                            stickerTextureId = senseProcess.processSticker(stickerTextureId, true);
                            logPerf(t, "mirror sticker process");
                        }

                        if (coursewareFilter != null && coursewareEnabled && coursewareTexture != NO_TEXTURE) {
                            t = perfTimerStart();
                            coursewareFilter.setMirrored(true);
                            coursewareFilter.setTexture(coursewareTexture);
                            filterRender.swapFilter(coursewareFilter, false);
                            stickerTextureId = filterRender.drawFrame(stickerTextureId, null);
                            logPerf(t, "mirror courseware mix process");
                        }

                        if (watermarkFilter != null && watermarkEnabled && watermarkTexture != NO_TEXTURE) {
                            t = perfTimerStart();
                            watermarkFilter.setMirrored(true);
                            watermarkFilter.setTexture(watermarkTexture);
                            filterRender.swapFilter(watermarkFilter, false);
                            stickerTextureId = filterRender.drawFrame(stickerTextureId, null);
                            logPerf(t, "mirror watermark process");
                        }
                        // RTC receives the pre-filter texture here, before the RTC overlay is
                        // drawn onto the encode texture.
                        pushFrameToRtc(normalTextureID);

                        // The remote video overlay goes onto the mirrored encode texture after the
                        // local frame was sent to RTC.
                        if (rtcVideoFilter != null && rtcManager != null && rtcCalling && rtcVideoTexture != NO_TEXTURE) {
                            rtcVideoFilter.setMirrored(true);
                            rtcVideoFilter.setTexture(rtcVideoTexture);
                            filterRender.swapFilter(rtcVideoFilter, false);
                            stickerTextureId = filterRender.drawFrame(stickerTextureId, null);
                        }

                    } else {
                        pushFrameToRtc(normalTextureID);
                        // For the back camera, -1 is replaced below by previewTextureId, so the
                        // encoded frame equals the on-screen frame.
                        stickerTextureId = -1;
                    }

                    if (stickerTextureId == -1) {
                        stickerTextureId = previewTextureId;
                    }

                    // A final pass through stableEncoderFilter produces the texture that is
                    // encoded and read back.
                    if (filterRender != null && stableEncoderFilter != null) {
                        t = perfTimerStart();
                        filterRender.swapFilter(stableEncoderFilter, false);
                        stickerTextureId = filterRender.drawFrame(stickerTextureId, null);
                        logPerf(t, "stable encoder texId process");
                    }

                    // Wait all opengl task done. can't use glFlush because it not block the thread.
                    GLES20.glFinish();

                    // Hardware mode hands the texture directly to the encoder instead of reading
                    // pixels back.
                    if (hardEncoder) {
                        if (textureIds == null) {
                            textureIds = new int[1];
                        }
                        textureIds[0] = stickerTextureId;

                        // A new texture id means the encoder must attach again before rendering.
                        if (lastEncodedTexture != textureIds[0]) {
                            markEglContextDirty();
                        }

                        cameraCapture.getSurfaceTexture().getTransformMatrix(transformMatrix);
                        // For the front camera the transform is mirrored horizontally, as worked
                        // through in applyMirror.
                        applyMirror(transformMatrix, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
                        synchronized (this) {
                            if (videoEncoder != null) {
                                // Attaching uses the current offscreen context, which is valid
                                // because this runs on the offscreen GL thread.
                                if (eglContextDirty) {
                                    lastEncodedTexture = textureIds[0];
                                    videoEncoder.attachEglContext(EGL14.eglGetCurrentContext(), textureIds[0]);
                                    eglContextDirty = false;
                                }
                                // The first frame after prepare() only attaches. Later frames are
                                // encoded only when shouldEncodeFrame allows it, which caps the
                                // rate at the configured frame rate.
                                if (!skipFirstFrame) {
                                    if (shouldEncodeFrame()) {
                                        videoEncoder.renderFrame(transformMatrix, encodeMatrix);
                                    }
                                } else {
                                    skipFirstFrame = false;
                                }
                            }
                        }
                    }
                    // Called in every mode. It reads pixels back and consumes a timestamp, but
                    // only sends them to the native pusher or the software encoder.
                    pushFrameToRtmp(stickerTextureId);
                }

                // The on-screen thread draws this texture on its next frame.
                showTexture = previewTextureId;
                if (drawTextureListener != null) {
                    drawTextureListener.onDrawTextureAfter(previewWidth, previewHeight, previewTextureId);
                }
                if (performanceListener != null) {
                    performanceListener.onFrameCost(System.currentTimeMillis() - startTs);
                }

                // Each offscreen frame triggers exactly one on-screen draw.
                requestRender();
            }
        });

        glSurfaceView.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                int[] attributeList = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                // eglContext is the offscreen context captured above, so the on-screen context can
                // sample showTexture.
                return egl.eglCreateContext(display, eglConfig, eglContext, attributeList);
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                if (!egl.eglDestroyContext(display, context)) {
                    TDLog.error("eglDestroyContext", "display:" + display + " context: " + context);
                }
            }
        });
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // The recorder itself renders the view, through the three on-screen callbacks.
        glSurfaceView.setRenderer(this);
    }

    /**
     * Runs on the offscreen GL thread so the current context is the one the textures live in. If
     * no texture has been produced yet, attaching happens later through the dirty flag in the draw
     * loop.
     */
    private void setVideoEncoder(final VideoEncoder encoder) {
        if (offscreenGl == null) {
            return;
        }
        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (encoder != null && textureIds != null) {
                        encoder.attachEglContext(EGL14.eglGetCurrentContext(), textureIds[0]);
                    }
                    videoEncoder = encoder;
                }
            }
        });
    }

    /**
     * Called from the encoder callback threads; the audio callbacks read this field on every
     * buffer.
     */
    private void setAudioEncoder(final MediaAudioEncoder encoder) {
        audioEncoder = encoder;
    }

    @Override
    public void onResume() {
        TDLog.info(tag, "onResume:");
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "onResume failed, please call init first!");
            return;
        }
        if (offscreenRender == null) {
            offscreenRender = new GlRenderer();
            offscreenRender.setTargetSize(videoWidth, videoHeight);
            offscreenRender.setContext(context);
        }

        if (onScreenRender == null) {
            onScreenRender = new GlRenderer();
            onScreenRender.setTargetSize(videoWidth, videoHeight);
            onScreenRender.setContext(context);
        }

        // Failing to open the camera aborts the resume; paused stays true.
        if (!cameraCapture.openCamera(cameraId)) {
            TDLog.error(tag, "onResume: open camera failed");
            notifyFailed(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL, "open camera failed");
            return;
        }

        if (orientationUtil != null) {
            orientationUtil.enable();
        }
        if (living && cameraCapture != null) {
            if (!cameraCapture.isRunning()) {
                startCaptureVideo();
            }
        }
        // Besides storing the flag, this re-applies the preview size and marks the encoder context
        // dirty.
        enableFaceDetect(faceDetectEnabled);

        // While living, onPause left the offscreen thread running, so it is not started again.
        if (!living && offscreenGl != null) {
            offscreenGl.start();
        }

        paused = false;
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
            glSurfaceView.forceLayout();

            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The update only queues a task on the offscreen GL thread, where the texture
                    // is actually created.
                    if (coursewareEnabled && coursewareTexture == NO_TEXTURE && coursewareBitmap != null) {
                        updateCoursewareTexture(coursewareBitmap);
                    }

                    if (watermarkEnabled && watermarkTexture == NO_TEXTURE && watermarkBitmap != null) {
                        updateWatermarkTexture(watermarkBitmap);
                    }
                }
            });
        }
        if (senseProcess != null) {
            senseProcess.resume();
        }
    }

    @Override
    public void onPause() {
        TDLog.info(tag, "onPause:");
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "onPause failed, please call init first!");
            return;
        }
        if (paused) {
            return;
        }

        paused = true;
        if (!living) {
            stopCapture();
        }
        if (orientationUtil != null) {
            orientationUtil.disable();
        }

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Clearing showTexture makes the on-screen draw a no-op until the offscreen
                    // thread produces a new frame.
                    if (showTexture != NO_TEXTURE) {
                        showTexture = NO_TEXTURE;
                    }

                    if (onScreenRender != null) {
                        onScreenRender.release();
                        onScreenRender = null;
                    }
                }
            });
            glSurfaceView.onPause();
        }

        // The teardown is queued before stop() so filter, texture and renderer release runs with
        // the offscreen context current. onResume rebuilds the renderer and re-uploads the
        // overlays.
        if (!living && offscreenGl != null) {
            offscreenGl.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filterList != null && filterList.size() > 0) {
                        synchronized (filterList) {
                            for (BaseFilter filter : filterList) {
                                filter.destroy();
                            }
                        }
                    }

                    if (currentFilter != null) {
                        currentFilter.destroy();
                    }

                    if (thinBodyFilter != null) {
                        thinBodyFilter.destroy();
                    }

                    if (stableEncoderFilter != null) {
                        stableEncoderFilter.destroy();
                    }

                    if (mirrorFilter != null) {
                        mirrorFilter.destroy();
                    }

                    if (rtcVideoFilter != null) {
                        rtcVideoFilter.destroy();
                        deleteRtcVideoTexture();
                    }

                    if (coursewareFilter != null) {
                        coursewareFilter.destroy();
                        deleteCoursewareTexture();
                    }

                    if (watermarkFilter != null) {
                        watermarkFilter.destroy();
                        deleteWatermarkTexture();
                    }

                    if (cameraCapture != null) {
                        cameraCapture.release();
                    }

                    if (offscreenRender != null) {
                        offscreenRender.release();
                        offscreenRender = null;
                    }

                    if (senseProcess != null) {
                        senseProcess.release();
                    }
                }
            });
            offscreenGl.stop();
        }

    }

    @Override
    public void destroy() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "destroy failed, this object not init!");
            return;
        }
        stopCapture();
        if (!paused) {
            onPause();
        }
        if (rtcCalling) {
            stopRTC();
        }
        if (living) {
            stopLive();
        }
        if (rtcManager != null) {
            rtcManager.release();
        }
        TDLog.info(tag, "destroy:");
        if (senseProcess != null) {
            senseProcess.destroy();
        }

        if (filterRender != null) {
            // The filter list is cleared by delAllFilter's own queued task; the task below
            // destroys the fixed filters and recycles the overlay bitmaps.
            filterRender.releaseTexture();
            delAllFilter();
            if (offscreenGl != null) {
                offscreenGl.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFilter != null) {
                            currentFilter.destroy();
                            currentFilter = null;
                        }

                        if (thinBodyFilter != null) {
                            thinBodyFilter.destroy();
                            thinBodyFilter = null;
                        }

                        if (stableEncoderFilter != null) {
                            stableEncoderFilter.destroy();
                            stableEncoderFilter = null;
                        }

                        if (mirrorFilter != null) {
                            mirrorFilter.destroy();
                            mirrorFilter = null;
                        }

                        if (rtcVideoFilter != null) {
                            rtcVideoFilter.destroy();
                            deleteRtcVideoTexture();
                            rtcVideoFilter = null;
                        }

                        if (coursewareFilter != null) {
                            coursewareFilter.destroy();
                            deleteCoursewareTexture();
                            coursewareFilter = null;
                            if (coursewareBitmap != null) {
                                coursewareBitmap.recycle();
                                coursewareBitmap = null;
                            }
                        }

                        if (watermarkFilter != null) {
                            watermarkFilter.destroy();
                            deleteWatermarkTexture();
                            watermarkFilter = null;
                            if (watermarkBitmap != null) {
                                watermarkBitmap.recycle();
                                watermarkBitmap = null;
                            }
                        }

                        if (cameraCapture != null) {
                            cameraCapture.release();
                        }

                        if (offscreenRender != null) {
                            offscreenRender.release();
                            offscreenRender = null;
                        }
                        TDLog.destroy();
                        initialized = false;
                        onDestroyNotify();
                    }
                });
            }
        }
        // Hardware encoders were already released by stopLive; only software encoders remain here.
        if (!hardEncoder) {
            destroySwEncoder();
        }

        if (timestampQueue != null) {
            timestampQueue.clear();
            timestampQueue = null;
        }
    }

    @Override
    public void prepare(long durationLimitMs) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "prepare failed, please call init first!");
            return;
        }
        if (living) {
            return;
        }

        if (TextUtils.isEmpty(outputUrl)) {
            notifyFailed(TDConstants.ERROR_CODE_INVALID_ARGUMENT, "prepare failed, output url is null!");
            return;
        }

        // Resets the static pacing counter and the per-session flags, so the first encoded frame
        // starts a new pacing window.
        sentFrameCount = 0;
        videoEncoderDestroyed = false;
        audioEncoderDestroyed = false;
        skipFirstFrame = true;
        if (pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
            TDLog.info(tag, "prepare: use java rtmp pusher");
            initJavaRtmpFlv();
            if (hardEncoder) {
                initHwEncoders();
            } else {
                initSwVideoEncoder();
                initHwAudioEncoder();
            }
        } else if (pusherType == TDPusherType.PUSHER_TYPE_NATIVE_RTMP) {
            TDLog.info(tag, "prepare: use native rtmp pusher");
            initNativePusherManager();
        }

    }

    @Override
    public void startLive() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "startRecording failed, please call init first!");
            return;
        }
        TDLog.info(tag, "startLive:");

        if (pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
            if (hardEncoder && hwMuxer == null) {
                notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "startLive failed, video encoder not prepared!");
                return;
            }
            if (!hardEncoder && swAudioEncoder != null) {
                swAudioEncoder.startEncoder();
            }
            if (!hardEncoder && swVideoEncoder != null) {
                swVideoEncoder.startEncoder();
            }

            if (recordSender != null) {
                recordSender.setUrl(outputUrl);
                recordSender.startStats(1000L);
                recordSender.start4(context);
            }
        } else if (pusherType == TDPusherType.PUSHER_TYPE_NATIVE_RTMP) {
            if (nativePusher != null) {
                nativePusher.startLive();
            }
        }

        living = true;
    }

    @Override
    public void stopLive() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "stopRecording failed, please call init first!");
            return;
        }

        TDLog.info(tag, "stopLive:");
        if (!living) {
            return;
        }

        // RTC is ended first, so its audio path stops feeding the encoders before they go away.
        if (rtcCalling) {
            stopRTC();
        }
        // living goes false before teardown, so the GL and audio threads stop pushing into objects
        // being destroyed.
        living = false;
        skipFirstFrame = false;
        if (pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
            if (hardEncoder) {
                destroyHwEncoder();
            } else {
                destroySwEncoder();
                destroyHwEncoder();
            }
            destroyJavaRtmpFlv();
        } else if (pusherType == TDPusherType.PUSHER_TYPE_NATIVE_RTMP) {
            destroyNativePusherManager();
        }

        lastEncodedTexture = NO_TEXTURE;
    }

    @Override
    public void startRTC(final String channel, String channelKey, final int uid) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "startRTC failed, please call init first!");
            return;
        }
        TDLog.info(tag, "startRTC:");

        if (TextUtils.isEmpty(channel)) {
            sendEventMessage(TDConstants.TD_LIVE_MSG_ERROR, TDConstants.TD_LIVE_ERROR_RTC_CHANNEL_ID, 0, "startRTC failed, channel is null.");
            return;
        }

        if (rtcCalling) {
            return;
        }

        if (rtcManager == null) {
            return;
        }

        // audio is taken from the RTC local frames while calling
        stopCaptureAudio();

        initAudioMixer();

        // Set before joining so remote frames arriving right after the join are uploaded.
        rtcCalling = true;
        rtcManager.joinChannel(channel, channelKey, uid);
    }

    @Override
    public void stopRTC() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "stopRTC failed, please call init first!");
            return;
        }

        TDLog.info(tag, "stopRTC:");

        if (!rtcCalling) {
            return;
        }

        if (rtcManager == null) {
            return;
        }

        rtcCalling = false;
        rtcManager.stopReceiveRemoteData();
        rtcManager.leaveChannel();

        destroyAudioMixer();
    }

    @Override
    public boolean isRTCCalling() {
        return rtcCalling;
    }

    @Override
    public boolean hasSubConnecting() {
        return subConnecting;
    }

    @Override
    public TDILive setRTCMainScreenRect(float srcX, float srcY, float srcWidth, float srcHeight) {
        // Layout setters forward to the overlay filter and do nothing before init() has created
        // it.
        if (rtcVideoFilter != null) {
            rtcVideoFilter.setMainScreenRect(srcX, srcY, srcWidth, srcHeight);
        }

        return this;
    }

    @Override
    public TDILive setRTCSubScreenRect(float srcX, float srcY, float srcWidth, float srcHeight) {
        if (rtcVideoFilter != null) {
            rtcVideoFilter.setSubScreenRect(srcX, srcY, srcWidth, srcHeight);
        }

        return this;
    }

    @Override
    public TDILive setRTCSubScreenAlpha(float srcAlpha) {
        if (rtcVideoFilter != null) {
            rtcVideoFilter.setSubScreenAlpha(srcAlpha);
        }

        return this;
    }

    @Override
    public TDILive setRTCMainFillMode(int srcFillMode) {
        if (rtcVideoFilter != null) {
            rtcVideoFilter.setMainFillMode(srcFillMode);
        }

        return this;
    }

    @Override
    public TDILive setRTCSubFillMode(int srcFillMode) {
        if (rtcVideoFilter != null) {
            rtcVideoFilter.setSubFillMode(srcFillMode);
        }

        return this;
    }

    @Override
    public RtcEngine getRtcEngine() {
        if (rtcManager == null) {
            return null;
        }
        return rtcManager.getRtcEngine();
    }

    @Override
    public TDILive enableCourseware(boolean enable) {
        coursewareEnabled = enable;
        return this;
    }

    @Override
    public boolean isCoursewareEnabled() {
        return coursewareEnabled;
    }

    @Override
    public TDILive updateCourseware(Bitmap courseware) {
        if (coursewareBitmap != null) {
            coursewareBitmap.recycle();
            coursewareBitmap = null;
        }
        updateCoursewareTexture(courseware);
        return this;
    }

    @Override
    public TDILive setCoursewareMainScreenRect(float srcX, float srcY, float srcWidth, float srcHeight) {
        if (coursewareFilter != null) {
            coursewareFilter.setMainScreenRect(srcX, srcY, srcWidth, srcHeight);
        }

        return this;
    }

    @Override
    public TDILive setCoursewareSubScreenRect(float srcX, float srcY, float srcWidth, float srcHeight) {
        if (coursewareFilter != null) {
            coursewareFilter.setSubScreenRect(srcX, srcY, srcWidth, srcHeight);
        }

        return this;
    }

    @Override
    public TDILive setCoursewareSubScreenAlpha(float srcAlpha) {
        if (coursewareFilter != null) {
            coursewareFilter.setSubScreenAlpha(srcAlpha);
        }

        return this;
    }

    @Override
    public TDILive setCoursewareMainFillMode(int srcFillMode) {
        if (coursewareFilter != null) {
            coursewareFilter.setMainFillMode(srcFillMode);
        }

        return this;
    }

    @Override
    public TDILive setCoursewareSubFillMode(int srcFillMode) {
        if (coursewareFilter != null) {
            coursewareFilter.setSubFillMode(srcFillMode);
        }

        return this;
    }

    @Override
    public TDILive enableWatermark(boolean enable) {
        watermarkEnabled = enable;
        return this;
    }

    @Override
    public boolean isWatermarkEnable() {
        return watermarkEnabled;
    }

    @Override
    public TDILive updateWatermark(Bitmap watermark) {
        if (watermarkBitmap != null) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }
        updateWatermarkTexture(watermark);
        return this;
    }

    @Override
    public TDILive setWatermarkScreenRect(float srcX, float srcY, float srcWidth, float srcHeight) {
        if (watermarkFilter != null) {
            watermarkFilter.setScreenRect(srcX, srcY, srcWidth, srcHeight);
        }

        return this;
    }

    @Override
    public TDILive setWatermarkFillMode(int srcFillMode) {
        if (watermarkFilter != null) {
            watermarkFilter.setFillMode(srcFillMode);
        }

        return this;
    }

    @Override
    public TDILive setWatermarkAlpha(float alpha) {
        if (watermarkFilter != null) {
            watermarkFilter.setAlpha(alpha);
        }

        return this;
    }

    @Override
    public TDILive setGlSurfaceView(GLSurfaceView surfaceView) {
        if (surfaceView != null && surfaceView != glSurfaceView) {
            this.glSurfaceView = surfaceView;
            this.glSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The click listener only reports the click to the tracking helper and logs
                    // it.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    TDLog.debug(tag, "GLSurfaceView onClick");
                }
            });
        }
        return this;
    }

    @Override
    public TDILive setRenderer(TDIRender renderer) {
        this.renderer = renderer;
        return this;
    }

    @Override
    public TDILive setRecorderListener(RecorderListener listener) {
        recorderListener = listener;
        return this;
    }

    @Override
    public TDILive setPerformanceListener(TDPerformanceListener listener) {
        performanceListener = listener;
        return this;
    }

    @Override
    public TDILive setDrawTextureListener(TDIDrawTextureListener listener) {
        this.drawTextureListener = listener;
        return this;
    }

    @Override
    public boolean isLiving() {
        return living;
    }

    @Override
    public void reconnect(long delay) {
        if (recordSender != null && living) {
            recordSender.scheduleReconnect(delay);
            return;
        }
        TDLog.error(tag, "reconnect: failed, live not start");
    }

    @Override
    public TDILive useAutoReconnect(boolean enable) {
        autoReconnect = enable;
        return this;
    }

    @Override
    public TDILive setAutoReconnectMaxNum(int maxNum) {
        maxReconnectNum = maxNum;
        return this;
    }

    @Override
    public TDILive setAutoReconnectWaitTime(long waitTime) {
        reconnectWaitMs = waitTime;
        return this;
    }

    @Override
    public TDILive setOutputUrl(String url) {
        outputUrl = url;
        return this;
    }

    @Override
    public TDILive setConfigJsonStr(String json) {
        configJson = json;
        return this;
    }

    @Override
    public TDILive setConfig(TDLiveConfig config) {
        this.liveConfig = config;
        return this;
    }

    @Override
    public TDILive enableFaceDetect(boolean enable) {
        // previewConfig is dereferenced here, so this requires init() to have run.
        updateCameraSize(previewConfig.getWidth(), previewConfig.getHeight());
        faceDetectEnabled = enable;
        markEglContextDirty();
        return this;
    }

    @Override
    public TDISenseProcess getSenseProcess() {
        return senseProcess;
    }

    @Override
    public int getCameraCount() {
        // Reports 1 when no camera proxy exists.
        if (cameraCapture != null && cameraCapture.getCamera() != null) {
            return cameraCapture.getCamera().getCameraCount();
        }
        return 1;
    }

    @Override
    public int getCameraID() {
        return cameraId;
    }

    @Override
    public TDILive switchCamera() {
        TDLog.info(tag, " switchCamera ");

        if (null == cameraCapture) {
            return this;
        }
        if (cameraCapture.isSwitching()) {
            // changing, no response.
            return this;
        }
        Runnable handleCameraSwitch = cameraCapture.switchCamera();
        if (offscreenGl != null && handleCameraSwitch != null) {
            offscreenGl.queueEvent(handleCameraSwitch);
        }
        cameraId = cameraCapture.getCamera().getCameraId();

        return this;
    }

    @Override
    public TDILive enableZoom(boolean enableZoom) {
        zoomEnabled = enableZoom;
        return this;
    }

    @Override
    public TDILive setZoom(float range) {
        // The factor multiplies the current zoom: 2.0 * 1.5 gives 3.0; again 1.5 gives 4.5,
        // clamped to 3.5; then 0.2 gives 0.7, raised to 1.0.
        if (thinBodyFilter != null && zoomEnabled) {
            zoomScale = zoomScale * range;
            if (zoomScale > 3.5f) {
                zoomScale = 3.5f;
            } else if (zoomScale <= 1.0f) {
                zoomScale = 1.0f;
            }
        }

        return this;
    }

    @Override
    public TDILive setAutoExposureAndWhiteBalanceLock(boolean lock) {
        if (null == cameraCapture) {
            return this;
        }
        // Requires an open camera proxy.
        cameraCapture.getCamera().setAutoLock(lock);
        return this;
    }

    @Override
    public void setFocus(float x, float y) {
        if (null == cameraCapture) {
            return;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return;
        }
        if (null == glSurfaceView) {
            return;
        }

        // With isLandscape() true the touch point is passed as is. Otherwise, e.g. a 1080x1920
        // view touched at (100, 200) becomes focusAt(1720, 100, 1920, 1080).
        if (isLandscape()) {
            cameraProxy.focusAt(x, y, glSurfaceView.getWidth(), glSurfaceView.getHeight());
        } else {
            // rotate the touch point into the camera's coordinate space
            cameraProxy.focusAt(glSurfaceView.getHeight() - y, x, glSurfaceView.getHeight(), glSurfaceView.getWidth());
        }
    }

    @Override
    public TDILive setFocusMode(String mode) {
        if (null == cameraCapture) {
            return this;
        }
        cameraCapture.getCamera().setFocusMode(mode);

        return this;
    }

    @Override
    public String getFocusMode() {
        if (null == cameraCapture) {
            return null;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return null;
        }
        return cameraProxy.getFocusMode();
    }

    @Override
    public List<String> getSupportedFocusModes() {
        // Empty lists are returned when there is no camera, so callers can iterate without null
        // checks.
        List<String> list = new ArrayList<>();
        if (null == cameraCapture) {
            return list;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return list;
        }

        return cameraProxy.getSupportedFocusModes();
    }

    @Override
    public TDILive setFocusCallback(TDIRecordFocusCallback callback) {
        focusCallback = callback;
        return this;
    }

    @Override
    public boolean setFlashMode(String mode) {
        if (null == cameraCapture) {
            return false;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return false;
        }

        return cameraProxy.setFlashMode(mode);
    }

    @Override
    public List<String> getSupportedFlashModes() {
        List<String> list = new ArrayList<>();
        if (null == cameraCapture) {
            return list;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return list;
        }

        return cameraProxy.getSupportedFlashModes();
    }

    @Override
    public String getFlashMode() {
        if (null == cameraCapture) {
            return null;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return null;
        }

        return cameraProxy.getFlashMode();
    }

    @Override
    public List<Camera.Size> getSupportedPreviewSize() {

        List<Camera.Size> list = new ArrayList<>();
        if (null == cameraCapture) {
            return list;
        }
        CameraProxy cameraProxy = cameraCapture.getCamera();
        if (null == cameraProxy) {
            return list;
        }

        return cameraProxy.getSupportedPreviewSizes();
    }

    @Override
    public TDILive setThinBodyValue(float value) {
        if (!OpenGLUtils.isFloatEqual(value, 0.0f)) {
            thinBodyValue = value;

            if (thinBodyFilter != null) {
                thinBodyFilter.setHeightScale(zoomScale * value);
            }
        }
        return this;
    }

    @Override
    public TDILive setExposureCompensation(int value) {
        if (cameraCapture != null && cameraCapture.getCamera() != null) {
            cameraCapture.getCamera().setExposureCompensation(value);
        }
        return this;
    }

    @Override
    public int getExposureCompensation() {
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return 0;
        }
        return cameraCapture.getCamera().getExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return 0;
        }
        return cameraCapture.getCamera().getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return 0;
        }
        return cameraCapture.getCamera().getMaxExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return 0;
        }
        return cameraCapture.getCamera().getExposureCompensationStep();
    }

    @Override
    public TDILive setIsFlipFrontOutVideo(boolean flipFrontOutVideo) {
        this.flipFrontOutVideo = flipFrontOutVideo;
        return this;
    }

    @Override
    public String getVersion() {
        return SystemUtil.packageName(context);
    }

    @Override
    public boolean isChangingPreviewSize() {
        if (cameraCapture == null) {
            return false;
        }
        return cameraCapture.isSizeChanging();
    }

    @Override
    public void setFilter(final BaseFilter mFilter) {
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }

        delAllFilter();
        currentFilter = mFilter;
        addFilter(mFilter);

        requestOffscreenDraw();
    }

    /**
     * Used inside the draw loop, on the GL thread, to make a filter the renderer's active one for
     * the next drawFrame.
     */
    private void applyFilter(BaseFilter newFilter) {
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }
        currentFilter = newFilter;
        filterRender.swapFilter(currentFilter, false);
        filterEnabled = true;
    }

    @Override
    public void addFilter(final BaseFilter mFilter) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "addFilter failed, please call init first!");
            return;
        }
        TDLog.info(tag, "addFilter: ");
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }
        if (offscreenGl != null) {
            offscreenGl.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (filterList) {
                        try {
                            if (mFilter instanceof ModeFilter) {
                                filterTypeCode = ((ModeFilter) mFilter).getMode();
                            }

                            filterList.add(mFilter);
                            TDLog.info(tag, "run: filterArray add filter");
                            filterEnabled = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            TDLog.error(tag, "run: addFilter(): ", e);
                            notifyFailed(1000, e.toString());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void addFilter(final int index, final BaseFilter mFilter) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "addFilter failed, please call init first!");
            return;
        }
        TDLog.info(tag, "addFilter: ");
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }
        if (offscreenGl != null) {
            offscreenGl.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (filterList) {
                        try {
                            if (mFilter instanceof ModeFilter) {
                                filterTypeCode = ((ModeFilter) mFilter).getMode();
                            }
                            filterList.add(index, mFilter);
                            TDLog.info(tag, "run: filterArray add filter");
                            filterEnabled = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            TDLog.error(tag, "run: addFilter(): ", e);
                            notifyFailed(1000, e.toString());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void delFilter(final int index) {

        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "delFilter failed, please call init first!");
            return;
        }
        TDLog.info(tag, "delFilter: idx=" + index);
        if (filterRender != null && offscreenGl != null) {
            if (filterList != null && index >= 0 && index <= filterList.size()) {
                offscreenGl.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (filterList) {
                            try {
                                if (filterList.get(index) instanceof ModeFilter) {
                                    filterTypeCode = 0;
                                }
                                filterList.get(index).destroy();
                                filterList.remove(index);
                                if (filterList.size() == 0) {
                                    filterEnabled = false;
                                }
                                TDLog.info(tag, "run: filterArray remove(" + index + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                                TDLog.error(tag, "run: delFilter()", e);
                                notifyFailed(1000, e.toString());
                            }
                        }
                    }
                });
                if (filterList.size() == 0) {
                    filterEnabled = false;
                }
            }
            return;
        }
        filterEnabled = false;
    }

    @Override
    public int getFilterSize() {
        TDLog.info(tag, "getFilterSize: ");
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "getFilterSize failed, please call init first!");
            return 0;
        }
        if (filterRender == null) {
            filterEnabled = false;
            return 0;
        }
        if (offscreenGl == null || filterList == null) {
            return 0;
        }
        filterSizeResult = -1;
        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    if (filterList != null) {
                        filterSizeResult = filterList.size();
                    } else {
                        filterSizeResult = 0;
                    }

                    try {
                        TDLog.debug(tag, "getFilterSize(): mFilterArray notify()");
                        filterList.notify();
                    } catch (IllegalMonitorStateException ex) {
                        TDLog.warn(tag, "run: getFilterSize notify", ex);
                    }
                }
            }
        });
        synchronized (filterList) {
            while (filterSizeResult == -1) {
                try {
                    TDLog.debug(tag, "getFilterSize(): mFilterArray wait()");
                    filterList.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    TDLog.error(tag, "getFilterSize: ", e);
                    return 0;
                }
            }
        }
        return filterSizeResult;

    }

    @Override
    public BaseFilter getFilter(final int index) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "getFilter failed, please call init first!");
            return null;
        }

        TDLog.info(tag, "getFilter: idx=" + index);
        if (filterRender == null) {
            filterEnabled = false;
            return null;
        }
        if (offscreenGl == null || filterList == null
                || filterList.size() < 1) {
            return null;
        }
        filterIndexResult = -1;

        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    try {
                        BaseFilter iFilter = filterList.get(index);
                        filterIndexResult = index;
                        filterList.notify();

                    } catch (IllegalMonitorStateException ex) {
                        ex.printStackTrace();
                        TDLog.warn(tag, "run: getFilter(): ", ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TDLog.error(tag, "run: getFilter(): ", e);
                        notifyFailed(1000, e.toString());
                        filterIndexResult = -2;
                        filterList.notify();
                    }
                }
            }
        });

        synchronized (filterList) {
            while (filterIndexResult == -1) {
                try {
                    TDLog.debug(tag, "getFilter(): mFilterArray wait()");
                    filterList.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    TDLog.error(tag, "getFilter: ", e);
                    return null;
                }
            }
            if (filterIndexResult < 0) {
                return null;
            }
            return filterList.get(index);
        }

    }

    @Override
    public void delAllFilter() {

        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "delAllFilter failed, please call init first!");
            return;
        }

        TDLog.info(tag, "delAllFilter: ");
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }
        if ((offscreenGl == null && filterList == null) || filterList.size() < 1) {
            return;
        }

        filterEnabled = false;
        offscreenGl.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    for (BaseFilter filter : filterList) {
                        filter.destroy();
                    }
                    filterList.clear();
                    TDLog.info(tag, "run: filterArray clear");
                    filterTypeCode = 0;
                }
            }
        });
    }

    @Override
    public int getPreviewWidth() {
        // Set by setPreviewSize whenever the viewport or preview starts.
        return previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public TDILive setPusherType(TDPusherType type) {
        pusherType = type;
        return this;
    }

    @Override
    public TDILive setRTCAppId(String rtcAppId) {
        this.rtcAppId = rtcAppId;
        return this;
    }

    @Override
    public TDILive setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
        return this;
    }

    @Override
    public TDILive setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public TDILive setLogFile(String filePath) {
        logFilePath = filePath;
        return this;
    }

    @Override
    public TDILive setLogConsoleFilter(int level) {
        consoleLogFilter = level;
        return this;
    }

    @Override
    public TDILive setLogFileFilter(int level) {
        fileLogFilter = level;
        return this;
    }

    @Override
    public TDILive setLogFileSize(long size, int count) {
        logFileSize = size;
        logFileCount = count;
        return this;
    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        TDLog.debug(tag, "onChangePreviewSize: previewW:" + previewWidth + ", previewH:" + previewHeight);

        if (null == avConfig) {
            return;
        }
        if (offscreenRender != null) {
            offscreenRender.setMainSize(offscreenRender.getOutputWidth(), offscreenRender.getOutputHeight(), 1);
            offscreenRender.setViewSize(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight(), 1);
        }
        if (senseProcess != null) {
            senseProcess.reset();
            senseProcess.setRender(offscreenRender);
            senseProcess.setViewport(offscreenRender.getOutputWidth(),
                    offscreenRender.getOutputHeight());
        }
    }

    @Override
    public void onCameraError(int error, Camera camera) {
        TDLog.error(tag, "onCameraError: error:" + error);
        stopCaptureVideo();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        TDLog.debug(tag, "onSurfaceCreated on screen");
        if (paused) {
            return;
        }

        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        if (onScreenRender == null) {
            TDLog.error(tag, "onSurfaceChanged: GLRender is null");
            return;
        }
        onScreenRender.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        TDLog.debug(tag, "onSurfaceChanged on screen");
        if (paused) {
            return;
        }

        surfaceHeight = height;
        surfaceWidth = width;

        setViewport(width, height);

        previewHeightOnScreen = (int) ((float) surfaceWidth / onScreenRender.getTargetWidth() *
                onScreenRender.getTargetHeight());

        notifyDrawReady();

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (paused) {
            TDLog.warn(tag, "onDrawFrame: on screen break, is paused");
            return;
        }

        if (showTexture == NO_TEXTURE) {
            TDLog.warn(tag, "onDrawFrame: on screen break, mShowTexture is NO_TEXTURE");
            return;
        }

        if (onScreenRender == null) {
            TDLog.warn(tag, "onDrawFrame: GLRender is null");
            return;
        }

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (performanceListener != null) {
            updateFpsStats();
            performanceListener.onAverageFps(averageFps);
        }

        // The preview is anchored to the top of the surface: with a 2160 high surface and a 1920
        // high preview, the viewport starts at y = 240, because GL's origin is the bottom-left
        // corner.
        GLES20.glViewport(0, (surfaceHeight - previewHeightOnScreen), surfaceWidth, previewHeightOnScreen);
        onScreenRender.drawTexture(showTexture);
    }

    @Override
    public void onCameraSwitched(int index) {
        TDLog.debug(tag, "onSwitchCamera: cameraId:" + index);
        if (senseProcess != null) {
            senseProcess.setCameraId(index);
        }

        autoSetPreviewSize();
        updateCameraSize(previewConfig.getWidth(), previewConfig.getHeight());

        if (null == cameraCapture) {
            return;
        }
        if (isLandscape()) {
            cameraCapture.setImageSize(previewConfig.getHeight(), previewConfig.getWidth());
        } else {
            cameraCapture.setImageSize(previewConfig.getWidth(), previewConfig.getHeight());
        }
        cameraCapture.setFps(previewConfig.getFps());

        notifyCameraSwitched(index);
    }

    @Override
    public void onCameraOpened(boolean success) {
        TDLog.debug(tag, "onOpenCamera: status:" + success);
        if (!success) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL, "onOpenCamera: open camera failed!");
                }
            });
        }
    }

    @Override
    public void onPreviewStarted() {
        TDLog.debug(tag, "onStartPreview: ");
        setPreviewSize(previewConfig.getWidth(), previewConfig.getHeight());

        if (cameraCapture != null) {
            boolean mirror = cameraCapture.isFrontCamera();
            TDLog.debug(tag, " mVideoCapture.getOrientation() =  " + cameraCapture.getPreviewFormat());
            int orientation = cameraCapture.getPreviewFormat();
            if (!isLandscape()) {
                orientation += 90;
            }

            if (offscreenRender != null) {
                offscreenRender.updateRotatedTexCoords(orientation, mirror);
            }
        } else {
            if (offscreenRender != null) {
                offscreenRender.updateRotatedTexCoords(0, false);
            }

        }

    }

    /**
     * Timestamps are queued only while living. The queue holds at most 60, and put() waits while
     * it is full.
     */
    @Override
    public void onFrameAvailable2(SurfaceTexture surfaceTexture) {
        // Timestamps taken here, in nanoseconds, are the ones later sent with the frame pushed to
        // RTMP or RTC.
        if (living) {
            if (timestampQueue == null) {
                return;
            }
            long timeStamp = System.nanoTime();
            try {
                timestampQueue.put(timeStamp);
            } catch (InterruptedException e) {
                e.printStackTrace();
                TDLog.error(tag, "onFrameAvailable: ", e);
            }
        }
        // Every camera frame requests one offscreen draw.
        requestOffscreenDraw();
    }

    @Override
    public void onPreviewFrame2(byte[] data, Camera camera) {
        if (cameraCapture.isSwitching() || cameraCapture.getCamera().getCamera() == null) {
            return;
        }

        if (!faceDetectEnabled) {
            return;
        }

        if (previewData == null || previewData.length != data.length) {
            previewData = new byte[data.length];
        }
        synchronized (frameLock) {
            System.arraycopy(data, 0, previewData, 0, data.length);
        }
    }

    /**
     * Consumed in the living draw loop, which re-attaches the encoder to the current context on
     * the next encoded frame.
     */
    private void markEglContextDirty() {
        TDLog.debug(tag, "setEglContext()");
        eglContextDirty = true;
    }

    /**
     * Sets the GL viewport for the current thread and republishes the preview size to both
     * renderers.
     */
    private void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        setPreviewSize(previewConfig.getWidth(), previewConfig.getHeight());
    }

    /**
     * Mirrors a column-major texture matrix horizontally in place. Example: identity becomes m[0]
     * = -1 with m[12] = 1, so x maps to 1 - x. Matrices with translations other than 0 or 1 keep
     * their translation.
     */
    private void applyMirror(float[] mtx, boolean mirror) {
        if (mirror && mtx != null && mtx.length == 16) {
            // negate M[0], M[4], M[8] and swap the x translation between 0 and 1
            for (int i = 0; i < 3; i++) {
                int offset = i * 4;
                mtx[offset] = -mtx[offset];
            }
            if (mtx[12] == 0.0f) {
                mtx[12] = 1.0f;
            } else if (mtx[12] == 1.0f) {
                mtx[12] = 0.0f;
            }
        }
    }

    private void requestOffscreenDraw() {
        if (offscreenGl != null) {
            offscreenGl.requestDraw();
        }
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }

    }

    /**
     * Starts audio first, then the camera; the offscreen onSurfaceCreated calls this once the GL
     * context exists.
     */
    private void startCapturing() {
        startCaptureAudio();
        startCaptureVideo();
    }

    private void startCaptureVideo() {
        TDLog.info(tag, "startCaptureVideo:");
        // Resumes the camera with the current id, then re-applies the preview size.
        cameraCapture.resume(cameraId);
        updateCameraSize(previewConfig.getWidth(), previewConfig.getHeight());
    }

    /**
     * The capture object is created once at the stream sample rate and layout; calling again while
     * capturing changes nothing. Samples are routed only while living: to the native pusher, or to
     * the software encoder first and the hardware encoder second.
     */
    private void startCaptureAudio() {
        TDLog.info(tag, "startCaptureAudio:");
        if (audioCapture == null) {
            audioCapture = new AudioCapture(avConfig.getAudioConfig().getSampleRate(),
                    avConfig.getAudioConfig().getLayoutType());
        }
        if (audioCapture.isCapturing()) {
            return;
        }

        audioCapture.setDataListener(new AudioCapture.AudioDataCallback() {
            @Override
            public void onAudioData(byte[] data, int size, int sampleRates, int channels) {
                // Buffers arriving after stopCapture are dropped.
                if (!audioCapture.isCapturing()) {
                    return;
                }

                if (living) {
                    if (pusherType == TDPusherType.PUSHER_TYPE_NATIVE_RTMP
                            && nativePusher != null) {
                        nativePusher.pushAudio(data, size, System.nanoTime());
                    } else if (pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
                        if (swAudioEncoder != null) {
                            swAudioEncoder.encodeData(data, size, System.nanoTime());
                        } else if (audioEncoder != null) {
                            audioEncoder.encodeData(ByteBuffer.wrap(data), size);
                        }
                    }
                }
            }
        });
        audioCapture.startCapture();

    }

    /**
     * Releases the camera; onResume or startCaptureVideo reopens it.
     */
    private void stopCaptureVideo() {
        TDLog.info(tag, "stopCaptureVideo:");
        if (cameraCapture != null) {
            cameraCapture.release();
        }
    }

    private void stopCaptureAudio() {
        // Only stops capture that is running; the capture object is kept for the next start.
        TDLog.info(tag, "stopCaptureAudio:");
        if (audioCapture != null && audioCapture.isCapturing()) {
            audioCapture.stopCapture();
        }
    }

    private void stopCapture() {
        stopCaptureVideo();
        stopCaptureAudio();
    }

    /**
     * Caps the encoded rate at the configured rate. Example with 40 ms: the first call starts the
     * clock; at 100 ms, count 2 gives 80 <= 100, so encode and count becomes 3; at 110 ms, 120 >
     * 110, so skip.
     */
    private boolean shouldEncodeFrame() {
        boolean encode = true;
        if (sentFrameCount == 0) {
            startTimeUs = System.nanoTime() / 1000;
            sentFrameCount++;
        } else {
            long dTime = (System.nanoTime() / 1000 - startTimeUs) / 1000;
            if (frameIntervalMs * sentFrameCount <= dTime) {
                sentFrameCount++;
            } else {
                encode = false;
            }
        }
        return encode;
    }

    /**
     * Until the ring of intervals has wrapped once, 25 fps is reported; afterwards it is 1000
     * divided by the mean interval.
     */
    private void updateAverageFps() {
        if (frameRateReady) {
            long costTime = 0;
            for (int i = 0; i < FPS_SAMPLE_COUNT; i++) {
                costTime += frameIntervals[i];
            }

            frameRate = 1000f / (costTime / (float) FPS_SAMPLE_COUNT);
        } else {
            frameRate = 25.f;
        }
    }

    /**
     * Counts on-screen frames. Once at least 1000 ms have passed, lastFps is recomputed and
     * reported, e.g. 58 frames in 1005 ms gives 57.7. averageFps is updated on every call from the
     * total frames and total elapsed time.
     */
    private float updateFpsStats() {

        long currentTime = System.currentTimeMillis();
        ++fpsFrameCount;
        ++totalFrames;

        // first time here
        if (firstFpsSample) {
            lastFpsTime = currentTime;
            firstFrameTime = currentTime;

            firstFpsSample = false;
        } else {
            int dtime = (int) (currentTime - lastFpsTime);
            if (dtime >= 1000) {
                lastFpsTime = currentTime;
                lastFps = fpsFrameCount * 1000f / dtime;
                fpsFrameCount = 0;

                if (performanceListener != null) {
                    performanceListener.onFps(lastFps);
                }
            }

        }

        averageFps = totalFrames * 1000f / (currentTime - firstFrameTime);
        return lastFps;
    }

    // Pushes the preview layout size to both renderers.
    private void setPreviewSize(int previewWidth, int previewHeight) {
        // These fields are what getPreviewWidth and getPreviewHeight return.
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        if (offscreenRender != null) {
            offscreenRender.updateLayout(previewWidth, previewHeight);
        }

        if (onScreenRender != null) {
            onScreenRender.updateLayout(previewWidth, previewHeight);
        }
    }

    /**
     * Picks the drop pattern nearest to the surplus share of captured frames. Capture 30 and
     * encode 15 give 0.5 and HALF; encode 20 gives 0.333 and ONE_THIRD; encode 24 gives 0.2 and
     * QUARTER. On ties the half, then one-third, pattern wins.
     */
    private void updateDropMode(int captureFps) {
        int encFrameRate = (int) avConfig.getVideoConfig().getFrameRate();
        if (captureFps <= encFrameRate) {
            dropMode = DropMode.NO_NEED_DROP;
        } else {
            float ratio = (float) (captureFps - encFrameRate) / captureFps;
            float halfRateDiff = Math.abs(ratio - 0.5f);
            float oneThirdRateDiff = Math.abs(ratio - 0.33f);
            float quarterRateDiff = Math.abs(ratio - 0.25f);
            float minRateDiff = halfRateDiff <= oneThirdRateDiff ? halfRateDiff : oneThirdRateDiff;
            minRateDiff = minRateDiff <= quarterRateDiff ? minRateDiff : quarterRateDiff;

            if (minRateDiff == halfRateDiff) {
                dropMode = DropMode.HALF_DROP;
            } else if (minRateDiff == oneThirdRateDiff) {
                dropMode = DropMode.ONE_THIRD_DROP;
            } else {
                dropMode = DropMode.QUARTER_DROP;
            }

            TDLog.debug(tag, "drop frame mode is: " + dropMode + " ratio: " + ratio +
                    " dHalf: " + halfRateDiff +
                    " dOneThird: " + oneThirdRateDiff +
                    " dQuarter: " + quarterRateDiff +
                    " dMin: " + minRateDiff);
        }
        TDLog.debug(tag, "drop frame mode is: " + dropMode);
    }

    /**
     * The first run comes after delay, then one every delay milliseconds; initGL uses 1000.
     */
    private void startCaptureFpsTimer(long delay) {
        fpsTimer = new Timer();
        fpsTask = new CaptureFpsTask();
        fpsTimer.schedule(fpsTask, delay, delay);
    }

    /**
     * Cancels both the timer and its task; CaptureFpsTask calls this after its fifth sample.
     */
    private void stopCaptureFpsTimer() {
        TDLog.debug(tag, "stopCalcCaptureFpsTimer");
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
        if (fpsTask != null) {
            fpsTask.cancel();
            fpsTask = null;
        }
    }

    /**
     * The counter advances on every call: HALF drops every 2nd frame, ONE_THIRD every 3rd and
     * QUARTER every 4th, counting from the first call. It is called only from pushFrameToRtmp,
     * after a timestamp has been taken.
     */
    private boolean shouldDropFrame() {
        boolean drop;
        switch (dropMode) {
            case HALF_DROP:
                drop = dropCounter % 2 == 0;
                break;
            case ONE_THIRD_DROP:
                drop = dropCounter % 3 == 0;
                break;
            case QUARTER_DROP:
                drop = dropCounter % 4 == 0;
                break;
            default:
                drop = false;
                break;
        }
        ++dropCounter;
        return drop;
    }

    private void pushFrameToRtmp(int texId) {
        // Reads the encode texture back into pushBuffer, pairs it with the oldest queued
        // timestamp, applies the drop pattern and sends it to the native pusher or the software
        // encoder. The hardware encoder needs none of this because it renders from the texture.
        if (!living) {
            TDLog.warn(tag, "pushFrameToRtmp: break, not living!");
            return;
        }
        long t = perfTimerStart();
        int len = avConfig.getVideoConfig().getWidth() * avConfig.getVideoConfig().getHeight() * 4;
        ByteBuffer buf = pushBuffer;
        // Sized at width * height * 4 bytes, e.g. 720x1280 gives 3686400.
        if (buf == null || buf.capacity() != len) {
            pushBuffer = ByteBuffer.allocate(len);
        }
        offscreenRender.drawToSecondaryBuffer(texId, pushBuffer);

        // Without a queued timestamp the frame read back above is not sent.
        if (timestampQueue == null || timestampQueue.isEmpty()) {
            return;
        }
        long timeStamp;
        try {
            // The queue is known to be non-empty, so take() returns at once.
            timeStamp = timestampQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            TDLog.error(tag, "pushFrameToRtmp: ", e);
            return;
        }

        // A dropped frame has already consumed its timestamp, which keeps the queue in step with
        // the camera.
        if (shouldDropFrame()) {
            return;
        }

        if (nativePusher != null
                && pusherType == TDPusherType.PUSHER_TYPE_NATIVE_RTMP) {
            nativePusher.pushVideo(pushBuffer.array(), pushBuffer.capacity(), timeStamp);
        } else if (swVideoEncoder != null
                && pusherType == TDPusherType.PUSHER_TYPE_JAVA_RTMP) {
            swVideoEncoder.encodeData(pushBuffer.array(), pushBuffer.capacity(), timeStamp);
        }
        logPerf(t, "zh_debug, pushFrameToRtmp time");
    }

    private void pushFrameToRtc(int texId) {
        // Reads the texture back into the shared buffer and sends it to RTC with the newest
        // unconsumed camera timestamp converted from nanoseconds to milliseconds.
        if (!rtcCalling) {
            return;
        }
        if (rtcManager == null) {
            return;
        }

        long t = perfTimerStart();
        int streamWidth = avConfig.getVideoConfig().getWidth();
        int streamHeight = avConfig.getVideoConfig().getHeight();
        int len = streamWidth * streamHeight * 4;
        ByteBuffer buf = pushBuffer;
        if (buf == null || buf.capacity() != len) {
            pushBuffer = ByteBuffer.allocate(len);
        }
        offscreenRender.drawToSecondaryBuffer(texId, pushBuffer);

        if (timestampQueue == null) {
            return;
        }
        // Peeks rather than takes, so pushFrameToRtmp can still consume the same timestamp in this
        // frame.
        Long pktTs = timestampQueue.peek();
        if (pktTs == null) {
            return;
        }
        long timeStamp = pktTs;

        // Division by 1000000 converts nanoseconds to milliseconds, e.g. 5000000000 ns becomes
        // 5000 ms.
        rtcManager.pushVideoDataToRtc(pushBuffer.array(), pushBuffer.capacity(), streamWidth, streamHeight, timeStamp / 1000000L);

        logPerf(t, "zh_debug, pushFrameToRtc time");

    }

    /**
     * Runs the task on the handler's looper; handler must be non-null.
     */
    private void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    private void updateCameraSize(int width, int height) {
        // Changes the camera preview only when the size differs; the width and height order is
        // swapped when isLandscape() is true, and the GL part of the resize is queued on the
        // offscreen thread.
        if (cameraCapture == null) {
            return;
        }
        int currentHeight = cameraCapture.getImageHeight();
        if (cameraCapture.getImageWidth() == width && currentHeight == height) {
            return;
        }
        Runnable resizeTask;
        if (isLandscape()) {
            resizeTask = cameraCapture.changePreviewSize(height, width);
        } else {
            resizeTask = cameraCapture.changePreviewSize(width, height);
        }
        if (offscreenGl != null && resizeTask != null) {
            offscreenGl.queueEvent(resizeTask);
        }
        cameraCapture.setFps(previewConfig.getFps());
    }

    /**
     * True when the orientation captured in the constructor equals 1.
     */
    private boolean isLandscape() {
        return orientation == 1;
    }

    /**
     * Both perf helpers depend on debugMode, so timing costs nothing when it is false.
     */
    private long perfTimerStart() {
        return debugMode ? CommonUtil.timeCounterStart() : 0L;
    }

    private void logPerf(long start, String label) {
        if (debugMode) {
            TDLog.debug(tag, CommonUtil.timeCounterEnd(start, label));
        }
    }

    private void notifyInit() {
        if (recorderListener != null) {
            recorderListener.onInit(null);
        }
    }

    private void notifyDrawReady() {
        if (recorderListener != null) {
            recorderListener.onDrawReady(null);
        }
    }

    /**
     * The message reaches the listener prefixed with the tag and is always logged, even without a
     * listener.
     */
    private void notifyFailed(int what, String message) {
        TDLog.error(tag, "onFailed: errorCode=" + what + ", errorInfo=" + message);
        if (recorderListener != null) {
            recorderListener.onFailed(null, what, tag + ": " + message);
        }
    }

    private void onDestroyNotify() {
        if (recorderListener != null) {
            recorderListener.onDestroy(null);
        }
    }

    private void notifyCameraSwitched(int cameraId) {
        if (recorderListener != null) {
            recorderListener.onSwitchCamera(cameraId);
        }
    }

    private void notifyVideoEncoderPrepared() {
        if (recorderListener != null) {
            recorderListener.onVideoEncoderPrepared();
        }
    }

    /**
     * On the main thread the Message is dispatched at once; from any other thread it is posted to
     * the handler, whose looper belongs to the thread that created the recorder.
     */
    private void sendEventMessage(int event, int param1, int param2, Object param3) {
        if (handler == null) {
            TDLog.warn(tag, "sendEventMessage: not init handler");
            return;
        }
        Message msg = handler.obtainMessage(event, param1, param2, param3);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchMessage(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    private void sendEmptyEventMessage(int event) {
        if (handler == null) {
            TDLog.warn(tag, "sendEmptyEventMessage: not init handler");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchMessage(handler.obtainMessage(event));
        } else {
            handler.sendEmptyMessage(event);
        }
    }

    /**
     * For errors, what is overwritten with a public category based on arg1, and unknown arg1
     * values pass through as what. Other messages go unchanged to the info listener. Without the
     * matching listener the message is dropped unlogged.
     */
    private void dispatchMessage(Message msg) {
        // event 100 carries errors; arg1 is mapped to the public error category
        if (msg.what == TDConstants.TD_LIVE_MSG_ERROR) {
            if (errorListener != null) {
                switch (msg.arg1) {
                    case TDConstants.TD_LIVE_ERROR_RTMP_INIT:
                    case TDConstants.TD_LIVE_ERROR_RTMP_CONNECT:
                    case TDConstants.TD_LIVE_ERROR_RTMP_OPEN_STREAM:
                    case TDConstants.TD_LIVE_ERROR_RTMP_SETUP_URL:
                    case TDConstants.TD_LIVE_ERROR_RTMP_PUSH:
                        msg.what = TDConstants.TD_LIVE_ERROR_TYPE_RTMP;
                        break;
                    case TDConstants.TD_LIVE_ERROR_ENC_INIT:
                    case TDConstants.TD_LIVE_ERROR_ENC_CONFIG:
                        msg.what = TDConstants.TD_LIVE_ERROR_TYPE_ENC;
                        break;
                    case TDConstants.TD_LIVE_ERROR_RTC_CHANNEL_ID:
                    case TDConstants.TD_LIVE_ERROR_RTC_LIB:
                        msg.what = TDConstants.TD_LIVE_ERROR_TYPE_RTC;
                        break;
                    case TDConstants.TD_LIVE_ERROR_UNKNOW:
                        msg.what = TDConstants.TD_LIVE_ERROR_TYPE_UNKNOW;
                        break;
                    default:
                        msg.what = msg.arg1;
                        break;

                }
                TDLog.error(tag, msg);

                errorListener.onError(msg);
            }
        } else {
            if (infoListener != null) {
                TDLog.info(tag, msg);
                infoListener.onInfo(msg);
            }
        }
    }

    /**
     * Swaps modes 0 and 1 for the mirrored filter pass; any other mode is returned unchanged.
     */
    private int getReverseFilterType(int filterType) {
        if (filterType == 0) {
            return 1;
        } else if (filterType == 1) {
            return 0;
        } else {
            return filterType;
        }

    }

    /**
     * Every handled Message is passed to dispatchMessage on this handler's looper.
     */
    private class MessageHandler extends Handler {
        private MessageHandler(TDILive live, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRecorder.this.dispatchMessage(msg);
        }
    }

    /**
     * Runs every second on the timer thread. It takes and resets the capture count and keeps the
     * maximum; on the fifth run it sets the drop mode from that maximum and cancels the timer.
     * Counts 28, 30, 29, 30, 30 give 30.
     */
    private class CaptureFpsTask extends TimerTask {
        private int maxFps;
        private int sampleIndex = 1;

        @Override
        public void run() {
            int frameCount;
            synchronized (captureLock) {
                frameCount = capturedFrameCount;
                capturedFrameCount = 0;
            }
            if (frameCount > maxFps) {
                maxFps = frameCount;
            }
            if (sampleIndex >= 5) {
                updateDropMode(maxFps);
                stopCaptureFpsTimer();
            }
            TDLog.debug(tag, " mCalcCnt: " + sampleIndex + " capture fps: " + maxFps);
            ++sampleIndex;
        }
    }

    /**
     * Frame-drop patterns chosen by updateDropMode and applied by shouldDropFrame.
     */
    private enum DropMode {
        NO_NEED_DROP,
        HALF_DROP,
        ONE_THIRD_DROP,
        QUARTER_DROP
    }
}
