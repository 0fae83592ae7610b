/*
 * Records video from the device camera on Android. Each camera frame is drawn on a GLSurfaceView's
 * GL thread through a chain of OpenGL stages: rotation and zoom scaling, face and sticker effects,
 * user filters, and an optional mirrored copy for the front camera. While recording, the final
 * texture goes either to encoder objects that write through a MediaMuxerWrapper or, read back as
 * RGBA, to a native recorder through a writer thread. Callers set the output path, surface view
 * and config, then call init and onResume, then prepare, startRecording and stopRecording for each
 * clip, and finishRecording to produce the output file. In one mode clips go straight to
 * outputPath; in the other, numbered split files are merged into it. The GL thread, the camera and
 * audio callbacks, a progress Timer and Handler pollers share plain fields, and work that needs
 * the GL context is posted with queueEvent.
 */
package com.ixdatia.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.api.RecorderListener;
import com.ixdatia.recorder.api.TDIDrawTextureListener;
import com.ixdatia.recorder.api.TDIRecordFocusCallback;
import com.ixdatia.recorder.api.TDIRecorder;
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
import com.ixdatia.recorder.encoder.VideoEncoder;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAudioConfig;
import com.ixdatia.recorder.entry.TDData;
import com.ixdatia.recorder.entry.TDDeviceConfig;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDTex2DInfo;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.exception.TDRunTimeException;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.BeautyFilter;
import com.ixdatia.recorder.filter.MirrorFilter;
import com.ixdatia.recorder.filter.ModeFilter;
import com.ixdatia.recorder.filter.TextureFilter2;
import com.ixdatia.recorder.glutils.AssetFileReader;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.mediafile.BackgroundRunner;
import com.ixdatia.recorder.mediafile.MediaCombineListener;
import com.ixdatia.recorder.mediafile.MediaFileInfo;
import com.ixdatia.recorder.mediafile.MediaFileManager;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.nativeapi.TDRecorderNative;
import com.ixdatia.recorder.nativeapi.TDRenderEngine;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.struct.TDRecorderConfig;
import com.ixdatia.recorder.utils.CheckAudioPermission;
import com.ixdatia.recorder.utils.CommonUtil;
import com.ixdatia.recorder.utils.FileUtils;
import com.ixdatia.recorder.utils.LogUtils;
import com.ixdatia.recorder.utils.SaveFrameHandler;
import com.ixdatia.recorder.utils.SystemUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the GLSurfaceView renderer, the public recorder interface and the camera capture
 * listener at the same time. So onDrawFrame on the GL thread, camera callbacks, encoder callbacks
 * and the caller's thread all read and write the same fields declared below.
 */
public class RecorderImpl implements GLSurfaceView.Renderer, TDIRecorder, VideoCapture.CaptureListener {
    private String TAG = RecorderImpl.class.getSimpleName();
    private Context context;
    private int cameraId;
    private int screenOrientation;
    private int inputWidth, inputHeight;

    /**
     * Starts true, so the first onResume passes its "already resumed" guard. While it is true,
     * onSurfaceCreated, onSurfaceChanged and onDrawFrame return without doing any work.
     */
    private boolean paused = true;
    private boolean recording = false;
    /**
     * Default 9:16 aspect, used by the shorter constructors and whenever a given aspect component
     * is below 1.
     */
    protected static int DEFAULT_ASPECT_W = 9;
    protected static int DEFAULT_ASPECT_H = 16;
    /**
     * Makes prepare build orientationMatrix only once per session; finishRecording clears it so
     * the next session reads rotationIndex again.
     */
    private boolean rotationSet = false;
    private Handler handler;

    private VideoCapture cameraCapture;
    private AudioCapture audioCapture;
    private VideoEncoder videoEncoder;
    private MediaAudioEncoder audioEncoder;
    private TDRecorderNative recorderNative;
    private TDAVEditorNative editorNative;
    private TDAVConfig avConfig;

    private GLSurfaceView glSurfaceView;
    private GlRenderer glRender;
    private FrameWriterThread frameWriter;
    /**
     * Texture id most recently attached to the video encoder. Set to -1 after each stop so the
     * next clip's first frame sees a different id and attaches again.
     */
    private int lastEglTexture = -1;
    /**
     * Receives the SurfaceTexture transform on each recorded frame and is passed to the encoder,
     * after the front-camera flip is applied.
     */
    private final float[] cameraTransform = new float[16];
    /**
     * Rotation about the z axis built by setupCameraRotation and passed with every frame to
     * videoEncoder.renderFrame.
     */
    private float[] orientationMatrix = new float[16];

    /**
     * When true, the next hardware-encoded frame attaches the current EGL context and encoder
     * texture to videoEncoder and then clears the flag.
     */
    private boolean eglContextPending = false;
    /**
     * One-element holder for the encoder input texture id, created on the first hardware-encoded
     * frame; bindVideoEncoder attaches only once it exists.
     */
    private int[] textureIds;

    private String outputPath;
    private int previewWidth, previewHeight;
    private int surfaceWidth, surfaceHeight;
    private List<Camera.Size> supportedPreviewSizes;

    private long recordStartMs = 0, recordStopMs = 0;
    /**
     * Limit in milliseconds across all clips together; ProgressTimerTask compares earlier clip
     * durations plus the current elapsed time against it.
     */
    private long maxDuration = 30 * 1000;
    private Timer progressTimer;
    private ProgressTimerTask progressTask;
    private boolean faceDetectEnabled = true;
    private boolean hardEncoder = true;
    private boolean hasAudioPermission = false;
    /**
     * Multiplies one axis of rectScaleFilter's scale in onDrawFrame. setThinBodyValue ignores 0,
     * so this value is never stored as zero.
     */
    private float thinBodyValue = 1f;

    private Map<String, TDAVConfig> deviceConfigMap;
    /**
     * Monitor for previewData and senseData: the camera callback writes previewData and the GL
     * thread copies it into senseData under this lock.
     */
    private final Object bufferLock = new Object();
    private byte[] senseData;
    private byte[] previewData;

    private RecorderListener recorderListener;
    private TDPerformanceListener performanceListener;
    private TDIDrawTextureListener drawTextureListener;

    /**
     * Counters for updatePerformanceFps: frames in the current one-second window, total frames,
     * and the start times of the window and of the running average.
     */
    private int fpsFrameCount = 0;
    private float currentFps;

    private long totalFrames = 0;
    private float averageFps;
    private long averageStartTime = 0;
    private long fpsWindowStart = 0;
    private boolean firstFpsSample = true;
    /**
     * Ring of the last 25 frame intervals in milliseconds, filled only while not recording and
     * averaged by updateFps.
     */
    private long[] frameIntervals = new long[25];
    private int frameIndex = 0;
    private float fps = 0;
    private long lastFrameTime = 0;
    /**
     * Becomes true the first time the ring wraps, after 25 intervals have been stored; before that
     * updateFps reports a fixed 25.
     */
    private boolean frameRateReady = false;
    private final int FPS_SAMPLE_COUNT = 25;

    /**
     * Set when no device-specific entry matched in the JSON config; prepare then lets
     * autoSetDevicePreviewSize lower the size on slow devices.
     */
    private boolean usingDefaultConfig = false;
    private boolean autoSizePending = true;
    /**
     * Matrix handed to glRender.renderFrameWithMatrix for every camera frame; identity unless
     * setPreviewRotation replaced it.
     */
    private float[] previewMatrix;

    private TDIRecordFocusCallback focusCallback;
    /**
     * Height in pixels of the on-screen preview viewport, computed in onSurfaceChanged from the
     * surface width and the target aspect.
     */
    private int bottomOffset;
    private MediaMuxerWrapper muxer;

    private SenseProcessor senseProcessor = null;
    private boolean filterEnabled = false;
    private FilterRenderer filterRenderer = null;
    private BaseFilter currentFilter = null;
    /**
     * Scales the camera texture for zoom and the thin-body factor before any effects; the filter
     * is applied on each frame only when it and filterRenderer exist.
     */
    private BeautyFilter rectScaleFilter = null;
    /**
     * Final pass before the encoder reads the texture; the encoder gets this filter's output id.
     */
    private BeautyFilter stableEncoderFilter = null;
    private MirrorFilter mirrorFilter = null;
    /**
     * User filter chain, drawn in list order on each frame. It is changed only inside GL-thread
     * tasks, and it also serves as the monitor that getFilterSize and getFilter wait on.
     */
    private ArrayList<BaseFilter> filterList = null;
    private TDRenderEngine renderEngine = null;
    /**
     * When true, loadDeviceConfig swaps width and height of both the "low" and "high" entries of
     * the chosen device map.
     */
    private boolean portraitConfig = false;

    /**
     * Set by encoderListener.onDestroy, or directly when no MediaEncoder will report, and reset by
     * prepare. The stop and finish pollers wait until both are true.
     */
    private volatile boolean videoEncoderDestroyed = false;
    private volatile boolean audioEncoderDestroyed = false;

    /**
     * Non-null while a finishRecording poller is pending; further finishRecording calls do not
     * start a second one.
     */
    private Handler finishHandler = null;
    private TDIRender tdRenderer;

    /**
     * Accumulated zoom, kept within 1.0 to 3.5 by setZoom and applied to both axes of
     * rectScaleFilter.
     */
    private float zoomScale = 1.0f;
    private boolean zoomEnabled = true;
    private boolean encodeActive = true;
    private boolean recordingActive = false;

    /**
     * Mode value that onDrawFrame writes into every ModeFilter on each frame; addFilter copies it
     * from a ModeFilter, and removing one resets it to 0.
     */
    private int modeFilterValue = 0;
    /**
     * When true, onDrawFrame skips the camera, effects and mirror pass and draws only the filter
     * list, each pass starting from texture 0.
     */
    private volatile boolean lockBottomLayer = false;

    /**
     * -1 means the GL thread has not answered getFilter yet; Integer.MIN_VALUE marks a failed
     * lookup.
     */
    private volatile int filterIndex = -1;
    /**
     * -1 means the GL thread has not yet reported the list size to getFilterSize.
     */
    private volatile int filterSizeResult = -1;

    /**
     * Chosen from screen orientation in the constructor: portrait gives TINYVIDEO, which records
     * split files and merges them, while landscape gives SHOWDANCE, which records straight to
     * outputPath.
     */
    private RecorderType recorderType;
    /**
     * When false, front-camera recordings skip the mirror pass and the encoder receives the
     * on-screen texture.
     */
    private boolean flipFrontOutVideo = true;

    /**
     * Wall-clock milliseconds before which recorded frames are not sent to the encoder in sync
     * mode; -1 means it is taken from recordStartMs plus recordDelayMs on the first recorded
     * frame.
     */
    private long syncBeginTime = -1;
    /**
     * Wall-clock time of the last frame passed to videoEncoder.renderFrame.
     */
    private long actRecordingTime = 0;
    private boolean syncMode = false;
    private boolean pendingSync = false;
    /**
     * Lets autoSetDevicePreviewSize run once per instance; it is cleared on the first call
     * whatever the outcome.
     */
    private boolean autoPreviewSize = true;
    private boolean useDefaultTempDir = true;
    private String customTempDir;
    private String configJsonStr;
    private TDRecorderConfig recorderConfig;
    /**
     * Becomes false once a valid TDRecorderConfig has been applied; onResume then rebuilds
     * avConfig from it instead of switching device profiles.
     */
    private boolean useLocalConfig = true;
    private boolean debugMode = false;
    private boolean initialized = false;

    /**
     * Static fields are shared by every instance of this class, not held per recorder.
     */
    private static long prepareStartMs = 0;
    private static int frameIntervalMs;

    /**
     * Written by onFrameAvailable2 on the camera side with System.nanoTime; volatile because the
     * GL thread reads it.
     */
    private volatile long textureUpdateNanos = 0;
    private static long lastSampleMs = 0;
    private static long lastFrameTimestamp = 0;
    private static long lastFrameDurationMs = 0;

    /**
     * Delay after startRecording that is subtracted from clip durations and progress, and that
     * holds back the first encoded frame in sync mode.
     */
    private long recordDelayMs = 0;
    /**
     * Quarter turns of the device from setDeviceOrientation (0 to 3, or -1 for an angle it does
     * not map). It starts at 0 in portrait and 3 in landscape; prepare and onDrawFrame read it to
     * pick output size, mirror axes and scale axes.
     */
    private int rotationIndex;

    /**
     * The type only selects how clips are written and finished; it is fixed at construction from
     * screen orientation.
     */
    private enum RecorderType {
        RECORDER_TYPE_SHOWDANCE,
        RECORDER_TYPE_TINYVIDEO
    }

    /**
     * Uses camera 0 and the default 9:16 aspect.
     */
    public RecorderImpl(Context context) {
        this(context, 0, DEFAULT_ASPECT_W, DEFAULT_ASPECT_H);
    }

    public RecorderImpl(Context context, int cameraId) {
        this(context, cameraId, DEFAULT_ASPECT_W, DEFAULT_ASPECT_H);
    }

    /**
     * Screen orientation is read once here, and isPortrait and recorderType depend on that
     * snapshot for the life of the object. Aspect components below 1 fall back to 9:16; for
     * example, (ctx, 1, 0, 5) gives a 9x16 target.
     */
    public RecorderImpl(Context context, int cameraId, int aspectW, int aspectH) {
        this.context = context;
        this.cameraId = cameraId;
        this.inputWidth = aspectW;
        this.inputHeight = aspectH;
        this.screenOrientation = context.getResources().getConfiguration().orientation;
        this.recorderType = isPortrait() ? RecorderType.RECORDER_TYPE_TINYVIDEO : RecorderType.RECORDER_TYPE_SHOWDANCE;
        // debugMode is assigned from the build type and then set to false on the next line, so
        // startTimeCounter and logTimeCost do nothing and the merge logging is skipped.
        debugMode = SystemUtil.isApkInDebug(this.context);
        debugMode = false;
        if (this.inputWidth < 1 || this.inputHeight < 1) {
            this.inputWidth = DEFAULT_ASPECT_W;
            this.inputHeight = DEFAULT_ASPECT_H;
        }
        this.rotationIndex = isPortrait() ? 0 : 3;
    }

    /**
     * Preconditions are a context, an output path and a surface view, all set before this call. A
     * missing one is reported through the listener and the method returns without setting
     * initialized, so later calls report NOT_INIT. On success the camera is open, the config and
     * preview size are chosen, and the surface view has this object as its renderer.
     */
    @Override
    public TDIRecorder init() {
        if (context == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, context is null!");
            return this;
        }
        if (TextUtils.isEmpty(outputPath)) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, output video path is null!");
            return this;
        }
        if (glSurfaceView == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, glSurfaceView is null!");
            return this;
        }
        // onPause destroys the render engine and onResume recreates it; it is created here only
        // when none exists.
        if (renderEngine == null) {
            renderEngine = new TDRenderEngine();
            renderEngine.create(1.0f, "");
        }

        // Resets the performance counters so averageFps measures from this init.
        currentFps = 0;
        averageFps = 0;
        fpsFrameCount = 0;
        totalFrames = 0;
        averageStartTime = 0;
        fpsWindowStart = 0;
        firstFpsSample = true;

        cameraCapture = new VideoCapture();
        cameraCapture.setListener(this);
        recorderNative = new TDRecorderNative();
        editorNative = new TDAVEditorNative();
        // Checked only once here; without the permission prepare builds no audio encoder and marks
        // audio as already finished.
        hasAudioPermission = CheckAudioPermission.isHasPermission(context);

        // glRender must exist before initConfig, because autoSetPreviewSize reads its target size
        // and setVideoResolution calls updateLayout on it.
        glRender = new GlRenderer();
        glRender.setTargetSize(inputWidth, inputHeight);
        glRender.setContext(context);

        // Order matters. initConfig needs glRender and recorderNative, and initSenseProcessor
        // needs cameraCapture. initGlSurfaceView comes last because setRenderer starts the GL
        // thread, whose onSurfaceCreated uses senseProcessor and filterRenderer.
        initConfig();
        initSenseProcessor();
        initFilters();
        initGlSurfaceView();

        // The focus callback reaches the camera only if setFocusCallback was called before init; a
        // later call only stores it.
        CameraProxy camera = cameraCapture.getCamera();
        if (camera != null) {
            camera.setFocusCallback(focusCallback);
        }

        initialized = true;
        notifyInit();
        return this;
    }

    /**
     * Fills avConfig either from the device JSON or from recorderConfig. The latter is used only
     * when every field is in range: width, height and video bit rate at least 1, frame rate at
     * least 1, bit-rate mode 0 to 5, sample format at least 0, and sample rate, audio bit rate and
     * layout type at least 1. Any other value is reported as INVALID_ARGUMENT and falls back to
     * the device JSON. The camera is then opened and the preview size and renderer layout are
     * derived from the result.
     */
    private void initConfig() {
        if (recorderConfig == null) {
            Log.i(TAG, "initConfig: not set recorder config, use local config");
            loadDeviceConfig();
        } else {
            avConfig = new TDAVConfig(recorderConfig);
            TDVideoConfig videoConfig = avConfig.getVideoConfig();
            TDAudioConfig audioConfig = avConfig.getAudioConfig();
            if (videoConfig.getWidth() < 1
                    || videoConfig.getHeight() < 1
                    || videoConfig.getBitRate() < 1
                    || videoConfig.getFrameRate() < 1f
                    || videoConfig.getBitRateMode() < 0
                    || videoConfig.getBitRateMode() > 5
                    || audioConfig.getSampleFmt() < 0
                    || audioConfig.getSampleRate() < 1
                    || audioConfig.getBitRate() < 1
                    || audioConfig.getLayoutType() < 1) {
                Log.w(TAG, "initConfig: set recorder config invalid, use local config!");
                notifyFailed(TDConstants.ERROR_CODE_INVALID_ARGUMENT, "initConfig: set recorder config invalid, use local config!");
                loadDeviceConfig();
            } else {
                // Match the configured resolution to the screen orientation
                if (isPortrait() && recorderConfig.getVideoConfig().getWidth() > recorderConfig.getVideoConfig().getHeight() ||
                        !isPortrait() && recorderConfig.getVideoConfig().getWidth() < recorderConfig.getVideoConfig().getHeight()) {
                    // For example, 1280x720 on a portrait screen becomes 720x1280 in both
                    // recorderConfig and avConfig. resetRecorderConfig later rebuilds from the
                    // already swapped recorderConfig.
                    int tmp = recorderConfig.getVideoConfig().getWidth();
                    int h = recorderConfig.getVideoConfig().getHeight();
                    recorderConfig.getVideoConfig().setWidth(h);
                    recorderConfig.getVideoConfig().setHeight(tmp);
                    avConfig.getVideoConfig().setWidth(h);
                    avConfig.getVideoConfig().setHeight(tmp);
                }
                useLocalConfig = false;
                Log.i(TAG, "initConfig: set recorder config success! info:\n" + avConfig.toString());
            }
        }

        // supportedPreviewSizes is filled in onCameraOpened; while it is still empty,
        // autoSetPreviewSize returns and the configured size stays as is.
        boolean ret = cameraCapture.openCamera(cameraId);
        if (ret) {
            autoSetPreviewSize();
        } else {
            notifyFailed(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL, "initConfig open camera failed!");
        }
        // Chooses the path prepare uses for every clip: muxer-based encoders when true, native
        // recorder fed by FrameWriterThread when false.
        hardEncoder = avConfig.getVideoConfig().isHardEncoder();
        setVideoResolution(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight());
    }

    /**
     * Looks up a profile in two levels. First, configJsonStr or the asset picked by
     * selectConfigFile is parsed as one TDDeviceConfig keyed by CPU name; a match uses that CPU's
     * "low" profile. If there is no match and the 16:9 asset was used, its "default" entry is
     * used. Otherwise TDAVEditorConfig.json is searched by brand and model. Parse failures or a
     * missing profile throw TDRunTimeException out of init.
     */
    private void loadDeviceConfig() {
        String brand = SystemUtil.getDeviceBrand();
        String model = SystemUtil.getSystemModel();
        String cpuName = SystemUtil.getCpuName();
        SystemUtil.showSystemBuildInfo();
        Log.i(TAG, "device info, brand:" + brand + ",model:" + model + ",cpu:" + cpuName);
        Gson gson = new Gson();
        TDDeviceConfig deviceConfigs = null;
        String configPath = "";
        String jsonString;
        // A JSON string supplied through setConfigJsonStr replaces the asset and always sets
        // portraitConfig, so its sizes are swapped below.
        if (configJsonStr == null || configJsonStr.isEmpty()) {
            configPath = selectConfigFile();
            jsonString = AssetFileReader.readAsset(context, configPath);
        } else {
            jsonString = configJsonStr;
            portraitConfig = true;
        }
        Type type = new TypeToken<TDDeviceConfig>() {
        }.getType();
        try {
            deviceConfigs = gson.fromJson(jsonString, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Gson failures are caught and printed, which leaves deviceConfigs null and leads to the
        // throw.
        if (deviceConfigs == null) {
            throw new TDRunTimeException("TDERROR:parse cpu config file failed.");
        }
        // The raw Map cast treats each CPU entry as a map from profile name ("low", "high",
        // "default") to TDAVConfig.
        Map<String, TDAVConfig> item = (Map) deviceConfigs.getDeviceConfig().get(cpuName);
        TDAVConfig config = null;
        if (item != null) {
            deviceConfigMap = item;
            // "low" is the starting profile; enableFaceDetect(false) later switches to "high"
            // through resetConfig.
            config = item.get("low");
            Log.i(TAG, "cpu info, match in json");
        } else if ("config/TDAVEditorConfigCPUDanceShowing.json".equals(configPath)) {
            deviceConfigMap = (Map) deviceConfigs.getDeviceConfig().get("default");
            config = deviceConfigMap.get("low");
            usingDefaultConfig = true;
            Log.i(TAG, "cpu info, get default setting");
        } else {
            String deviceConfigJson = AssetFileReader.readAsset(context, "config/TDAVEditorConfig.json");
            Type deviceType = new TypeToken<ArrayList<TDDeviceConfig>>() {
            }.getType();
            ArrayList<TDDeviceConfig> deviceConfigss = null;
            try {
                deviceConfigss = gson.fromJson(deviceConfigJson, deviceType);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (deviceConfigss == null) {
                throw new TDRunTimeException("TDERROR:parse deivces config file failed.");
            }

            // Only the first entry whose brand matches case-insensitively and that has a device
            // map is examined. The loop breaks after it whether or not the model was found, so a
            // later entry with the same brand is never checked.
            for (TDDeviceConfig cfg : deviceConfigss) {
                if (cfg.getBrand() == null || !cfg.getBrand().equalsIgnoreCase(brand)) {
                    continue;
                }
                if (cfg.getDeviceConfig() == null) {
                    continue;
                }

                if (cfg.getDeviceConfig().get(model) != null) {
                    deviceConfigMap = (Map) cfg.getDeviceConfig().get(model);
                    config = deviceConfigMap.get("low");
                    Log.i(TAG, "device info, match in json");
                }
                break;
            }

            // With no model match, the "default" entry of the first list element is used; for
            // example, a known brand with an unlisted model ends up here.
            if (config == null) {
                deviceConfigMap = (Map) deviceConfigss.get(0).getDeviceConfig().get("default");
                config = deviceConfigMap.get("low");
                usingDefaultConfig = true;
                Log.i(TAG, "device info, get default setting");
            }

            // On this list path, portraitConfig is set only when the chosen width is smaller than
            // the height; it is never cleared here.
            if (config.getVideoConfig().getWidth() < config.getVideoConfig().getHeight()) {
                portraitConfig = true;
            }
        }
        if (config == null) {
            throw new TDRunTimeException("TDERROR:get default device config failed.");
        }

        // Swaps width and height of both the "low" and "high" entries inside deviceConfigMap, so a
        // later resetConfig("high") sees swapped sizes too. For example, 720x1280 becomes
        // 1280x720. A map without a "high" entry throws a NullPointerException here.
        if (portraitConfig) {
            TDVideoConfig tdVideoConfig = config.getVideoConfig();
            int tmp = tdVideoConfig.getWidth();
            tdVideoConfig.setWidth(tdVideoConfig.getHeight());
            tdVideoConfig.setHeight(tmp);

            tdVideoConfig = deviceConfigMap.get("high").getVideoConfig();
            tmp = tdVideoConfig.getWidth();
            tdVideoConfig.setWidth(tdVideoConfig.getHeight());
            tdVideoConfig.setHeight(tmp);
        }

        // The JSON bit rate is always replaced by a fixed 3500000.
        avConfig = new TDAVConfig(config);
        avConfig.getVideoConfig().setBitRate(3500000);
    }

    // Picks the config file whose aspect ratio (4:3 or 16:9) is closest to the requested one
    private String selectConfigFile() {
        // Exact 3:4 and 4:3 keep the general CPU file and 9:16 and 16:9 use the 16:9 file, with
        // portraitConfig true for 4:3 and 9:16. Other ratios compare distances. For example, 18:9
        // gives r = 2.0, which is 0.667 from 4/3 and 0.222 from 16/9, so it takes the 16:9 file
        // with portraitConfig false.
        String config = "config/TDAVEditorConfigCPU.json";
        if (inputWidth == 3 && inputHeight == 4) {
            portraitConfig = false;
        } else if (inputWidth == 4 && inputHeight == 3) {
            portraitConfig = true;
        } else if (inputWidth == 16 && inputHeight == 9) {
            config = "config/TDAVEditorConfigCPUDanceShowing.json";
            portraitConfig = false;
        } else if (inputWidth == 9 && inputHeight == 16) {
            config = "config/TDAVEditorConfigCPUDanceShowing.json";
            portraitConfig = true;
        } else {
            float r = inputWidth * 1.0f / inputHeight;
            if (inputWidth > inputHeight) {
                if (Math.abs(r - 4 / 3.0f) < Math.abs(r - 16 / 9.0f)) {
                    portraitConfig = true;
                } else {
                    config = "config/TDAVEditorConfigCPUDanceShowing.json";
                    portraitConfig = false;
                }
            } else {
                if (Math.abs(r - 3 / 4.0f) < Math.abs(r - 9 / 16.0f)) {
                    portraitConfig = false;
                } else {
                    config = "config/TDAVEditorConfigCPUDanceShowing.json";
                    portraitConfig = true;
                }
            }
        }
        return config;
    }

    // Tries an exact size match, then a matching aspect ratio, then the nearest larger, then the nearest smaller size
    private void autoSetPreviewSize() {
        // The result is written back into avConfig's width and height. In the nearest-size stages,
        // distance is |dw| + |dh| from the configured size. The larger-size stage always
        // overwrites best_w and best_h with the size at its index, starting from index 0, and the
        // smaller-size stage then runs only if none qualified. If that stage also finds nothing,
        // the nearest size of all is used. For example, target 1280x720 with candidates 1440x1080
        // (160 + 360 = 520) and 640x480 (640 + 240 = 880) picks 1440x1080.
        if (cameraCapture == null) {
            return;
        }
        int best_w = avConfig.getVideoConfig().getWidth();
        int best_h = avConfig.getVideoConfig().getHeight();
        Log.i(TAG, "video setting resoltuion size=(" + best_w + "," + best_h + ")");
        // No camera sizes yet (for example, before onCameraOpened) means the configured size is
        // kept unchanged.
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() < 1) {
            return;
        }
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            Log.i(TAG, "camera video resoltuion size=(" + supportedPreviewSizes.get(i).width + "," + supportedPreviewSizes.get(i).height + ")");
        }
        if (glRender == null) {
            Log.w(TAG, "autoSetSupportPreviewSize: GLRender is null!");
            return;
        }
        Log.i(TAG, "mTargetAspectRation=" + glRender.getTargetWidth() + "/" + glRender.getTargetHeight());
        boolean found = false;
        // The first stage accepts only a size equal to the configured width and height.
        for (Camera.Size size : supportedPreviewSizes) {
            Log.d(TAG, "1, getSupportedPreviewSizes=(" + size.width + "," + size.height + ")");
            if (size.width == avConfig.getVideoConfig().getWidth() && size.height == avConfig.getVideoConfig().getHeight()) {
                best_w = size.width;
                best_h = size.height;
                Log.d(TAG, "1, break, best_w: " + best_w + ",best_h: " + best_h);
                found = true;
                break;
            }
        }

        if (!found) {
            // The second stage accepts a size that matches the target aspect test and shares
            // either the configured width or the configured height.
            for (Camera.Size size : supportedPreviewSizes) {
                Log.d(TAG, "2, getSupportedPreviewSizes=(" + size.width + "," + size.height + ")");
                if ((float) size.width / glRender.getTargetWidth() == size.height / glRender.getTargetHeight()) {
                    if (size.width == avConfig.getVideoConfig().getWidth() || size.height == avConfig.getVideoConfig().getHeight()) {
                        best_w = size.width;
                        best_h = size.height;
                        Log.d(TAG, "2, break, best_w: " + best_w + ",best_h: " + best_h);
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            int index = 0;
            int minDiff = Integer.MAX_VALUE;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Log.d(TAG, "3, getSupportedPreviewSizes=(" + supportedPreviewSizes.get(i).width + "," +
                        +supportedPreviewSizes.get(i).height + ")");
                if ((float) supportedPreviewSizes.get(i).width / glRender.getTargetWidth() ==
                        supportedPreviewSizes.get(i).height / glRender.getTargetHeight()
                        && (supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height >= avConfig.getVideoConfig().getWidth() * avConfig.getVideoConfig().getHeight())) {
                    int diff = Math.abs(supportedPreviewSizes.get(i).width - avConfig.getVideoConfig().getWidth()) + Math.abs(supportedPreviewSizes.get(i).height - avConfig.getVideoConfig().getHeight());
                    if (diff < minDiff) {
                        index = i;
                        minDiff = diff;
                        found = true;
                        Log.d(TAG, "3, best_w: " + best_w + ",best_h: " + best_h + ",minDiff:" + minDiff);
                    }
                }
            }
            best_w = supportedPreviewSizes.get(index).width;
            best_h = supportedPreviewSizes.get(index).height;
            Log.d(TAG, "3, finish, best_w: " + best_w + ",best_h: " + best_h);
        }

        if (!found) {
            int index = 0;
            int minDiff = Integer.MAX_VALUE;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Log.d(TAG, "4, getSupportedPreviewSizes=(" + supportedPreviewSizes.get(i).width + "," +
                        +supportedPreviewSizes.get(i).height + ")");
                if ((float) supportedPreviewSizes.get(i).width / glRender.getTargetWidth() ==
                        supportedPreviewSizes.get(i).height / glRender.getTargetHeight()
                        && (supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height <= avConfig.getVideoConfig().getWidth() * avConfig.getVideoConfig().getHeight())) {
                    int diff = Math.abs(supportedPreviewSizes.get(i).width - avConfig.getVideoConfig().getWidth()) + Math.abs(supportedPreviewSizes.get(i).height - avConfig.getVideoConfig().getHeight());
                    if (diff < minDiff) {
                        index = i;
                        minDiff = diff;
                        found = true;
                        Log.d(TAG, "4, best_w: " + best_w + ",best_h: " + best_h + ",minDiff:" + minDiff);
                    }
                }
            }

            // Last resort: the size with the smallest |dw| + |dh| among all supported sizes,
            // regardless of aspect or area.
            if (!found) {
                int index2 = 0;
                int minDiff2 = Integer.MAX_VALUE;
                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    int diff = Math.abs(supportedPreviewSizes.get(i).width - avConfig.getVideoConfig().getWidth()) + Math.abs(supportedPreviewSizes.get(i).height - avConfig.getVideoConfig().getHeight());
                    if (diff < minDiff2) {
                        index2 = i;
                        minDiff2 = diff;
                    }
                }
                index = index2;
            }
            best_w = supportedPreviewSizes.get(index).width;
            best_h = supportedPreviewSizes.get(index).height;
            Log.d(TAG, "4, finish, best_w: " + best_w + ",best_h: " + best_h);
        }

        avConfig.getVideoConfig().setWidth(best_w);
        avConfig.getVideoConfig().setHeight(best_h);
        Log.i(TAG, "auto set preview size=(" + best_w + "," + best_h + ")");
    }

    /**
     * Switches avConfig to a named profile from the device map. It does nothing when
     * recorderConfig was used (no device map) or the key is missing. The new config goes to the
     * native recorder, and the bit rate is again fixed at 3500000.
     */
    private void resetConfig(String key) {
        if (deviceConfigMap == null) {
            return;
        }
        LogUtils.i(TAG, "resetTDAVConfig:" + key);
        TDAVConfig config = deviceConfigMap.get(key);
        if (config == null) {
            return;
        }
        avConfig = new TDAVConfig(config);
        avConfig.getVideoConfig().setBitRate(3500000);
        recorderNative.setAVEditorConfig(avConfig);
        hardEncoder = config.getVideoConfig().isHardEncoder();
    }

    /**
     * Rebuilds avConfig from recorderConfig, which initConfig already oriented to the screen, and
     * keeps that config's own bit rate, unlike resetConfig.
     */
    private void resetRecorderConfig() {
        LogUtils.i(TAG, "resetTDAVConfig");
        if (recorderConfig == null) {
            return;
        }
        avConfig = new TDAVConfig(recorderConfig);
        recorderNative.setAVEditorConfig(avConfig);
        hardEncoder = avConfig.getVideoConfig().isHardEncoder();
    }

    /**
     * The sense processor reads frames from cameraCapture, so that must exist. Marking the EGL
     * context pending makes the next encoded frame attach again.
     */
    private void initSenseProcessor() {
        senseProcessor = new SenseProcessor(context, cameraCapture);
        senseProcessor.setCameraId(cameraId);
        senseProcessor.setSaveFrameHandler(new SaveFrameHandler(context));
        setEglContextPending();
    }

    /**
     * filterRenderer is built around a pass-through BaseFilter and has its filter swapped before
     * each pass in onDrawFrame.
     */
    private void initFilters() {
        currentFilter = new BaseFilter();
        rectScaleFilter = new BeautyFilter();
        stableEncoderFilter = new BeautyFilter();
        mirrorFilter = new MirrorFilter();
        filterList = new ArrayList<>();
        filterRenderer = new FilterRenderer(currentFilter);
    }

    /**
     * GLSurfaceView requires the client version and config chooser to be set before setRenderer;
     * the config is RGBA 8888 with a 16-bit depth buffer and no stencil.
     */
    private void initGlSurfaceView() {
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(this);
        // A matrix already set by setPreviewRotation before init is kept.
        if (previewMatrix == null) {
            previewMatrix = new float[16];
            Matrix.setIdentityM(previewMatrix, 0);
        }
    }

    /**
     * Runs on the GL thread so eglGetCurrentContext returns the surface's context. The texture is
     * attached only if a hardware frame has already created textureIds. Passing null, as onStopped
     * does, clears videoEncoder so onDrawFrame stops sending frames.
     */
    private void bindVideoEncoder(final VideoEncoder encoder) {
        if (glSurfaceView == null) {
            return;
        }
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (encoder != null) {
                        if (textureIds != null) {
                            encoder.attachEglContext(EGL14.eglGetCurrentContext(), textureIds[0]);
                        }
                    }
                    videoEncoder = encoder;
                }
            }
        });
    }

    /**
     * Set on the encoder's callback thread; the audio capture callback reads it to decide whether
     * to encode.
     */
    private void bindAudioEncoder(final MediaAudioEncoder encoder) {
        this.audioEncoder = encoder;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "onResume failed, please call init first!");
            return;
        }
        if (!paused) {
            Log.w(TAG, "onResume: failed, TDRecorder already resume");
            return;
        }
        if (glRender == null) {
            glRender = new GlRenderer();
            glRender.setTargetSize(inputWidth, inputHeight);
            glRender.setContext(context);
        }
        if (renderEngine == null) {
            renderEngine = new TDRenderEngine();
            renderEngine.create(1.0f, "");
        }

        boolean ret = cameraCapture.openCamera(cameraId);
        if (!ret) {
            Log.e(TAG, "onResume: open camera failed");
            notifyFailed(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL, "open camera failed");
            return;
        }
        if (useLocalConfig) {
            enableFaceDetect(faceDetectEnabled);
        } else {
            resetConfigOnResume();
        }

        // Cleared before glSurfaceView.onResume so the recreated surface's onSurfaceCreated and
        // onSurfaceChanged do not return early.
        paused = false;
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
            glSurfaceView.forceLayout();
        }

        // A new AudioCapture is built on every resume, using the current avConfig sample rate and
        // layout.
        startCaptureAudio();
        if (senseProcessor != null) {
            senseProcessor.resume();
        }
        if (glSurfaceView != null) {
            // onPause destroyed the filters' GL objects but kept them in the list, so
            // TextureFilter2 entries reload on the GL thread.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filterList != null && filterList.size() > 0) {
                        synchronized (filterList) {
                            for (BaseFilter filter : filterList) {
                                if (filter instanceof TextureFilter2) {
                                    ((TextureFilter2) filter).reload();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "onPause failed, please call init first!");
            return;
        }
        if (paused) {
            return;
        }
        if (recording) {
            stopRecording();
            saveMediaFiles(true);
        }
        paused = true;

        stopCapture();
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filterList != null && filterList.size() > 0) {
                        synchronized (filterList) {
                            for (BaseFilter filter : filterList) {
                                filter.destroy();
                            }
                        }
                    }
                    if (rectScaleFilter != null) {
                        rectScaleFilter.destroy();
                    }
                    if (stableEncoderFilter != null) {
                        stableEncoderFilter.destroy();
                    }
                    if (mirrorFilter != null) {
                        mirrorFilter.destroy();
                    }
                    if (cameraCapture != null) {
                        cameraCapture.releaseSurfaceTexture();
                    }
                    if (glRender != null) {
                        glRender.release();
                        glRender = null;
                    }
                    if (renderEngine != null) {
                        renderEngine.destroy();
                        renderEngine = null;
                    }
                    if (senseProcessor != null) {
                        senseProcessor.pause();
                    }
                }
            });
            glSurfaceView.onPause();
        }
    }

    @Override
    public void destroy() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "destroy failed, this object not init!");
            return;
        }
        if (!paused) {
            onPause();
        }
        if (renderEngine != null) {
            renderEngine.destroy();
        }
        Log.d(TAG, "destroy()");
        if (senseProcessor != null) {
            senseProcessor.destroy();
        }
        if (filterRenderer != null) {
            filterRenderer.releaseTexture();
            delAllFilter();
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFilter != null) {
                            currentFilter.destroy();
                            currentFilter = null;
                        }

                        if (rectScaleFilter != null) {
                            rectScaleFilter.destroy();
                            rectScaleFilter = null;
                        }

                        if (stableEncoderFilter != null) {
                            stableEncoderFilter.destroy();
                            stableEncoderFilter = null;
                        }

                        if (mirrorFilter != null) {
                            mirrorFilter.destroy();
                            mirrorFilter = null;
                        }
                        initialized = false;
                        notifyDestroy();
                    }
                });
            }
        }
        // The next session uses the default DCIM split directory unless setCustomTempDir is called
        // again.
        useDefaultTempDir = true;
    }

    @Override
    public void prepare(long beginTime) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "prepare failed, please call init first!");
            return;
        }
        syncBeginTime = beginTime;
        syncMode = true;
        Log.d(TAG, "prepare(), mSyncMode: " + syncMode + " mBeginTime: " + syncBeginTime);
        if (recording) {
            return;
        }
        if (glRender == null) {
            return;
        }

        prepareStartMs = 0;
        // Only devices on a default config may drop from 1280x720, based on the preview fps
        // measured so far.
        if (usingDefaultConfig) {
            autoSetDevicePreviewSize();
        }
        videoEncoderDestroyed = false;
        audioEncoderDestroyed = false;
        encodeActive = true;
        recordingActive = true;
        int videoWidth = glRender.getOutputWidth();
        int videoHeight = glRender.getOutputHeight();
        // The orientation matrix uses rotationIndex as it is at the first prepare of a session;
        // later rotations within the session do not change it.
        if (!rotationSet) {
            setupCameraRotation(rotationIndex);
            rotationSet = true;
        }
        // Swap the encoded size when the device is rotated against the screen orientation
        if (isPortrait() && rotationIndex % 2 == 1 || !isPortrait() && rotationIndex % 2 == 0) {
            // For example, a portrait screen with rotationIndex 1 (device turned 90 degrees) turns
            // a 720x1280 renderer output into a 1280x720 encoded size.
            videoWidth = glRender.getOutputHeight();
            videoHeight = glRender.getOutputWidth();
        }
        String splitPath;
        // SHOWDANCE writes the single clip straight to outputPath. TINYVIDEO numbers each split
        // file by how many are already registered and places it in DCIM or the custom directory; a
        // file that cannot be created aborts the clip.
        if (recorderType == RecorderType.RECORDER_TYPE_SHOWDANCE) {
            splitPath = outputPath;
        } else {
            int id = MediaFileManager.getInstance().getMediaFiles().size();
            if (useDefaultTempDir) {
                splitPath = FileUtils.getVideoSplitPath(Environment.DIRECTORY_DCIM, ".mp4", id).toString();
            } else {
                splitPath = FileUtils.createFile(customTempDir, ".mp4");
            }
            if (!FileUtils.fileExist(splitPath)) {
                notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "start recording failed, can not create split file=" + splitPath);
                return;
            }
        }
        LogUtils.d(TAG, "prepare(): split file=" + splitPath);

        // Each encoder registers with the muxer as it is built; its onPrepared callback then binds
        // it to this recorder. Without audio permission the audio flag is preset to true so the
        // pollers do not wait for an audio encoder. frameIntervalMs is 1000 divided by the frame
        // rate, for example 33 at 30 fps.
        if (hardEncoder) {
            try {
                muxer = new MediaMuxerWrapper(".mp4", splitPath);
                new VideoEncoder(muxer, encoderListener).configure(videoWidth, videoHeight, avConfig.getVideoConfig().getFrameRate(), avConfig.getVideoConfig().getBitRate(), avConfig.getVideoConfig().getBitRateMode());
                if (hasAudioPermission) {
                    new MediaAudioEncoder(muxer, encoderListener).configure(avConfig.getAudioConfig().getSampleRate(), avConfig.getAudioConfig().getBitRate(), avConfig.getAudioConfig().getSampleSize(), avConfig.getAudioConfig().getLayoutType());
                } else {
                    audioEncoderDestroyed = true;
                }
                frameIntervalMs = (int) (1000.0f / avConfig.getVideoConfig().getFrameRate());
                Log.d(TAG, "encoder prepare()");
                muxer.prepare();
                Log.d(TAG, "encoder startRecording()");
                muxer.startRecording();
            } catch (IOException e) {
                Log.e(TAG, "startRecording:", e);
                videoEncoderDestroyed = true;
                audioEncoderDestroyed = true;
                notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "prepare failed, can not create encoder for split file=" + splitPath);
                return;
            }
        } else {
            // The writer thread starts before native recording so saveFrame has a queue to feed.
            // The RGBA format matches the 4-byte pixels that saveFrame reads back.
            startFrameWriter();
            setCaptureFormat(TDConstants.VideoFrameFormatRGBA);
            recorderNative.setOutputPath(splitPath);
            recorderNative.startRecording();
        }
        // The clip is registered with duration 0; stopRecording later writes the measured duration
        // into this entry.
        MediaFileManager.getInstance().addMediaFile(splitPath, 0);
    }

    @Override
    public void startRecording(long delayMs) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "startRecording failed, please call init first!");
            return;
        }
        Log.d(TAG, "startRecording()");
        this.recordDelayMs = delayMs;
        recordStartMs = System.currentTimeMillis();
        recording = true;
        startProgressTimer(200);
    }

    @Override
    public void stopRecording() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "stopRecording failed, please call init first!");
            return;
        }
        Log.d(TAG, "stopRecording()");
        if (!recording) {
            return;
        }
        recording = false;
        encodeActive = false;
        recordingActive = false;
        if (hardEncoder) {
            if (muxer != null) {
                muxer.stopRecording();
            }
            System.gc();
        } else {
            stopFrameWriter();
            recorderNative.stopRecording();
            videoEncoderDestroyed = true;
            audioEncoderDestroyed = true;
        }

        recordStopMs = System.currentTimeMillis();
        long duration = recordStopMs - (recordStartMs + recordDelayMs);
        MediaFileInfo info = MediaFileManager.getInstance().getLastMediaFile();
        if (info == null) {
            notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "stopRecording: get last media file failed!");
            stopTimer();
            lastEglTexture = -1;
            return;
        }
        final long duration_ = duration;
        info.duration = duration;
        stopTimer();
        lastEglTexture = -1;
        final String mediaPath = info.getMediaPath();

        // A Handler built without a Looper uses the calling thread's Looper, so this poller checks
        // every 50 ms on the caller's thread until both encoders are done, then reports
        // onComplete.
        final Handler stopHandler = new Handler();
        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoEncoderDestroyed && audioEncoderDestroyed) {
                    notifyComplete(duration_, mediaPath);
                } else {
                    stopHandler.postDelayed(this, 50);
                }
            }
        }, 50);
    }

    @Override
    public void finishRecording() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "finishRecording failed, please call init first!");
            return;
        }
        rotationSet = false;
        Log.d(TAG, "finishRecording()");
        if (finishHandler == null) {
            finishHandler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (videoEncoderDestroyed && audioEncoderDestroyed) {
                        if (recorderType == RecorderType.RECORDER_TYPE_SHOWDANCE) {
                            stopTimer();
                            notifyFinish(outputPath);
                            saveMediaFiles(false);
                        } else {
                            combineMediaFiles();
                        }
                        finishHandler = null;
                    } else {
                        finishHandler.postDelayed(this, 50);
                    }
                    LogUtils.d(TAG, "finishRecording(), mIsEncodeVideoFinished=" + videoEncoderDestroyed + ", mIsEncodeAudioFinished=" + audioEncoderDestroyed);
                }
            };
            finishHandler.postDelayed(runnable, 50);
        }
    }

    @Override
    public void cancelRecording() {
        Log.d(TAG, "cancelRecording()");
        // Same as stopRecording; the clip stays registered and is included by a later
        // finishRecording.
        stopRecording();
    }

    @Override
    public TDIRecorder setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Passing null or the view already set changes nothing. The click listener only logs the tap
     * and reports it to an analytics helper.
     */
    @Override
    public TDIRecorder setGlSurfaceView(GLSurfaceView glSurfaceView) {
        if (glSurfaceView == null || glSurfaceView == this.glSurfaceView) {
            return this;
        }
        this.glSurfaceView = glSurfaceView;
        this.glSurfaceView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                LogUtils.d(TAG, "GLSurfaceView onClick");
            }
        });
        return this;
    }

    @Override
    public TDIRecorder setRenderer(TDIRender tdRenderer) {
        this.tdRenderer = tdRenderer;
        return this;
    }

    @Override
    public TDIRecorder setRecorderListener(RecorderListener listener) {
        this.recorderListener = listener;
        return this;
    }

    @Override
    public TDIRecorder setPerformanceListener(TDPerformanceListener performanceListener) {
        this.performanceListener = performanceListener;
        return this;
    }

    @Override
    public TDIRecorder setDrawTextureListener(TDIDrawTextureListener listener) {
        this.drawTextureListener = listener;
        return this;
    }

    @Override
    public TDIRecorder setIsLockBottomLayer(boolean lockBottomLayer) {
        this.lockBottomLayer = lockBottomLayer;
        return this;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    /**
     * Forwarded to the native recorder only once init has created it; the stored path is also what
     * init checks and what finishing writes to.
     */
    @Override
    public TDIRecorder setOutputUrl(String outputUrl) {
        if (recorderNative != null) {
            recorderNative.setOutputPath(outputUrl);
        }
        this.outputPath = outputUrl;
        return this;
    }

    @Override
    public TDIRecorder setCustomTempDir(String customTempDir) {
        if (FileUtils.fileExist(customTempDir) == false) {
            Log.w(TAG, "setCustomTempDir: failed, dir not exist!");
            notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "setCustomTempDir() failed, dir not exist!");
            return this;
        }
        useDefaultTempDir = false;
        this.customTempDir = customTempDir;
        return this;
    }

    @Override
    public TDIRecorder setConfigJsonStr(String json) {
        this.configJsonStr = json;
        return this;
    }

    @Override
    public TDIRecorder setRecorderConfig(TDRecorderConfig recorderConfig) {
        this.recorderConfig = recorderConfig;
        return this;
    }

    @Override
    public TDIRecorder setGop(int gop) {
        return this;
    }

    @Override
    public TDIRecorder setMaxDuration(long maxDuration) {
        Log.i(TAG, " setMaxDuration maxDuration " + maxDuration);
        this.maxDuration = maxDuration;
        return this;
    }

    /**
     * Returns the configured maximum in milliseconds, not the length recorded so far.
     */
    @Override
    public long getDuration() {
        return maxDuration;
    }

    @Override
    public boolean getIsUseMediaCodec() {
        return hardEncoder;
    }

    @Override
    public TDIRecorder enableFaceDetect(boolean isEnabled) {
        if (isEnabled) {
            resetConfigAndRefresh("low");
        } else {
            resetConfigAndRefresh("high");
        }
        faceDetectEnabled = isEnabled;
        setEglContextPending();
        return this;
    }

    @Override
    public TDISenseProcess getSenseProcess() {
        return senseProcessor;
    }

    @Override
    public int getCameraCount() {
        // Reports 1 when no camera is open.
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return 1;
        } else {
            return cameraCapture.getCamera().getCameraCount();
        }
    }

    @Override
    public int getCameraID() {
        return cameraId;
    }

    @Override
    public TDIRecorder setmCameraID(CameraType cameraType) {
        cameraId = cameraType.getType();
        return this;
    }

    @Override
    public TDIRecorder switchCamera() {
        LogUtils.i(TAG, " switchCamera ");
        if (cameraCapture == null) {
            return this;
        }
        if (cameraCapture.isSwitching()) {
            return this;
        }
        Runnable action = cameraCapture.switchCamera();
        if (glSurfaceView != null && action != null) {
            glSurfaceView.queueEvent(action);
        }
        cameraId = cameraCapture.getCamera().getCameraId();
        return this;
    }


    @Override
    public TDIRecorder enableZoom(boolean enable) {
        this.zoomEnabled = enable;
        return this;
    }

    @Override
    public TDIRecorder setZoom(float scaleFactor) {
        if (rectScaleFilter == null || !zoomEnabled) {
            return this;
        }
        zoomScale *= scaleFactor;
        if (zoomScale > 3.5f) {
            zoomScale = 3.5f;
        } else if (zoomScale <= 1.0f) {
            zoomScale = 1.0f;
        }
        return this;
    }

    @Override
    public TDIRecorder setAutoExposureAndWhiteBalanceLock(boolean lock) {
        if (cameraCapture == null) {
            return this;
        }
        CameraProxy camera = cameraCapture.getCamera();
        camera.setAutoLock(lock);
        return this;
    }

    @Override
    public void setFocus(float x, float y) {
        if (cameraCapture == null) {
            return;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return;
        }
        if (glSurfaceView == null) {
            return;
        }
        if (isPortrait()) {
            camera.focusAt(x, y, glSurfaceView.getWidth(), glSurfaceView.getHeight());
        } else {
            camera.focusAt(glSurfaceView.getHeight() - y, x, glSurfaceView.getHeight(), glSurfaceView.getWidth());
        }
    }

    @Override
    public TDIRecorder setFocusMode(String mode) {
        if (cameraCapture == null) {
            return this;
        }
        CameraProxy camera = cameraCapture.getCamera();
        camera.setFocusMode(mode);
        return this;
    }

    @Override
    public String getFocusMode() {
        if (cameraCapture == null) {
            return null;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return null;
        }

        return camera.getFocusMode();
    }

    @Override
    public List<String> getSupportedFocusModes() {
        ArrayList<String> out = new ArrayList<String>();
        if (cameraCapture == null) {
            return out;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return out;
        }

        return camera.getSupportedFocusModes();
    }

    @Override
    public TDIRecorder setFocusCallback(TDIRecordFocusCallback callback) {
        this.focusCallback = callback;
        return this;
    }

    @Override
    public boolean setFlashMode(String mode) {
        if (cameraCapture == null) {
            return false;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return false;
        }
        return camera.setFlashMode(mode);
    }

    @Override
    public List<String> getSupportedFlashModes() {
        ArrayList<String> out = new ArrayList<String>();
        if (cameraCapture == null) {
            return out;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return out;
        }

        return camera.getSupportedFlashModes();
    }

    @Override
    public String getFlashMode() {
        if (cameraCapture == null) {
            return null;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return null;
        }

        return camera.getFlashMode();
    }

    @Override
    public List<Camera.Size> getSupportedPreviewSize() {
        ArrayList<Camera.Size> out = new ArrayList<>();
        if (cameraCapture == null) {
            return out;
        }
        CameraProxy camera = cameraCapture.getCamera();
        if (camera == null) {
            return out;
        }

        return camera.getSupportedPreviewSizes();
    }

    @Override
    public TDIRecorder setThinBodyValue(float mThinValue) {
        if (!OpenGLUtils.isFloatEqual(mThinValue, 0.0f)) {
            this.thinBodyValue = mThinValue;
        }
        return this;
    }

    @Override
    public TDIRecorder setExposureCompensation(int offset) {
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return this;
        }
        cameraCapture.getCamera().setExposureCompensation(offset);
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
        if (cameraCapture == null
                || cameraCapture.getCamera() == null) {
            return 0;
        }
        return cameraCapture.getCamera().getMaxExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        if (cameraCapture == null || cameraCapture.getCamera() == null) {
            return 0.0f;
        }
        return cameraCapture.getCamera().getExposureCompensationStep();
    }

    @Override
    public TDIRecorder setIsFlipFrontOutVideo(boolean isFlipFrontInVideo) {
        this.flipFrontOutVideo = isFlipFrontInVideo;
        return this;
    }

    @Override
    public String getVersion() {
        return SystemUtil.packageName(context);
    }

    @Override
    public VideoPartsManager getVideoPartsManager() {
        return VideoPartsManager.getInstance();
    }

    @Override
    public boolean isChangingPreviewSize() {
        if (cameraCapture == null) {
            return false;
        }
        return cameraCapture.isSizeChanging();
    }

    @Override
    public void setFilter(BaseFilter filter) {
        if (filterRenderer == null) {
            filterEnabled = false;
            return;
        }
        delAllFilter();
        currentFilter = filter;
        addFilter(filter);
        requestRender();
    }

    /**
     * Called on the GL thread inside onDrawFrame; it swaps filterRenderer's active filter before
     * each pass and marks filters as enabled.
     */
    private void drawFilter(BaseFilter filter) {
        if (filterRenderer == null) {
            filterEnabled = false;
            return;
        }
        currentFilter = filter;
        filterRenderer.swapFilter(currentFilter, false);
        filterEnabled = true;
    }

    @Override
    public void addFilter(final BaseFilter filter) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "addFilter failed, please call init first!");
            return;
        }
        Log.i(TAG, "addFilter: ");
        if (filterRenderer == null) {
            filterEnabled = false;
            return;
        }
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    synchronized (filterList) {
                        try {
                            if (filter instanceof ModeFilter)
                                modeFilterValue = ((ModeFilter) filter).getMode();
                            filterList.add(filter);
                            Log.i(TAG, "run: filterArray add filter");
                            filterEnabled = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "run: addFilter(): ", e);
                            notifyFailed(1000, e.toString());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void addFilter(final int idx, final BaseFilter filter) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "addFilter failed, please call init first!");
            return;
        }
        Log.i(TAG, "addFilter: ");
        if (filterRenderer == null) {
            filterEnabled = false;
            return;
        }
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    synchronized (filterList) {
                        try {
                            if (filter instanceof ModeFilter)
                                modeFilterValue = ((ModeFilter) filter).getMode();
                            filterList.add(idx, filter);
                            Log.i(TAG, "run: filterArray add filter");
                            filterEnabled = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "run: addFilter(): ", e);
                            notifyFailed(1000, e.toString());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void delFilter(final int idx) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "delFilter failed, please call init first!");
            return;
        }
        Log.i(TAG, "delFilter: idx=" + idx);
        if (filterRenderer == null || glSurfaceView == null) {
            filterEnabled = false;
            return;
        }
        if (filterList == null || idx < 0 || idx > filterList.size()) {
            return;
        }
        glSurfaceView.queueEvent(new Runnable() {
            public void run() {
                synchronized (filterList) {
                    try {
                        if (filterList.get(idx) instanceof ModeFilter) {
                            modeFilterValue = 0;
                        }
                        filterList.get(idx).destroy();
                        filterList.remove(idx);
                        if (filterList.size() == 0) {
                            filterEnabled = false;
                        }
                        Log.i(TAG, "run: filterArray remove(" + idx + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "run: delFilter()", e);
                        notifyFailed(1000, e.toString());
                    }
                }
            }
        });
        if (filterList.size() == 0) {
            filterEnabled = false;
        }
    }

    @Override
    public int getFilterSize() {
        Log.i(TAG, "getFilterSize: ");
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "getFilterSize failed, please call init first!");
            return 0;
        }
        if (filterRenderer == null) {
            filterEnabled = false;
            return 0;
        }
        if (glSurfaceView == null || filterList == null) {
            return 0;
        }
        filterSizeResult = -1;
        glSurfaceView.queueEvent(new Runnable() {
            public void run() {
                synchronized (filterList) {
                    if (filterList != null) {
                        filterSizeResult = filterList.size();
                    } else {
                        filterSizeResult = 0;
                    }
                    try {
                        LogUtils.d(TAG, "getFilterSize(): mFilterArray notify()");
                        filterList.notify();
                    } catch (IllegalMonitorStateException e) {
                        Log.w(TAG, "run: getFilterSize notify", e);
                    }
                }
            }
        });
        // Wait for the GL thread to report the size
        synchronized (filterList) {
            // Checking the value in a loop under the monitor covers a notify that arrives before
            // wait is entered, and spurious wake-ups.
            while (true) {
                if (filterSizeResult != -1) {
                    break;
                }
                try {
                    LogUtils.d(TAG, "getFilterSize(): mFilterArray wait()");
                    filterList.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getFilterSize: ", e);
                    return 0;
                }
            }
        }
        return filterSizeResult;
    }

    @Override
    public BaseFilter getFilter(final int idx) {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "getFilter failed, please call init first!");
            return null;
        }
        Log.i(TAG, "getFilter: idx=" + idx);
        if (filterRenderer == null) {
            filterEnabled = false;
            return null;
        }
        if (glSurfaceView == null || filterList == null || filterList.size() < 1) {
            return null;
        }
        filterIndex = -1;
        glSurfaceView.queueEvent(new Runnable() {
            public void run() {
                synchronized (filterList) {
                    try {
                        BaseFilter filter = filterList.get(idx);
                        filterIndex = idx;
                        filterList.notify();
                    } catch (IllegalMonitorStateException e) {
                        e.printStackTrace();
                        Log.w(TAG, "run: getFilter(): ", e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "run: getFilter(): ", e);
                        notifyFailed(1000, e.toString());
                        filterIndex = Integer.MIN_VALUE;
                        filterList.notify();
                    }
                }
            }
        });
        synchronized (filterList) {
            while (true) {
                if (filterIndex != -1)
                    break;
                try {
                    LogUtils.d(TAG, "getFilter(): mFilterArray wait()");
                    filterList.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getFilter: ", e);
                    return null;
                }
            }
            if (filterIndex == Integer.MIN_VALUE) {
                return null;
            }
            return filterList.get(idx);
        }
    }

    @Override
    public void delAllFilter() {
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "delAllFilter failed, please call init first!");
            return;
        }
        Log.i(TAG, "delAllFilter: ");
        if (filterRenderer == null) {
            filterEnabled = false;
            return;
        }
        if ((glSurfaceView == null && filterList == null) || filterList.size() < 1) {
            return;
        }
        filterEnabled = false;
        glSurfaceView.queueEvent(new Runnable() {
            public void run() {
                synchronized (filterList) {
                    for (BaseFilter filter : filterList) {
                        filter.destroy();
                    }
                    filterList.clear();
                    Log.i(TAG, "run: filterArray clear");
                    modeFilterValue = 0;
                }
            }
        });
    }

    @Override
    public long getActRecordingTime() {
        return actRecordingTime;
    }

    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * degrees is the angle around the z axis. It replaces the whole preview matrix passed to
     * preProcess.
     */
    @Override
    public TDIRecorder setPreviewRotation(float degrees) {
        if (previewMatrix == null) {
            previewMatrix = new float[16];
        }
        Matrix.setRotateM(previewMatrix, 0, degrees, 0, 0, 1);
        return this;
    }

    @Override
    public float getFPS() {
        return fps;
    }

    @Override
    public TDIRecorder setDeviceOrientation(int sensorOrientation) {
        int newRotate = -1;
        switch (sensorOrientation) {
            case 0:
                newRotate = 0;
                break;
            case 90:
                newRotate = 1;
                break;
            case 180:
                newRotate = 2;
                break;
            case 270:

                newRotate = 3;
                break;
        }
        if (newRotate == this.rotationIndex)
            return this;
        this.rotationIndex = newRotate;
        Log.w(TAG, "zh_debug, setDeviceOrientation:" + sensorOrientation + ", id:" + newRotate);
        return this;
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
        if (avConfig == null) {
            return;
        }
        if (glRender == null) {
            return;
        }
        glRender.setMainSizeDouble(glRender.getOutputWidth(), glRender.getOutputHeight());
        if (senseProcessor != null) {
            senseProcessor.reset();
            if (glSurfaceView != null) {
                glSurfaceView.requestRender();
            }
            senseProcessor.setGlRenderer(glRender);
            senseProcessor.setOutputSize(glRender.getOutputWidth(), glRender.getOutputHeight());
        }
    }

    @Override
    public void onCameraError(int i, Camera camera) {
        Log.e(TAG, "onCameraError: error:" + i);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated ");
        if (paused) {
            return;
        }
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        openCameraPreview();

        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        if (tdRenderer != null) {
            tdRenderer.onSurfaceCreated(gl, config);
        }

        if (senseProcessor != null) {
            senseProcessor.onSurfaceCreated(gl, config);
        }

        if (filterRenderer != null)
            filterRenderer.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged ");
        if (paused) {
            return;
        }
        // surfaceWidth set here feeds bottomOffset: for example, a 1080-wide surface with a 9:16
        // target gives 1080 / 9 * 16 = 1920, and with 3:4 gives 1440.
        setGlViewport(width, height);
        if (glRender == null) {
            Log.e(TAG, "onSurfaceChanged: GLRender is null");
            return;
        }
        glRender.init();
        glRender.setMainSizeDouble(glRender.getOutputWidth(), glRender.getOutputHeight());
        if (tdRenderer != null) {
            tdRenderer.onSurfaceChanged(gl, glRender.getOutputWidth(), glRender.getOutputHeight());
        }
        // Height of the preview area that keeps the target aspect ratio at the full surface width
        bottomOffset = (int) ((float) surfaceWidth / glRender.getTargetWidth() * glRender.getTargetHeight());

        if (senseProcessor != null) {
            senseProcessor.setGlRenderer(glRender);
            senseProcessor.setOutputSize(glRender.getOutputWidth(), glRender.getOutputHeight());
        }
        if (filterRenderer != null) {
            filterRenderer.onSurfaceChanged(glRender.getOutputWidth(), glRender.getOutputHeight());
        }
        notifyDrawReady();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long beginTimeMs = System.currentTimeMillis();
        if (cameraCapture.isSwitching()) {
            return;
        }
        if (paused || cameraCapture.getSurfaceTexture() == null) {
            return;
        }
        try {
            // Latches the newest camera frame into the external texture; a failure is logged and
            // drawing continues with the previous image.
            cameraCapture.getSurfaceTexture().updateTexImage();
            if (lastFrameTimestamp != 0) {
                lastFrameDurationMs = System.currentTimeMillis() - lastFrameTimestamp;
            }
            lastFrameTimestamp = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "onDrawFrame: ", e);
            e.printStackTrace();
        }

        long updateNanoTime = this.textureUpdateNanos;
        // Texture before the filter chain (used as the mirrored encoder input)
        int rendererTexture;
        // Texture shown on screen
        int displayTexture;
        long localLogtime;
        if (glRender == null) {
            Log.w(TAG, "onDrawFrame: GLRender is null");
            return;
        }

        // Frame intervals are sampled only while not recording. Microsecond timestamps give
        // millisecond intervals, and after 25 samples the index wraps and frameRateReady is set.
        // For example, 25 intervals of 40 ms give 25 fps in updateFps.
        if (!recording) {
            long timeStamp = System.nanoTime() / 1000;
            if (lastFrameTime != 0) {
                if (frameIndex >= FPS_SAMPLE_COUNT) {
                    frameIndex = 0;
                    frameRateReady = true;
                }
                frameIntervals[frameIndex] = (timeStamp - lastFrameTime) / 1000;
                frameIndex++;
            }
            updateFps();
            lastFrameTime = timeStamp;
        }

        if (!lockBottomLayer) {

            localLogtime = startTimeCounter();
            if (cameraCapture.isSwitching()) {
                return;
            }
            boolean bypass = senseProcessor == null || !senseProcessor.isReady()
                    || !senseProcessor.hasEffect()
                    || senseProcessor.isShowOriginal();
            // Renders the external camera texture into a 2D texture, applying previewMatrix.
            rendererTexture = glRender.renderFrameWithMatrix(cameraCapture.getTextureId(), null,
                    true, previewMatrix);
            if (drawTextureListener != null) {
                drawTextureListener.onDrawTexturePre(rendererTexture);
            }
            logTimeCost(localLogtime, "pre process");

            if (filterRenderer != null && rectScaleFilter != null) {
                localLogtime = startTimeCounter();
                if (cameraCapture.isSwitching()) {
                    return;
                }
                // The thin factor goes on the horizontal axis when the device is turned against
                // the screen orientation and on the vertical axis otherwise. For example,
                // portrait, rotationIndex 0, zoom 2 and thin 0.9 give horizontal 2 and vertical
                // 1.8.
                int direction = rotationIndex;
                if (isPortrait()) {
                    if (direction % 2 == 1) {
                        rectScaleFilter.setHorizontalScale(zoomScale * thinBodyValue);
                        rectScaleFilter.setVerticalScale(zoomScale);
                    } else {
                        rectScaleFilter.setHorizontalScale(zoomScale);
                        rectScaleFilter.setVerticalScale(zoomScale * thinBodyValue);
                    }
                } else {
                    if (direction % 2 == 0) {
                        rectScaleFilter.setHorizontalScale(zoomScale * thinBodyValue);
                        rectScaleFilter.setVerticalScale(zoomScale);
                    } else {
                        rectScaleFilter.setHorizontalScale(zoomScale);
                        rectScaleFilter.setVerticalScale(zoomScale * thinBodyValue);
                    }
                }

                // Only the rect-scale pass runs here, so the texture it outputs becomes the input
                // for the external renderer.
                filterRenderer.swapFilter(rectScaleFilter, false);
                rendererTexture = filterRenderer.drawFrame(rendererTexture, null);
                logTimeCost(localLogtime, "rect scale filter");
            }

            if (tdRenderer != null) {
                rendererTexture = tdRenderer.onDrawFrame(gl, rendererTexture);
            }

            if (senseProcessor != null && faceDetectEnabled) {
                localLogtime = startTimeCounter();
                // Face processing needs a camera byte frame. Until onPreviewFrame2 stores one, the
                // method returns before anything is drawn on screen.
                if (previewData == null) {
                    return;
                }
                if (cameraCapture.isSwitching()) {
                    return;
                }
                // The copy is taken under bufferLock so the camera callback can overwrite
                // previewData meanwhile; senseData is reallocated whenever the frame size changes.
                synchronized (bufferLock) {
                    if (senseData == null || senseData.length != previewData.length) {
                        senseData = new byte[previewData.length];
                    }
                    System.arraycopy(previewData, 0, senseData, 0, previewData.length);
                }

                rendererTexture = senseProcessor
                        .processFrame(rendererTexture, senseData);
                logTimeCost(localLogtime, "senseME process");
            }

            // Filters run in list order, each drawing the previous output into a new texture. A
            // TextureFilter2 receives the current texture and preview size times its scale; for
            // example, 720x1280 at scale 0.5 gives 360x640.
            if (filterRenderer != null && filterEnabled) {
                localLogtime = startTimeCounter();
                synchronized (filterList) {
                    displayTexture = rendererTexture;
                    for (BaseFilter filter : filterList) {
                        if (filter instanceof ModeFilter) {
                            ((ModeFilter) filter).setMode(modeFilterValue);
                        } else if (filter instanceof TextureFilter2) {
                            TDTex2DInfo texInfo = new TDTex2DInfo();
                            TextureFilter2 localTexFilter = (TextureFilter2) filter;
                            localTexFilter.setDensity(getDisplayDensity());
                            float scale = localTexFilter.getScale();
                            texInfo.width = (int) (previewWidth * scale);
                            texInfo.height = (int) (previewHeight * scale);
                            texInfo.textureId = displayTexture;
                            localTexFilter.setTextureInfo(texInfo);
                            localTexFilter.setRenderEngine(renderEngine);
                            localTexFilter.update();
                        }
                        // On-screen passes are never mirrored; the mirrored variants are drawn
                        // only for the encoder copy.
                        filter.setMirrored(false);
                        drawFilter(filter);
                        displayTexture = filterRenderer.drawFrame(displayTexture, null);
                    }
                }
                logTimeCost(localLogtime,
                        "filters process");
            } else {
                displayTexture = rendererTexture;
            }

            // Stickers are drawn on top of the filtered screen texture, unmirrored.
            if (senseProcessor != null && faceDetectEnabled) {
                localLogtime = startTimeCounter();
                displayTexture = senseProcessor.drawSticker(displayTexture, false);
                logTimeCost(localLogtime, "sticker process");
            }
        } else {
            // With the bottom layer locked, every filter pass reads texture 0, so the screen shows
            // the last filter's output. With no filters, displayTexture stays -1 and nothing is
            // drawn.
            if (filterRenderer != null && filterEnabled) {
                localLogtime = startTimeCounter();
                synchronized (filterList) {
                    displayTexture = -1;
                    for (BaseFilter filter : filterList) {
                        if (filter instanceof ModeFilter) {
                            ((ModeFilter) filter).setMode(modeFilterValue);
                        }
                        filter.setMirrored(false);
                        drawFilter(filter);
                        displayTexture = filterRenderer.drawFrame(0, null);
                    }
                }
                logTimeCost(localLogtime,
                        "filters process");
            } else {
                displayTexture = -1;
            }
            // No camera-derived texture exists in this branch, so the encoder falls back to
            // displayTexture below.
            rendererTexture = -1;
        }
        // Builds the texture the encoder will read; it needs the full frame so far, which is why
        // it runs after the screen pipeline.
        if (recording) {
            int macte2Id = -1;
            // Front camera output is mirrored and run through the filters again for the encoder
            if (mirrorFilter != null && cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                    && !lockBottomLayer && flipFrontOutVideo) {
                localLogtime = startTimeCounter();
                // The camera's current texture transform is given to the mirror filter so its
                // sampling matches the camera image.
                cameraCapture.getSurfaceTexture().getTransformMatrix(cameraTransform);
                // A 180-degree turn about the x or y axis flips the image; which axis depends on
                // screen orientation and whether rotationIndex is even. For example, portrait with
                // rotationIndex 0 turns about x.
                float[] tmpMvpMatrix = new float[16];
                Matrix.setIdentityM(tmpMvpMatrix, 0);
                if (isPortrait()) {
                    if (this.rotationIndex % 2 == 0) {
                        Matrix.setRotateM(tmpMvpMatrix, 0, 180, 1, 0, 0);
                    } else {
                        Matrix.setRotateM(tmpMvpMatrix, 0, 180, 0, 1, 0);
                    }
                } else {
                    if (this.rotationIndex % 2 == 0) {
                        Matrix.setRotateM(tmpMvpMatrix, 0, 180, 0, 1, 0);
                    } else {
                        Matrix.setRotateM(tmpMvpMatrix, 0, 180, 1, 0, 0);
                    }
                }
                mirrorFilter.setMvpMatrix(tmpMvpMatrix);
                mirrorFilter.setTextureMatrix(cameraTransform);
                filterRenderer.swapFilter(mirrorFilter, false);
                macte2Id = filterRenderer.drawFrame(rendererTexture, null);
                logTimeCost(localLogtime,
                        "mirror process");

                // Filters are re-run on the mirrored texture with the mirrored flag, and
                // ModeFilter modes 0 and 1 are swapped, so the recorded front-camera video matches
                // the look of the unmirrored preview.
                if (filterRenderer != null && filterEnabled) {
                    localLogtime = startTimeCounter();
                    synchronized (filterList) {
                        for (BaseFilter filter : filterList) {
                            if (filter instanceof ModeFilter) {
                                ((ModeFilter) filter)
                                        .setMode(mirrorCameraTexture(modeFilterValue));
                            }
                            if (filter instanceof TextureFilter2) {
                                TDTex2DInfo texInfo = new TDTex2DInfo();
                                TextureFilter2 localTexFilter = (TextureFilter2) filter;
                                localTexFilter.setDensity(getDisplayDensity());
                                float scale = localTexFilter.getScale();
                                texInfo.width = (int) (previewWidth * scale);
                                texInfo.height = (int) (previewHeight * scale);
                                texInfo.textureId = macte2Id;
                                localTexFilter.setTextureInfo(texInfo);
                                localTexFilter.setRenderEngine(renderEngine);
                                localTexFilter.update();
                                localTexFilter.setMirrored(true);
                                drawFilter(localTexFilter);
                            } else {
                                filter.setMirrored(true);
                                drawFilter(filter);
                            }
                            macte2Id = filterRenderer.drawFrame(macte2Id, null);
                        }
                    }
                    logTimeCost(localLogtime,
                            "filters process mirror");
                }

                if (senseProcessor != null && faceDetectEnabled) {
                    localLogtime = startTimeCounter();
                    macte2Id = senseProcessor.drawSticker(macte2Id, true);
                    logTimeCost(localLogtime, "sticker process mirror");
                }
            }
            // Without the mirror pass the encoder takes the on-screen texture, which is -1 in the
            // locked case with no filters.
            if (macte2Id == -1) {
                macte2Id = displayTexture;
            }

            // The final pass gives the encoder the texture id of stableEncoderFilter's output
            // rather than a texture that the filter chain or screen drawing owns.
            if (filterRenderer != null && stableEncoderFilter != null) {
                localLogtime = startTimeCounter();
                filterRenderer.swapFilter(stableEncoderFilter, false);
                macte2Id = filterRenderer.drawFrame(macte2Id, null);
                logTimeCost(localLogtime, "stable encoder texId process");
            }

            // glFinish blocks until all queued GL work is complete, so the encoder or the pixel
            // readback sees a fully rendered texture.
            GLES20.glFinish();

            if (hardEncoder) {
                if (textureIds == null) {
                    textureIds = new int[1];
                }
                textureIds[0] = macte2Id;
                // The encoder samples a fixed texture id, so a changed id forces the EGL context
                // and texture to be attached again before this frame is rendered.
                if (this.lastEglTexture != textureIds[0]) {
                    setEglContextPending();
                }
                cameraCapture.getSurfaceTexture().getTransformMatrix(
                        cameraTransform);
                // Front-camera transforms are flipped horizontally before encoding; see
                // flipMatrixHorizontal.
                flipMatrixHorizontal(cameraTransform,
                        cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
                // Locks this recorder while reading videoEncoder.
                synchronized (RecorderImpl.this) {
                    if (videoEncoder != null) {
                        if (eglContextPending) {
                            lastEglTexture = textureIds[0];
                            videoEncoder.attachEglContext(EGL14.eglGetCurrentContext(),
                                    textureIds[0]);
                            eglContextPending = false;
                        }
                        // prepare always turns sync mode on. Frames before syncBeginTime are
                        // rendered but not encoded; for example, start 10000 and delay 500 with
                        // beginTime -1 give 10500.
                        if (syncMode) {
                            if (syncBeginTime == -1) {
                                syncBeginTime = recordStartMs + recordDelayMs;
                            }
                            long now = System.currentTimeMillis();
                            if (now >= syncBeginTime) {
                                actRecordingTime = System.currentTimeMillis();
                                videoEncoder.renderFrame(cameraTransform, orientationMatrix);
                            }
                        } else {
                            actRecordingTime = System.currentTimeMillis();
                            Log.w(TAG, "zh_debug, actRecorder, cur time: " + actRecordingTime);
                            videoEncoder.renderFrame(cameraTransform, orientationMatrix);
                        }
                    }
                }
            } else {
                // The software path reads the texture back as RGBA and queues it for the native
                // recorder.
                saveFrame(macte2Id);
            }
        }
        // The average fps is pushed to the listener on every drawn frame; the per-second fps is
        // pushed from inside updatePerformanceFps.
        if (performanceListener != null) {
            updatePerformanceFps();
            performanceListener.onAverageFps(averageFps);
        }

        if (displayTexture != -1) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // The GL viewport origin is at the bottom, so y = surfaceHeight - bottomOffset places
            // the preview at the top. For example, a surface 2160 high with a 1440 offset starts
            // at y = 720.
            GLES20.glViewport(0, surfaceHeight - bottomOffset, surfaceWidth, bottomOffset);
            glRender.drawTexture(displayTexture);
        }
        // The listener receives -1 as the texture when nothing was drawn on screen.
        if (drawTextureListener != null) {
            drawTextureListener.onDrawTextureAfter(previewWidth, previewHeight,
                    displayTexture);
        }
        if (performanceListener != null) {
            performanceListener.onFrameCost(System.currentTimeMillis() - beginTimeMs);
        }
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        if (senseProcessor != null) {
            senseProcessor.setCameraId(cameraId);
        }
        autoSetPreviewSize();
        setVideoResolution(avConfig.getVideoConfig().getWidth(),
                avConfig.getVideoConfig().getHeight());
        if (cameraCapture == null) {
            return;
        }
        if (isPortrait()) {
            cameraCapture.setImageSize(previewHeight, previewWidth);
        } else {
            cameraCapture.setImageSize(previewWidth, previewHeight);
        }

        notifySwitchCamera(cameraId);
    }

    @Override
    public void onCameraOpened(boolean success) {
        if (!success) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL, "onOpenCamera: open camera failed!");
                }
            });
        } else {
            try {
                supportedPreviewSizes = cameraCapture.getCamera().listPreviewSizes();
                if (avConfig.getVideoConfig().getWidth() < avConfig.getVideoConfig().getHeight()) {
                    Log.i(TAG, "autoSetSupportPreviewSize: swap width, height ");
                    for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                        int tmp = supportedPreviewSizes.get(i).width;
                        supportedPreviewSizes.get(i).width = supportedPreviewSizes.get(i).height;
                        supportedPreviewSizes.get(i).height = tmp;
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "autoSetSupportPreviewSize: ", e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreviewStarted() {
        if (cameraCapture != null) {
            boolean isFront = cameraCapture.isFrontCamera();
            LogUtils.d(TAG, " mVideoCapture.getOrientation() =  " + cameraCapture.getPreviewFormat());
            int surfaceRotation = cameraCapture.getPreviewFormat();
            if (!isPortrait()) {
                surfaceRotation += 90;
            }
            if (glRender != null) {
                glRender.updateRotatedTexCoords(surfaceRotation, isFront);
            }
        } else if (glRender != null) {
            glRender.updateRotatedTexCoords(0, false);
        }
    }

    @Override
    public void onFrameAvailable2(SurfaceTexture st) {
        textureUpdateNanos = System.nanoTime();
        requestRender();
    }

    @Override
    public void onPreviewFrame2(byte[] data, Camera camera) {
        notifyPreviewFrame(data, camera);
        if (cameraCapture.isSwitching() || cameraCapture.getCamera().getCamera() == null) {
            return;
        }
        if (!faceDetectEnabled) {
            return;
        }
        synchronized (bufferLock) {
            if ((previewData == null) || (previewData.length != data.length)) {
                previewData = new byte[data.length];
            }
            System.arraycopy(data, 0, previewData, 0, data.length);
        }

    }

    /**
     * Converts the rotation index to degrees about the z axis. Portrait maps 0, 1, 2 and 3 to 0,
     * 270, 180 and 90; landscape maps them to 270, 180, 90 and 0. Any other index, including -1,
     * gives 0.
     */
    private void setupCameraRotation(int rIdx) {
        float rotation = 0.0f;
        if (isPortrait()) {
            switch (rIdx) {
                case 0:
                    rotation = 0.0f;
                    break;
                case 1:
                    rotation = 270.0f;
                    break;
                case 2:
                    rotation = 180.0f;
                    break;
                case 3:
                    rotation = 90.0f;
                    break;
                default:
                    rotation = 0.0f;
            }
        } else {
            switch (rIdx) {
                case 0:
                    rotation = 270.0f;
                    break;
                case 1:
                    rotation = 180.0f;
                    break;
                case 2:
                    rotation = 90.0f;
                    break;
                case 3:
                    rotation = 0.0f;
                    break;
                default:
                    rotation = 0.0f;
            }
        }
        Matrix.setRotateM(orientationMatrix, 0, rotation, 0, 0, 1);
    }

    private void setEglContextPending() {
        Log.d(TAG, "setEglContext()");
        eglContextPending = true;
    }

    private void setGlViewport(int width, int height) {
        this.surfaceHeight = height;
        this.surfaceWidth = width;
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    }

    /**
     * Negates elements 0, 4 and 8, the x terms of the first three columns, and toggles the
     * translation at index 12 between 0 and 1. Starting from identity, s maps to 1 - s, a
     * horizontal flip of texture coordinates. Does nothing when isTaken is false or the array is
     * not 16 long.
     */
    private void flipMatrixHorizontal(float[] Matrix, boolean isTaken) {
        if (!isTaken)
            return;
        if (Matrix == null || Matrix.length != 16)
            return;
        for (int i = 0; i < 3; i += 1) {
            Matrix[i * 4] = -Matrix[i * 4];
        }
        if (Matrix[12] == 0.0f)
            Matrix[12] = 1.0f;
        else if (Matrix[12] == 1.0f)
            Matrix[12] = 0.0f;
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    private void openCameraPreview() {
        // Resumes the camera, then queues its preview-size change on the GL thread. In portrait
        // the height is passed first, in the same order as setCameraPreviewSize and
        // onCameraSwitched.
        cameraCapture.resume(cameraId);
        Runnable action = null;
        if (isPortrait()) {
            action = cameraCapture.changePreviewSize(previewHeight, previewWidth);
        } else {
            action = cameraCapture.changePreviewSize(previewWidth, previewHeight);
        }
        if (glSurfaceView != null && action != null) {
            glSurfaceView.queueEvent(action);
        }
    }

    private void startCaptureAudio() {
        Log.d(TAG, "startCaptureAudio: ");
        audioCapture = new AudioCapture(avConfig.getAudioConfig().getSampleRate(), avConfig.getAudioConfig().getLayoutType());
        audioCapture.setDataListener(new AudioCapture.AudioDataCallback() {
            @Override
            public void onAudioData(byte[] data, int size, int sampleFmt, int layoutType) {
                // Audio is encoded only while recording and after the audio encoder has reported
                // onPrepared. ByteBuffer.wrap shares the callback's array without copying it.
                if (recording && audioEncoder != null) {
                    audioEncoder.encodeData(ByteBuffer.wrap(data), size);
                }
            }
        });
        audioCapture.startCapture();
    }

    private void stopCapture() {
        Log.d(TAG, "stopCapture: ");
        if (cameraCapture != null) {
            cameraCapture.release();
        }
        if (audioCapture != null) {
            audioCapture.stopCapture();
        }
    }


    private void setCaptureFormat(int format) {
        if (recorderNative == null) {
            return;
        }
        recorderNative.setCaptureVideoFmt(format);
    }

    // Lowers 1280x720 to a smaller preview size once on slow devices
    private void autoSetDevicePreviewSize() {
        // Runs at most once per instance and only for 1280x720 when the measured preview fps is 15
        // or lower. Until 25 intervals have been sampled, updateFps reports 25, so the size stays.
        // It prefers 960x540 with the target aspect; otherwise it takes the first aspect-matching
        // size with a smaller area.
        if (!autoPreviewSize) {
            return;
        }
        autoPreviewSize = false;
        float frameRate = this.fps;
        int best_w = avConfig.getVideoConfig().getWidth();
        int best_h = avConfig.getVideoConfig().getHeight();

        if (supportedPreviewSizes == null || supportedPreviewSizes.size() < 1) {
            return;
        }

        for (Camera.Size it : supportedPreviewSizes) {
            LogUtils.d(TAG, "zh_debug, size:(" + it.width + "," + it.height + ")");
        }

        boolean found = false;
        if ((best_h == 720) && (best_w == 1280) && (frameRate <= 15)) {
            for (Camera.Size size : supportedPreviewSizes) {
                Log.d(TAG, "1, getSupportedPreviewSizes=(" + size.width + "," + size.height + ")");
                if ((float) size.width / glRender.getTargetWidth() == size.height / glRender.getTargetHeight()) {
                    if ((size.width == 960) && (size.height == 540)) {
                        best_w = size.width;
                        best_h = size.height;
                        Log.d(TAG, "1, break, best_w: " + best_w + ",best_h: " + best_h);
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                for (Camera.Size size : supportedPreviewSizes) {
                    Log.d(TAG, "2, getSupportedPreviewSizes=(" + size.width + "," + size.height + ")");
                    if ((float) size.width / glRender.getTargetWidth() == size.height / glRender.getTargetHeight()) {
                        if (size.width * size.height < best_w * best_h) {
                            best_w = size.width;
                            best_h = size.height;
                            Log.d(TAG, "2, break, best_w: " + best_w + ",best_h: " + best_h);
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        LogUtils.d(TAG, "zh_debug, setConfigByDevicePerformance: fps:" + frameRate + ",best_w:" + best_w +
                ", best_h:" + best_h);
        // The new size goes to the renderer, the native recorder and the camera.
        if (found) {
            avConfig.getVideoConfig().setWidth(best_w);
            avConfig.getVideoConfig().setHeight(best_h);
            setVideoResolution(avConfig.getVideoConfig().getWidth(),
                    avConfig.getVideoConfig().getHeight());
            setCameraPreviewSize(avConfig.getVideoConfig().getWidth(),
                    avConfig.getVideoConfig().getHeight());
        }
    }

    /**
     * Applies a device profile and then redoes preview size, renderer layout and camera size in
     * that order, because each step reads the avConfig written by the one before.
     */
    private void resetConfigAndRefresh(String key) {
        if (avConfig == null || avConfig.getVideoConfig() == null) {
            return;
        }
        resetConfig(key);
        autoSetPreviewSize();
        setVideoResolution(avConfig.getVideoConfig().getWidth(),
                avConfig.getVideoConfig().getHeight());
        setCameraPreviewSize(avConfig.getVideoConfig().getWidth(),
                avConfig.getVideoConfig().getHeight());
    }

    /**
     * Same sequence as resetConfigAndRefresh, starting from recorderConfig instead of a device
     * profile.
     */
    private void resetConfigOnResume() {
        if (avConfig == null || avConfig.getVideoConfig() == null) {
            return;
        }
        resetRecorderConfig();
        autoSetPreviewSize();
        setVideoResolution(avConfig.getVideoConfig().getWidth(),
                avConfig.getVideoConfig().getHeight());
        setCameraPreviewSize(avConfig.getVideoConfig().getWidth(),
                avConfig.getVideoConfig().getHeight());
    }

    /**
     * Mean of the 25 stored intervals turned into frames per second; for example, intervals
     * summing to 1000 ms give a 40 ms average and 25 fps.
     */
    private void updateFps() {
        if (frameRateReady) {
            long totalTimes = 0;
            for (int i = 0; i < FPS_SAMPLE_COUNT; i++) {
                totalTimes += frameIntervals[i];
            }
            fps = 1000.0f / (totalTimes / (float) FPS_SAMPLE_COUNT);
        } else {
            fps = 25.0f;
        }
    }

    /**
     * Counts frames in windows of at least one second and reports the rate when a window closes;
     * for example, 31 frames over 1033 ms give 30.0. averageFps covers all frames since the first
     * call.
     */
    private float updatePerformanceFps() {
        long now = System.currentTimeMillis();
        fpsFrameCount++;
        totalFrames++;
        if (firstFpsSample) {
            fpsWindowStart = now;
            averageStartTime = now;
            firstFpsSample = false;
        } else {
            int windowDuration = (int) (now - fpsWindowStart);
            if (windowDuration >= 1000) {
                fpsWindowStart = now;
                currentFps = fpsFrameCount * 1000.0f / windowDuration;
                fpsFrameCount = 0;
                if (performanceListener != null) {
                    performanceListener.onFps(currentFps);
                }
            }
        }
        averageFps = totalFrames * 1000.0f / (now - averageStartTime);
        return currentFps;
    }

    /**
     * Clears the clip list; the flag is passed through as MediaFileManager.clearAll's deleteFile
     * argument.
     */
    private void saveMediaFiles(boolean deleteFile) {
        MediaFileManager.getInstance().clearAll(deleteFile);
    }

    /**
     * outputPath needs a '.' to proceed. A single clip goes through the native merge with one
     * input; on failure the method returns without reporting finish and keeps the clip list.
     * Several clips are merged in the background in hardware mode, or synchronously on the calling
     * thread in software mode.
     */
    private void combineMediaFiles() {
        Log.i(TAG, "combineMediaFiles: ");
        if (outputPath.lastIndexOf('.') < 0) {
            notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "run combineMediaFiles() error: output video path="
                    + outputPath);
            Log.e(TAG, "run combineMediaFiles() error: output video path=" + outputPath);
            return;
        }
        final String videoPath = outputPath;
        if (MediaFileManager.getInstance().getMediaFiles().size() == 1) {
            String[] tmp = new String[1];
            tmp[0] = MediaFileManager.getInstance().getLastMediaFile().mediaPath;
            if (debugMode) {
                TDMediaInfo mediaInfo = new TDMediaInfo(tmp[0]);
                boolean ret = mediaInfo.prepare();
                if (ret) {
                    Log.i(TAG, "combineMediaFiles(), get media info success");
                } else {
                    Log.w(TAG, "combineMediaFiles(), get media info failed");
                }
            }
            notifyVideoConcatStart();
            int ret = editorNative.mergeVideoSplit(tmp, 1, videoPath, true);
            notifyVideoConcatEnd(ret);
            if (ret < 0) {
                Log.e(TAG, "TDERROR: combineMediaFiles(), rename file error!");
                return;
            }
            stopTimer();
            notifyFinish(outputPath);
            saveMediaFiles(true);
            return;
        }

        if (hardEncoder) {
            BackgroundRunner.getInstance().runInBackground(MediaFileManager.getInstance().getMediaPaths(), videoPath, new MediaCombineListener.MergeListener() {

                @Override
                public void onStart() {
                    if (debugMode) {
                        Log.d(TAG, "开始合并");
                    }
                    notifyVideoConcatStart();
                }

                @Override
                public void onProgress(int currentVideoIndex, int totalCount) {
                    if (debugMode) {
                        Log.d(TAG, "当前视频： " + currentVideoIndex + ", 合并视频总数： " + totalCount);
                    }
                }

                @Override
                public void onComplete(final boolean success) {
                    if (debugMode) {
                        if (success) {
                            Log.d(TAG, "合并成功");
                        } else {
                            Log.e(TAG, "合并失败");
                        }
                    }
                    notifyVideoConcatEnd(success ? 0 : -1);
                    stopTimer();
                    if (!success) {
                        return;
                    }
                    // The merge callback may come from a background thread, so finish is posted to
                    // the main thread while the clip list is cleared here.
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyFinish(outputPath);
                        }
                    });
                    saveMediaFiles(true);
                }

                @Override
                public void onError(String msg) {
                    notifyFailed(TDConstants.ERROR_CODE_VIDEO_MERGE_FAIL, msg);
                }
            });
        } else {
            List<String> mediaFilesPathList = MediaFileManager.getInstance().getMediaPaths();
            String[] localSrcFilePath = new String[mediaFilesPathList.size()];
            mediaFilesPathList.toArray(localSrcFilePath);
            notifyVideoConcatStart();
            // Runs on the thread that called combineMediaFiles, which for finishRecording is the
            // poller's Looper thread, and blocks it until the merge ends.
            int ret = editorNative.mergeVideoSplit(localSrcFilePath, localSrcFilePath.length, videoPath, true);
            notifyVideoConcatEnd(ret);
            stopTimer();
            if (ret < 0) {
                notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "native merge video split error.ret=" + ret);
                Log.e(TAG, "native merge video split error.ret=" + ret);
            } else {
                notifyFinish(outputPath);
            }
            saveMediaFiles(true);
        }
    }

    /**
     * The task runs at once and then every delayMs milliseconds on the Timer's own thread, so
     * progress and max-duration callbacks arrive on that thread.
     */
    private void startProgressTimer(long delayMs) {
        LogUtils.d(TAG, "stopTimer(" + delayMs + ")");
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, delayMs);
    }

    /**
     * Cancels both the Timer and the task and nulls them; does nothing when already stopped.
     */
    private void stopTimer() {
        LogUtils.d(TAG, "stopTimer()");
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * previewWidth and previewHeight keep the requested size, while the native recorder receives
     * the renderer's output size as computed by updateLayout.
     */
    private void setVideoResolution(int width, int height) {
        if (glRender == null) {
            return;
        }
        previewWidth = width;
        previewHeight = height;
        glRender.updateLayout(width, height);
        recorderNative.setVideoResolution(glRender.getOutputWidth(),
                glRender.getOutputHeight());
    }

    /**
     * Allocates 4 bytes per pixel of renderer output each frame; for example, 720x1280 needs
     * 3686400 bytes. A full or stopped writer queue drops the frame.
     */
    private void saveFrame(int textureId) {
        long localDur = startTimeCounter();
        ByteBuffer pixelBuffer = ByteBuffer.allocate(glRender.getOutputWidth()
                * glRender.getOutputHeight() * 4);
        glRender.drawToMainBuffer(textureId, pixelBuffer);
        TDData data = new TDData(pixelBuffer.array(), pixelBuffer.capacity());
        if (frameWriter != null) {
            frameWriter.putFrame(data);
        }
        logTimeCost(localDur, "zh_debug, saveFrame interval");
    }

    private void startFrameWriter() {
        frameWriter = new FrameWriterThread();
        frameWriter.start();
    }

    private void stopFrameWriter() {
        if (frameWriter != null) {
            frameWriter.destroy();
            try {
                frameWriter.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "stopFrameWriter: ", e);
            }
            frameWriter = null;
        }
    }

    // Feeds RGBA frames to the native recorder when the software encoder is used
    private class FrameWriterThread extends Thread {
        private volatile boolean running = true;
        private final int capacity = 60;
        private LinkedBlockingQueue<TDData> queue = new LinkedBlockingQueue<>(capacity);

        public void putFrame(TDData data) {
            if (queue.size() >= capacity || !running) {
            } else {
                try {
                    queue.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void destroy() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            while (queue.size() >= 1 || running) {
                TDData data = null;
                try {
                    data = queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (null != data) {
                    recorderNative.sendVideoData(data.buffer, data.length);
                }
            }
        }
    }

    /**
     * Uses the Handler from setHandler if one was given; otherwise it creates one on the context's
     * main Looper and keeps it.
     */
    protected void postToMainThread(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        handler.post(runnable);
    }

    /**
     * Skips the change when the camera already reports this size in swapped order; for example, an
     * image of 1280x720 with a request of (720, 1280). Otherwise the resize is queued on the GL
     * thread, in the same order as openCameraPreview.
     */
    private void setCameraPreviewSize(final int width, final int height) {
        if (cameraCapture == null) {
            return;
        }
        int preview_w = cameraCapture.getImageWidth();
        int preview_h = cameraCapture.getImageHeight();
        if (preview_h == width && preview_w == height) {
            return;
        }

        Runnable action = null;
        if (isPortrait()) {
            action = cameraCapture.changePreviewSize(height, width);
        } else {
            action = cameraCapture.changePreviewSize(width, height);
        }
        if (glSurfaceView != null && action != null) {
            glSurfaceView.queueEvent(action);
        }
    }

    /**
     * Based on the orientation captured in the constructor, not the current configuration.
     */
    private boolean isPortrait() {
        return screenOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns 0 and logs nothing unless debugMode is on, which the constructor turns off.
     */
    protected long startTimeCounter() {
        if (debugMode)
            return CommonUtil.timeCounterStart();
        return 0;
    }

    protected void logTimeCost(long defualt, String tag) {
        if (debugMode)
            LogUtils.d(TAG, CommonUtil.timeCounterEnd(defualt, tag));
    }

    protected GlRenderer getRenderer() {
        return glRender;
    }

    private float getDisplayDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private void notifyInit() {
        if (recorderListener != null) {
            recorderListener.onInit(this);
        }
    }

    private void notifyDrawReady() {
        if (recorderListener != null) {
            recorderListener.onDrawReady(this);
        }
    }

    private void notifyProgress(long ms) {
        if (recorderListener != null) {
            recorderListener.onProgress(this, ms);
        }
    }

    private void notifyComplete(long durationMs, String complete) {
        Log.i(TAG, "onComplete: ");
        if (recorderListener != null) {
            recorderListener.onComplete(this, durationMs, complete);
        }
    }

    private void notifyFinish(String path) {
        Log.i(TAG, "onFinish: ");
        if (recorderListener != null) {
            recorderListener.onFinish(this, path);
        }
    }

    private void notifyMaxDuration() {
        Log.i(TAG, "onMaxDuration: ");
        if (recorderListener != null) {
            recorderListener.onMaxDuration(this);
        }
    }

    /**
     * Logs every failure, and prefixes the class tag to the message before the listener sees it.
     */
    private void notifyFailed(int i, String errorInfo) {
        Log.i(TAG, "onFailed: errorCode=" + i + ", errorInfo=" + errorInfo);
        errorInfo = TAG + ": " + errorInfo;
        if (recorderListener != null) {
            recorderListener.onFailed(this, i, errorInfo);
        }
    }

    private void notifyDestroy() {
        if (recorderListener != null) {
            recorderListener.onDestroy(this);
        }
    }

    private void notifyPreviewFrame(byte[] data, Camera camera) {
        if (recorderListener != null) {
            recorderListener.onPreviewFrame(this, data, camera);
        }
    }

    private void notifySwitchCamera(int id) {
        if (recorderListener != null) {
            recorderListener.onSwitchCamera(id);
        }
    }

    private void notifyVideoEncoderPrepared() {
        if (recorderListener != null) {
            recorderListener.onVideoEncoderPrepared();
        }
    }

    private void notifyVideoConcatStart() {
        if (recorderListener != null) {
            recorderListener.onVideoConcatStart();
        }
    }

    private void notifyVideoConcatEnd(int ret) {
        if (recorderListener != null) {
            recorderListener.onVideoConcatEnd(ret);
        }
    }

    /**
     * Connects encoder lifecycle to the recorder by encoder type. onPrepared binds the encoder for
     * frames or audio, onStopped unbinds it, and onDestroy sets the flags that the stop and finish
     * pollers wait on.
     */
    private MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                bindVideoEncoder((VideoEncoder) encoder);
                Log.d(TAG, "startRecording MediaVideoEncoder onPrepared()");
                notifyVideoEncoderPrepared();
            } else if (encoder instanceof MediaAudioEncoder) {
                bindAudioEncoder((MediaAudioEncoder) encoder);
                Log.d(TAG, "startRecording MediaAudioEncoder onPrepared()");
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            Log.i(TAG, "onStopped: zh_debug, MediaEncoder.onStopped()");
            if (encoder instanceof VideoEncoder) {
                bindVideoEncoder(null);
            } else if (encoder instanceof MediaAudioEncoder) {
                bindAudioEncoder(null);
            }
        }

        @Override
        public void onDestroy(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                videoEncoderDestroyed = true;
                Log.i(TAG, "zh_debug, MediaVideoEncoder.onDestroy()");
            }
            if (encoder instanceof MediaAudioEncoder) {
                audioEncoderDestroyed = true;
                Log.i(TAG, "zh_debug, MediaAudioEncoder.onDestroy()");
            }
        }
    };

    // Swaps modes 0 and 1 for the mirrored encoder output
    private int mirrorCameraTexture(final int mEffect) {
        // Other mode values pass through unchanged.
        if (mEffect == 0) {
            return 1;
        } else if (mEffect == 1) {
            return 0;
        }
        return mEffect;
    }

    /**
     * Runs on the Timer thread and reports elapsed time since start plus delay, staying silent
     * during the delay. Earlier clips' stored durations count toward the limit; the current clip
     * is still registered at 0. For example, 10000 ms of earlier clips plus 20000 ms now reaches a
     * 30000 limit. Reaching the limit reports onMaxDuration and stops only the timer.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            long curFileDuration = MediaFileManager.getInstance().getTotalDuration();
            long now = System.currentTimeMillis();
            if (now < recordStartMs + recordDelayMs) {
                return;
            }

            if (curFileDuration + now - (recordStartMs + recordDelayMs) >= maxDuration) {
                notifyMaxDuration();
                stopTimer();
            } else {
                notifyProgress(now - (recordStartMs + recordDelayMs));
            }
        }
    }
}
