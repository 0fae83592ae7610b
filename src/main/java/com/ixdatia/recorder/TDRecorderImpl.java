package com.ixdatia.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.api.RecordCallback;
import com.ixdatia.recorder.api.RecordFrameStitchCallback;
import com.ixdatia.recorder.api.TDIRecordFocusCallback;
import com.ixdatia.recorder.api.TDIRecorderFrameStitch;
import com.ixdatia.recorder.api.TDIRecorderOld;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDISenseProcess;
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
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.entry.TDVideoEditor;
import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.exception.TDRunTimeException;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.BeautyFilter;
import com.ixdatia.recorder.filter.StitchFilter;
import com.ixdatia.recorder.glutils.AssetFileReader;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.mediafile.BackgroundRunner;
import com.ixdatia.recorder.mediafile.MediaCombineListener;
import com.ixdatia.recorder.mediafile.MediaFileInfo;
import com.ixdatia.recorder.mediafile.MediaFileManager;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.nativeapi.TDRecorderNative;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.utils.CheckAudioPermission;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as the camera listener as well as the public recorder: VideoCapture reports open, switch,
 * preview start, frame-available and preview-byte events back through the CaptureListener methods
 * near the end of the class.
 */
@SuppressWarnings("deprecation")
public class TDRecorderImpl implements TDIRecorderFrameStitch, VideoCapture.CaptureListener {
    private String logTag = TDRecorderImpl.class.getSimpleName();
    //device config
    private Map<String, TDAVConfig> deviceConfigMap;
    /**
     * Active settings, taken from the "low" entry of deviceConfigMap. Its video width and height
     * start from the config file and are then overwritten by autoSetPreviewSize with the camera
     * size actually chosen, so later reads see camera dimensions.
     */
    private TDAVConfig avConfig;
    /**
     * Chooses the encoding path in prepare, stopRecording and onDrawFrame: true uses
     * MediaMuxerWrapper with hardware encoders, false reads pixels back for the native recorder.
     * Overwritten from the config during construction.
     */
    private boolean hardEncoder = true;  //硬编
    /**
     * Sampled once in the constructor and not written anywhere else; decides whether prepare
     * creates an audio encoder and whether finishRecording waits for audio to finish.
     */
    private boolean audioPermitted = false;  //是否录音
    private float thinBodyScale = 1.0f;
    private TDIRender renderer;
    private GlRenderer glRender;
    private GLSurfaceView glSurfaceView;
    private VideoCapture cameraManager;
    private AudioCapture audioCapture;
    private VideoEncoder videoEncoder;
    private MediaAudioEncoder audioEncoder;

    /**
     * Starts true so the first onResume goes through; onDrawFrame and the surface callbacks return
     * at once while it is set.
     */
    private boolean paused = true;
    private boolean recording = false;
    /**
     * True between a successful prepare and stopRecording. The player's audio start and videoPlay
     * call startRecording only while it is set.
     */
    private boolean recorderPrepared = false;

    private int previewWidth;
    private int previewHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Set by prepare so that the first encoded frame of a segment also starts the overlay player.
     */
    private boolean firstDrawFlag = true;
    /**
     * flipMatrix treats id 1 as the camera whose encoded output gets mirrored.
     */
    private int cameraId = 1;

    /**
     * One-element holder for the texture currently handed to the hardware encoder; it is created
     * lazily on the first recorded frame.
     */
    private int[] encoderTextureId;
    /**
     * Texture id the encoder was last attached to; a different result texture forces a rebind.
     */
    private int lastEncodedTexture = -1;
    private final float[] transformMatrix = new float[16];
    /**
     * When set, the next recorded frame re-attaches the encoder to the current EGL context and
     * texture before drawing. Face-detect toggles and sense setup also set it.
     */
    private boolean needEglRebind = false;

    private long recordStartTime = 0;
    private long recordStopTime = 0;
    private Timer recordTimer;
    private RecordTimerTask recordTimerTask;
    /**
     * Limit in ms for all segments together, checked by RecordTimerTask; 30 s unless
     * setMaxDuration changes it.
     */
    private long maxDuration = 30 * 1000;
    private boolean faceDetectEnabled = true;  //人脸检测标志位

    /**
     * Guards previewFrameData between the camera callback thread and the GL thread.
     */
    private Object frameLock = new Object();
    private byte[] previewFrameData;  //预览帧数据
    private byte[] senseFrameData;  //人脸检测用的帧数据

    /**
     * Ring of the last 25 preview frame intervals in ms, written by onDrawFrame while not
     * recording.
     */
    private long[] frameTimes = new long[25];
    private int frameTimeIndex = 0;
    private int fps = 0;
    private long lastFrameTime = 0;
    private boolean frameTimesFull = false;

    private final int frameTimeWindow = 25;

    private String outputPath;
    private TDIRecordFocusCallback focusCallback;
    private boolean fallbackConfig = false;
    private MediaMuxerWrapper mediaMuxer;
    /**
     * Delay in ms after recordStartTime before any frame is encoded.
     */
    private int recordIntervalMs;

    private boolean timestampEnabled = true;
    /**
     * Time in µs of the first drawn frame; frameCount counts drawn frames since then.
     */
    private long baseTimeUs = 0;
    private long frameCount = 0;

    private SenseProcessor senseProcess = null;
    private boolean filterEnabled = false;
    private FilterRenderer filterRender = null;
    private BaseFilter mainFilter = null;
    private BeautyFilter beautyFilter = null;
    private StitchFilter stitchFilter = null;
    private ArrayList<BaseFilter> filterList = null;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean portrait = true;
    /**
     * Set by the encoder listener's onDestroy. prepare presets both flags for paths that will not
     * report, and finishRecording waits for both to be true.
     */
    private volatile boolean videoEncoded = false;   //视频编码结束标志位
    private volatile boolean audioEncoded = false;   //音频编码结束标志位
    /**
     * Non-null while a finishRecording poll is pending, which keeps repeated calls from starting a
     * second poll.
     */
    private Handler finishHandler = null;
    /**
     * Cumulative pinch zoom, kept between 1.0 and 3.5 by setZoom.
     */
    private float zoomScale = 1.0f;
    private boolean zoomEnabled = true;

    /**
     * Half of the delay reported by the player's info event. It becomes the recording interval of
     * the first segment and is reset by stopRecording.
     */
    private int audioPlayDelay;

    /**
     * Results written on the GL thread and read by the waiting caller in getFilter and
     * getFilterSize; -1 means not yet answered.
     */
    private volatile int filterIndexResult = -1;
    private volatile int filterSizeResult = -1;
    /**
     * When true, flipMatrix mirrors the encoder transform for camera id 1.
     */
    private boolean flipFrontVideo = true; //前置摄像头输出视频是否镜像

    private RecordCallback recordCallback;

    private IjkMediaPlayer mediaPlayer;
    private Handler mainHandler;

    private final int[][][] previewSizeTable = {
            {{720, 1280}, {540, 960}, {360, 640}},
            {{720, 960}, {480, 640}, {240, 320}}};

    private final int frameRateLimit = 15;

    private static int cachedPreviewWidth = -1;
    private static int cachedPreviewHeight = -1;
    private static int lastSelectedWidth = -1;
    private static int lastSelectedHeight = -1;
    private static int lastMatchIndex = -1;
    /**
     * Static target aspect shared by all instances. The main constructor overwrites it, and the
     * shorter constructors reuse whatever the last instance set, starting at 3 by 4.
     */
    private static int defaultWidth = 3;
    private static int defaultHeight = 4;

    /**
     * Static, so the last camera's size list, swapped in place for portrait configs, stays
     * reachable; autoSetPreviewSize refills it on each call.
     */
    private static List<Camera.Size> supportedPreviewSizes;
    /**
     * True until setCustomTempDir is called; decides where prepare creates segment files, and
     * destroy sets it back.
     */
    private boolean defaultOutputDirFlag = true;
    private String customTempDir;
    /**
     * Holds -1 whenever no player texture exists; releaseMediaPlayer deletes the texture and
     * resets it.
     */
    private int textureId = -1; //本地视频的外部纹理id
    private SurfaceTexture stitchSurfaceTexture;
    private Surface previewSurface;

    private String videoPath; //本地视频路径
    private boolean playbackStarted;
    private boolean playerPrepared = false;
    private long playbackPositionMs = 0;
    private boolean cropVideo = true;
    /**
     * Overlay layout passed to StitchFilter. Values 0 and 1 halve the encoded height and draw a
     * middle band on screen; other values use the full stitch height.
     */
    private int stitchType = 1;

    /**
     * Static flag meaning the next segment is the first. The player's audio-rendering start begins
     * recording only while it is set, and clears it afterwards.
     */
    private static boolean firstSegRecording = true;
    /**
     * Height in pixels that the target aspect gives at the surface width; computed in
     * onSurfaceChanged.
     */
    private int stitchHeight;

    /**
     * Pacing state for shouldSendFrame: frames sent so far, the minimum spacing in ms derived from
     * the frame rate, and the time of the first sent frame.
     */
    private static long frameCounter = 0;
    private static int frameIntervalMs = 0;
    private static long firstFrameTimeUs = 0;
    private FrameWriterThread frameWriter;

    /**
     * Caller-supplied player info listener; infoListener forwards each event to it before its own
     * handling.
     */
    private IMediaPlayer.OnInfoListener userInfoListener;
    private TDAVEditorNative nativeEditor;
    private Context context;
    private TDRecorderNative nativeRecorder;


    public TDRecorderImpl(Context context, int cameraId, int width, int height) {
        // Order matters here. The static defaultWidth and defaultHeight are written first because
        // chooseConfigPath reads them. The listener is set and glRender is built before
        // initConfig2, because that method opens the camera and sizes the renderer.
        this.context = context;
        this.cameraId = cameraId;
        defaultWidth = width;
        defaultHeight = height;
        // The screen orientation decides whether camera sizes are passed swapped in
        // setupCameraOrientation, updateCameraPreviewSize and onCameraSwitched.
        orientation = context.getResources().getConfiguration().orientation;

        cameraManager = new VideoCapture();
        cameraManager.setListener(this);

        nativeRecorder = new TDRecorderNative();
        nativeEditor = new TDAVEditorNative();
        glRender = new GlRenderer();
        glRender.setTargetSize(width, height);
        glRender.setContext(context);
        audioPermitted = CheckAudioPermission.isHasPermission(context);

        initConfig2(context);
    }

    public TDRecorderImpl(Context context) {
        // Reuses the static defaultWidth and defaultHeight, so a size passed to an earlier
        // instance carries over; camera id 1 by default.
        this(context, 1, defaultWidth, defaultHeight);
    }

    public TDRecorderImpl(Context context, int cameraId) {
        this(context, cameraId, defaultWidth, defaultHeight);
    }

    /**
     * 获取配置文件信息
     */
    private void initConfig2(Context context) {
        // Picks settings in two stages: first a CPU-keyed file chosen by aspect ratio, then, for
        // the other CPU file, a brand and model list. The "low" entry of the matched map becomes
        // avConfig. A parse failure or a missing default throws TDRunTimeException out of the
        // constructor.
        Log.i(logTag, "initConfig()");

        String brand = SystemUtil.getDeviceBrand();
        String model = SystemUtil.getSystemModel();
        String cpuName = SystemUtil.getCpuName();
        SystemUtil.showSystemBuildInfo();

        // 读取配置文件
        Log.i(logTag, "device info, brand:" + brand + ",model:" + model + ",cpu:" + cpuName);
        Gson gson = new Gson();
        // Besides returning the file name, chooseConfigPath sets portrait for the requested aspect
        // ratio.
        String cpuAssetFileName = chooseConfigPath();
        String configString = AssetFileReader.readAsset(context, cpuAssetFileName);
        Type cpuType = new TypeToken<TDDeviceConfig>() {
        }.getType();

        // 解析配置文件
        TDDeviceConfig cpuDeviceConfig = null;
        try {
            cpuDeviceConfig = gson.fromJson(configString, cpuType);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // fromJson yields null for empty input, and the catch leaves null on malformed JSON; in
        // either case construction fails here.
        if (cpuDeviceConfig == null) {
            throw new TDRunTimeException("TDERROR:parse cpu config file failed.");
        }

        TDAVConfig config = null;
        // getDeviceConfig maps a CPU name to a quality map; a hit selects that map and skips the
        // brand and model search.
        Map<String, TDAVConfig> cpuConfigMap = cpuDeviceConfig.getDeviceConfig().get(cpuName);
        if (cpuConfigMap != null) { //匹配到了
            deviceConfigMap = cpuConfigMap;
            config = cpuConfigMap.get("low");
            Log.i(logTag, "cpu info, match in json");
        } else {
            // No CPU hit: for the default-named file, fall back to its "default" entry and mark
            // fallbackConfig.
            if (cpuAssetFileName == "config/TDAVEditorConfigCPUDanceShowing.json") { //获取default方案
                deviceConfigMap = cpuDeviceConfig.getDeviceConfig().get("default");
                fallbackConfig = true;
                config = deviceConfigMap.get("low");
                Log.i(logTag, "cpu info, get default setting");

            } else {
                // For the other CPU file, search a list of brand entries keyed by model.
                String deviceAssetFileName = "config/TDAVEditorConfig.json";
                configString = AssetFileReader.readAsset(context, deviceAssetFileName);
                Type type = new TypeToken<ArrayList<TDDeviceConfig>>() {
                }.getType();

                ArrayList<TDDeviceConfig> deviceConfigs = null;
                try {
                    deviceConfigs = gson.fromJson(configString, type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (deviceConfigs == null) {
                    throw new TDRunTimeException("TDERROR:parse deivces config file failed.");
                }

                // Stops at the first case-insensitive brand match with a non-null map, whether or
                // not the model is in it. A model miss leaves config null, which leads to the
                // default below.
                for (TDDeviceConfig deviceConfig : deviceConfigs) {
                    if ((deviceConfig.getBrand() != null) && deviceConfig.getBrand().equalsIgnoreCase(brand)) {
                        if ((deviceConfig.getDeviceConfig() != null)) {
                            if (deviceConfig.getDeviceConfig().get(model) != null) {
                                deviceConfigMap = deviceConfig.getDeviceConfig().get(model);
                                config = deviceConfigMap.get("low");
                                Log.i(logTag, "device info, match in json");
                            }
                            break;
                        }
                    }
                }

                if (config == null) {
                    // Uses the "default" map of the first list entry, so the list must be
                    // non-empty and that entry must carry a default.
                    deviceConfigMap = deviceConfigs.get(0).getDeviceConfig().get("default");
                    config = deviceConfigMap.get("low");
                    fallbackConfig = true;
                    Log.i(logTag, "device info, get default setting");
                }

                // Only sets portrait to true; a landscape default keeps whatever chooseConfigPath
                // chose.
                if (config.getVideoConfig().getWidth() < config.getVideoConfig().getHeight()) {
                    portrait = true;  //竖版
                }
            }
        }

        // Raises a 640x360 setting to 960x540 before any swap.
        if ((config.getVideoConfig().getWidth() == 640) && (config.getVideoConfig().getHeight() == 360)) {
            TDVideoConfig videoConfig = config.getVideoConfig();
            videoConfig.setWidth(960);
            videoConfig.setHeight(540);
        }

        if (config == null) {
            throw new TDRunTimeException("TDERROR:get default device config failed.");
        }

        // Swaps both "low" and "high" so that width is the shorter side; for example, 960x540
        // becomes 540x960. The "high" entry must exist in the matched map.
        if (portrait) { //宽高互换
            TDVideoConfig videoConfig;
            int temp;
            videoConfig = config.getVideoConfig();
            temp = videoConfig.getWidth();
            videoConfig.setWidth(videoConfig.getHeight());
            videoConfig.setHeight(temp);
            videoConfig = deviceConfigMap.get("high").getVideoConfig();
            temp = videoConfig.getWidth();
            videoConfig.setWidth(videoConfig.getHeight());
            videoConfig.setHeight(temp);
        }
        avConfig = config;

        // Opening the camera here lets autoSetPreviewSize read its supported sizes and rewrite
        // avConfig to one of them.
        boolean openSuccess = cameraManager.openCamera(cameraId);
        if (openSuccess) {
            autoSetPreviewSize();
        } else {
            if (recordCallback != null) {
                recordCallback.onError(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL);
            }
        }

        // Passes any stored focus callback to the newly opened camera.
        CameraProxy camera = cameraManager.getCamera();
        if (camera != null) {
            camera.setFocusCallback(focusCallback);
        }

        hardEncoder = config.getVideoConfig().isHardEncoder();

        // Pushes the chosen size into glRender and the native recorder; the renderer's output size
        // then drives the encoder and sense buffers.
        updateVideoResolution(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight());
    }

    /**
     * Maps defaultWidth x defaultHeight to a config file and a portrait flag. Exact 3:4 and 4:3
     * use the CPU file, and exact 16:9 and 9:16 use the default-named file. Other ratios take
     * whichever candidate pair they are nearer to. Example: 1080x1440 gives 0.75, which equals 3/4
     * and is 0.1875 from 9/16, so the CPU file with portrait false; 720x1280 gives 0.5625, so the
     * default-named file with portrait true.
     */
    private String chooseConfigPath() {
        String cpuAssetFileName = "config/TDAVEditorConfigCPUDanceShowing.json";  //default
        if (defaultWidth == 3 && defaultHeight == 4) {
            cpuAssetFileName = "config/TDAVEditorConfigCPU.json";
            portrait = false; //3:4
        } else if (defaultWidth == 4 && defaultHeight == 3) {
            cpuAssetFileName = "config/TDAVEditorConfigCPU.json";
            portrait = true; //4:3
        } else if (defaultWidth == 16 && defaultHeight == 9) {
            portrait = false; //16:9
        } else if (defaultWidth == 9 && defaultHeight == 16) {
            portrait = true; //9:16
        } else {
            // Ties between the two candidate ratios go to the 16:9 or 9:16 side because the
            // comparisons are strict.
            float aspectRatio = (float) defaultWidth / (float) defaultHeight;

            if (defaultWidth > defaultHeight) {
                if (Math.abs(aspectRatio - 4.0f / 3.0f) < Math.abs(aspectRatio - 16.0f / 9.0f)) { //更接近4:3
                    cpuAssetFileName = "config/TDAVEditorConfigCPU.json";
                    portrait = true; //4:3
                } else {
                    portrait = false; //16:9
                }
            } else {
                if (Math.abs(aspectRatio - 3.0f / 4.0f) < Math.abs(aspectRatio - 9.0f / 16.0f)) { //更接近3:4
                    cpuAssetFileName = "config/TDAVEditorConfigCPU.json";
                    portrait = false; //3:4
                } else {
                    portrait = true; //9:16
                }
            }
        }

        Log.i(logTag, "chooseCPUConfig, configPath: " + cpuAssetFileName);
        return cpuAssetFileName;
    }

    /**
     * 从摄像头支持的预览尺寸中选出最接近配置的尺寸
     */
    private void autoSetPreviewSize() {
        // Chooses a camera preview size in up to five passes and writes it into avConfig. The
        // passes are: an exact match; a size passing the aspect test against glRender's target
        // with an equal width or height; the closest size by |dw|+|dh| that passes the aspect test
        // with an area at least the config's; the closest passing it with an area at most the
        // config's; and the closest of all sizes. Example: config 540x960, target 9x16, sizes
        // 1080x1920 and 720x1280 give no exact or side match, both pass the aspect test and are
        // large enough, and their diffs are 1500 and 500, so 720x1280 wins.
        if (cameraManager == null) {
            return;
        }

        boolean match = false;
        int matchIndex = 0;

        int best_w = avConfig.getVideoConfig().getWidth();
        int best_h = avConfig.getVideoConfig().getHeight();

        Log.i(logTag, "video setting resoltuion size=(" + best_w + "," + best_h + ")");

        // The sizes come from the open camera; openCamera must have succeeded, because getCamera
        // is dereferenced here.
        supportedPreviewSizes = cameraManager.getCamera().getParameters().getSupportedPreviewSizes();

        //打印手机支持的分辨率
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            Log.i(logTag, "camera video resoltuion size=(" + supportedPreviewSizes.get(i).width + "," + supportedPreviewSizes.get(i).height + ")");
        }

        if (glRender == null) {
            Log.w(logTag, "autoSetSupportPreviewSize: GLRender is null!");
            return;
        }

        Log.i(logTag, "mTargetAspectRation=" + glRender.getTargetWidth() + "/" + glRender.getTargetHeight());

        // Camera sizes are listed landscape. For a portrait config the entries are swapped in
        // place so that both sides compare in the same orientation.
        if (best_w < best_h) { //竖屏,宽高颠倒
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                int temp = supportedPreviewSizes.get(i).width;
                supportedPreviewSizes.get(i).width = supportedPreviewSizes.get(i).height;
                supportedPreviewSizes.get(i).height = temp;
            }
        }

        for (Camera.Size size : supportedPreviewSizes) {
            Log.d(logTag, "1, getSupportedPreviewSizes=(" + size.width + "," + size.height + ")");
            if (size.width == avConfig.getVideoConfig().getWidth() && size.height == avConfig.getVideoConfig().getHeight()) {
                best_w = size.width;
                best_h = size.height;
                match = true;
                Log.d(logTag, "1, break, best_w: " + best_w + ",best_h: " + best_h);
                break;
            }
        }

        if (!match) { //比例相同且宽或高一致
            for (Camera.Size size : supportedPreviewSizes) {
                Log.d(logTag, "2, getSupportedPreviewSizes=(" + size.width + "," + size.height + ")");
                if ((float) size.width / glRender.getTargetWidth() == size.height / glRender.getTargetHeight()) {
                    if (size.width == avConfig.getVideoConfig().getWidth() || size.height == avConfig.getVideoConfig().getHeight()) {
                        best_w = size.width;
                        best_h = size.height;
                        match = true;
                        Log.d(logTag, "2, break, best_w: " + best_w + ",best_h: " + best_h);
                        break;

                    }
                }
            }
        }

        // Pass three. If nothing qualifies, matchIndex stays 0 and best_w and best_h are loaded
        // from entry 0, but match stays false, so pass four still runs and replaces them.
        if (!match) { //比例相同且不小于配置尺寸，取差值最小的
            int diffOld = Integer.MAX_VALUE;
            int diff = 0;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Log.d(logTag, "3, getSupportedPreviewSizes=(" + supportedPreviewSizes.get(i).width + "," + supportedPreviewSizes.get(i).height + ")");
                if ((float) supportedPreviewSizes.get(i).width / glRender.getTargetWidth() == supportedPreviewSizes.get(i).height / glRender.getTargetHeight() &&
                        (supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height >= avConfig.getVideoConfig().getWidth() * avConfig.getVideoConfig().getHeight())) {
                    diff = Math.abs(supportedPreviewSizes.get(i).width - avConfig.getVideoConfig().getWidth())
                            + Math.abs(supportedPreviewSizes.get(i).height - avConfig.getVideoConfig().getHeight());
                    if (diff < diffOld) { //找出差值最小的
                        diffOld = diff;
                        match = true;
                        matchIndex = i;
                        Log.d(logTag, "3, best_w: " + best_w + ",best_h: " + best_h + ",minDiff:" + diff);
                    }
                }
            }

            best_w = supportedPreviewSizes.get(matchIndex).width;
            best_h = supportedPreviewSizes.get(matchIndex).height;
            Log.d(logTag, "3, finish, best_w: " + best_w + ",best_h: " + best_h);
        }

        // Pass four, plus a last pass that ignores aspect. With a non-empty list the last pass
        // always matches, ending with the size that has the smallest |dw|+|dh|.
        if (!match) { //比例相同且不大于配置尺寸，取差值最小的
            int diffOld = Integer.MAX_VALUE;
            int diff = 0;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Log.d(logTag, "4, getSupportedPreviewSizes=(" + supportedPreviewSizes.get(i).width + "," + supportedPreviewSizes.get(i).height + ")");
                if ((float) supportedPreviewSizes.get(i).width / glRender.getTargetWidth() == supportedPreviewSizes.get(i).height / glRender.getTargetHeight() &&
                        (supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height <= avConfig.getVideoConfig().getWidth() * avConfig.getVideoConfig().getHeight())) {
                    diff = Math.abs(supportedPreviewSizes.get(i).width - avConfig.getVideoConfig().getWidth())
                            + Math.abs(supportedPreviewSizes.get(i).height - avConfig.getVideoConfig().getHeight());

                    if (diff < diffOld) {
                        diffOld = diff;
                        match = true;
                        matchIndex = i;
                        Log.d(logTag, "4, best_w: " + best_w + ",best_h: " + best_h + ",minDiff:" + diff);
                    }
                }
            }

            if (!match) { //不考虑比例，取差值最小的
                diffOld = Integer.MAX_VALUE;
                diff = 0;
                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    diff = Math.abs(supportedPreviewSizes.get(i).width - avConfig.getVideoConfig().getWidth())
                            + Math.abs(supportedPreviewSizes.get(i).height - avConfig.getVideoConfig().getHeight());

                    if (diff < diffOld) {
                        diffOld = diff;
                        match = true;
                        matchIndex = i;
                    }
                }
            }

            best_w = supportedPreviewSizes.get(matchIndex).width;
            best_h = supportedPreviewSizes.get(matchIndex).height;
            Log.d(logTag, "4, finish, best_w: " + best_w + ",best_h: " + best_h);
        }

        //更新配置宽高
        avConfig.getVideoConfig().setWidth(best_w);
        avConfig.getVideoConfig().setHeight(best_h);

        // From here avConfig carries the camera's size, which updateVideoResolution and
        // updateOutputSize reuse.
        Log.i(logTag, "auto set preview size=(" + best_w + "," + best_h + ")");
    }

    @Override
    public void setHandler(Handler handler) {
        this.mainHandler = handler;
    }

    @Override
    public void onResume() {
        // Reopens devices after onPause. A failed open returns with paused still true, so a later
        // onResume retries. glRender is rebuilt when null, because onPause released it on the GL
        // thread.
        Log.d(logTag, "onResume()");
        if (!paused) {
            Log.w(logTag, "onResume: failed, TDRecorder already resume");
            return;
        }

        if (glRender == null) {
            glRender = new GlRenderer();
            glRender.setTargetSize(defaultWidth, defaultHeight);
            glRender.setContext(context);
        }

        boolean ret = cameraManager.openCamera(cameraId);

        if (!ret) {
            Log.e(logTag, "onResume: open camera failed");
            return;
        }

        paused = false;
        // Re-applies the output size to the renderer and camera and flags an encoder rebind.
        enableFaceDetect(faceDetectEnabled);
        // Resuming the view recreates the GL surface, which re-runs onSurfaceCreated: camera
        // orientation, filters and player.
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
            glSurfaceView.forceLayout();
        }

        // A fresh AudioCapture is created on each resume; its data reaches the encoder only while
        // recording.
        startAudioCapture();

        if (senseProcess != null) {
            senseProcess.resume();
        }
    }

    @Override
    public void onPause() {
        Log.d(logTag, "onPause()");
        if (paused) {
            return;
        }

        // Pausing mid-recording stops the segment and then deletes every recorded segment, not
        // only the current one.
        if (recording) {
            stopRecording(); //如果还在录制则停止
            clearMediaFiles();
        }
        // Set before the devices go away, so onDrawFrame and the surface callbacks stop touching
        // them.
        paused = true;

        releaseCaptureDevices();  //关闭摄像头和录音

        // Filter, texture and renderer teardown is queued before glSurfaceView.onPause so that it
        // runs on the GL thread while the context still exists. glRender becomes null there and
        // onResume rebuilds it.
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if ((filterList != null) && (filterList.size() > 0)) {
                        synchronized (filterList) { //销毁filters
                            for (BaseFilter filter : filterList) {
                                if (filter == null) {
                                    continue;
                                }
                                filter.destroy();
                            }
                        }
                    }
                    if (beautyFilter != null) {
                        beautyFilter.destroy();
                    }
                    if (stitchFilter != null) {
                        stitchFilter.destroy();
                    }

                    cameraManager.releaseSurfaceTexture();
                    glRender.release();
                    glRender = null;

                    if (senseProcess != null) {
                        senseProcess.release();
                    }
                }
            });

            glSurfaceView.onPause();
        }

        // Saved before the player is released; the player's prepare callback seeks back to it
        // after the next initMediaPlayer.
        playbackPositionMs = getCurrentVideoPosition(); //记录播放位置以便恢复
        videoPause();
        releaseMediaPlayer();
    }

    @Override
    public void destroy() {
        // Pauses first if needed, so the onPause teardown is queued before the destroy tasks
        // below.
        if (!paused) {
            onPause();
        }

        Log.d(logTag, "destroy()");

        if (senseProcess != null) {
            senseProcess.destroy();
        }
        // Filter objects exist only after a surface was created. Their teardown and the player
        // release run as one queued GL task, which also resets the saved playback position to 0.
        if (filterRender != null) {
            filterRender.releaseTexture();
            delAllFilter();

            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mainFilter != null) {
                            mainFilter.destroy();
                            mainFilter = null;
                        }

                        if (beautyFilter != null) {
                            beautyFilter.destroy();
                            beautyFilter = null;
                        }

                        if (stitchFilter != null) {
                            stitchFilter.destroy();
                            stitchFilter = null;
                        }
                        releaseMediaPlayer();
                        playbackPositionMs = 0;
                    }
                });
            }
        }

        // Later segments go back to the default DCIM path unless setCustomTempDir is called again.
        defaultOutputDirFlag = true;
    }

    /**
     * 按屏幕方向设置摄像头预览尺寸
     **/
    private void setupCameraOrientation() {
        // In portrait the camera gets height and width swapped; for example, a preview of 540x960
        // asks the camera for 960x540. The returned task, if any, is queued to the GL thread; when
        // called from onSurfaceCreated it runs after that callback returns.
        cameraManager.resume(cameraId);
        Runnable changeOrientationRunnable;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeOrientationRunnable = cameraManager.changePreviewSize(previewHeight, previewWidth);
        } else {
            changeOrientationRunnable = cameraManager.changePreviewSize(previewWidth, previewHeight);
        }
        if ((glSurfaceView != null) && (changeOrientationRunnable != null)) {
            glSurfaceView.queueEvent(changeOrientationRunnable);
        }
    }

    private void startAudioCapture() {
        // Sample rate and layout come from avConfig's audio settings. Data is dropped unless
        // recording is on and the encoder listener has attached an audio encoder.
        audioCapture = new AudioCapture(avConfig.getAudioConfig().getSampleRate(), avConfig.getAudioConfig().getLayoutType());
        audioCapture.setDataListener(new AudioCapture.AudioDataCallback() {
            @Override
            public void onAudioData(byte[] data, int size, int type, int dataTime) {
                if (recording && audioEncoder != null) {
                    audioEncoder.encodeData(ByteBuffer.wrap(data), size);
                }
            }
        });
        audioCapture.startCapture();
    }

    /**
     * 关闭摄像头、录音这些录制设备
     */
    private void releaseCaptureDevices() {
        if (cameraManager != null) {
            cameraManager.release();
        }

        if (audioCapture != null) {
            audioCapture.stopCapture();
        }
    }

    private void setCaptureVideoFormat(int format) {
        if (nativeRecorder == null) {
            return;
        }
        nativeRecorder.setCaptureVideoFmt(format);
    }

    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public TDISenseProcess getSenseProcess() {
        return senseProcess;
    }

    public void updateOutputSize(String key) {
        // The key is not read; both the renderer and the camera are resized to avConfig's current
        // width and height.
        if ((avConfig == null) || (avConfig.getVideoConfig() == null)) {
            return;
        }
        updateVideoResolution(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight());
        updateCameraPreviewSize(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight());
    }

    /**
     * 按帧间隔判断当前帧是否需要送去编码
     */
    private boolean shouldSendFrame() {
        // Keeps encoded frames on a fixed schedule from the first sent frame: frame n goes out
        // once n x frameIntervalMs ms have passed. Example with 33 ms: the first frame is sent and
        // sets the counter to 1. A frame 20 ms later is dropped, and one at 35 ms is sent and
        // raises the requirement to 66 ms. prepare resets frameCounter to 0 for each segment.
        long nowUs;
        if (frameCounter == 0) {
            nowUs = System.nanoTime() / 1000;
            firstFrameTimeUs = nowUs;
            frameCounter++;
            return true;
        } else {
            nowUs = System.nanoTime() / 1000;
        }

        long millis = (nowUs - firstFrameTimeUs) / 1000; //计算时间间隔ms

        if (frameIntervalMs * frameCounter <= millis) {
            frameCounter++;
            return true;
        }

        return false;
    }

    private void updateFrameRate() {
        // After 25 intervals are stored, fps is 1000 divided by the integer mean interval; a 40 ms
        // mean gives 25. Before that, it reports 25.
        if (frameTimesFull) {
            long totaltime = 0;
            for (int i = 0; i < frameTimeWindow; i++) {
                totaltime += frameTimes[i];
            }
            fps = 1000 / ((int) totaltime / frameTimeWindow);
        } else {
            fps = frameTimeWindow;
        }
    }

    @Override
    public void setGlSurfaceView(GLSurfaceView gl) {
        // A new view gets a click listener that logs the click and passes it to the analytics
        // helper, plus a new SenseProcessor. setRenderer requires glSurfaceView, so this call must
        // come first.
        if ((gl != null) && (gl != glSurfaceView)) {
            glSurfaceView = gl;
            glSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    LogUtils.d(logTag, "GLSurfaceView onClick");
                }
            });

            initSenseProcess();
        }
    }

    private void initMediaPlayer(String videoPath) {
        // Runs in onSurfaceCreated on the GL thread, which the OES texture creation needs. Decoded
        // video goes into stitchSurfaceTexture, and each new frame requests a render that
        // onDrawFrame latches for the overlay. The playerPrepared guard stops a second player from
        // being built while one is prepared.
        Log.i(logTag, "initMeidaPlayer()");
        if ((videoPath == null) || (videoPath.length() == 0)) {
            Log.e(logTag, "initMeidaPlayer: video path is null!");
            return;
        }
        if (playerPrepared) {
            return;
        }

        textureId = OpenGLUtils.createOesTexture();
        stitchSurfaceTexture = new SurfaceTexture(textureId);
        stitchSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (glSurfaceView != null) {
                    glSurfaceView.requestRender();
                }
            }
        });
        previewSurface = new Surface(stitchSurfaceTexture);
        mediaPlayer = new IjkMediaPlayer();

        try {
            mediaPlayer.setOption(4, "enable-accurate-seek", 1L);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(previewSurface);
            // Preparation is asynchronous. onPrepared pauses the player and seeks to
            // playbackPositionMs, so playback waits for videoPlay or for the first recorded frame.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    playerPrepared = true;
                    videoPause();  //prepare完成先暂停，并跳到之前记录的位置
                    videoSeekTo(playbackPositionMs);
                    // The instanceof check lets a plain RecordCallback ignore player events.
                    if (recordCallback != null && recordCallback instanceof RecordFrameStitchCallback) {
                        ((RecordFrameStitchCallback) recordCallback).onVideoPrepared(mp);
                    }
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    if (recordCallback != null && recordCallback instanceof RecordFrameStitchCallback) {
                        ((RecordFrameStitchCallback) recordCallback).onVideoSeekComplete(iMediaPlayer);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    Log.e(logTag, "MediaPlayer onError: ");
                    // Returns the stitch callback's answer, or false when the callback is not a
                    // RecordFrameStitchCallback.
                    if (recordCallback != null && recordCallback instanceof RecordFrameStitchCallback) {
                        return ((RecordFrameStitchCallback) recordCallback).onVideoError(iMediaPlayer, what, extra);
                    } else {
                        return false;
                    }
                }
            });

            mediaPlayer.setOnInfoListener(infoListener);
            // Looping keeps the overlay running across segments.
            mediaPlayer.setLooping(true);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when setup threw, so the next segment counts as the first.
        firstSegRecording = true;
    }

    private void releaseMediaPlayer() {
        // Tears down in reverse order of creation: the player first, then its Surface,
        // SurfaceTexture and OES texture. playerPrepared is cleared so that initMediaPlayer can
        // build a new player.
        if (mediaPlayer != null) {
            playerPrepared = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (stitchSurfaceTexture != null) {
            stitchSurfaceTexture.release();
            stitchSurfaceTexture = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    @Override
    public void setRenderer(TDIRender r) {
        // Does nothing without a view or when given the same renderer. Requests GLES 2 and RGBA
        // 8888 with a 16-bit depth buffer and no stencil, and installs a view renderer that wraps
        // the caller's.
        if ((r != null) && (glSurfaceView != null) && (r != renderer)) {
            renderer = r;
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    Log.d(logTag, "onSurfaceCreated ");
                    if (paused) {
                        return;
                    }
                    // Frames are drawn on demand: the camera and player frame-available callbacks
                    // and filter changes call requestRender.
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    setupCameraOrientation(); //设置方向
                    // Filters and FilterRenderer are built here because they need the new GL
                    // context; each surface creation replaces them and empties filterList.
                    initFilters();
                    GLES20.glEnable(GL10.GL_DITHER);
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glEnable(GL10.GL_DEPTH_TEST);
                    if (renderer != null) {
                        renderer.onSurfaceCreated(gl, config);
                    }
                    if (senseProcess != null) {
                        senseProcess.onSurfaceCreated(gl, config);
                    }

                    if (filterRender != null) {
                        filterRender.onSurfaceCreated();
                    }

                    // Uses the path set by setVideoPath; with no path there is no player and no
                    // overlay.
                    initMediaPlayer(videoPath);

                    if (recordCallback != null) {
                        recordCallback.onDrawReady();
                    }
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    Log.d(logTag, "onSurfaceChanged ");
                    if (paused) {
                        return;
                    }
                    // Stores the surface size used later by the on-screen viewport.
                    setViewport(width, height);
                    glRender.init();
                    glRender.setMainSizeDouble(glRender.getOutputWidth(), glRender.getOutputHeight());
                    if (renderer != null) {
                        renderer.onSurfaceChanged(gl, glRender.getOutputWidth(), glRender.getOutputHeight());
                    }

                    // stitchHeight is the surface width scaled by the target aspect; for example,
                    // a width of 1080 and a target of 9x16 give 1080/9*16 = 1920.
                    stitchHeight = (int) ((float) surfaceWidth / (float) glRender.getTargetWidth() * (float) glRender.getTargetHeight());

                    if (senseProcess != null) {
                        senseProcess.setGlRenderer(glRender);
                        senseProcess.setViewSize(glRender.getOutputWidth(), glRender.getOutputHeight());
                    }

                    if (filterRender != null) {
                        filterRender.onSurfaceChanged(glRender.getOutputWidth(), glRender.getOutputHeight());
                    }
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    // Builds one frame as a chain of texture ids: the camera texture goes to
                    // glRender output, then the beauty filter, the caller's renderer, face
                    // sensing, each user filter and the video overlay, each step taking the
                    // previous result. The final texture is encoded while recording and then drawn
                    // on screen.
                    if (cameraManager.isSwitching()) {
                        return;
                    }
                    if ((cameraManager.getSurfaceTexture() == null) || paused) {
                        return;
                    }
                    // Latches the newest camera frame into the OES texture before glRender reads
                    // it.
                    cameraManager.getSurfaceTexture().updateTexImage();

                    if (timestampEnabled) {
                        long nowUs;
                        if (frameCount == 0) {
                            nowUs = System.nanoTime() / 1000;
                            baseTimeUs = nowUs;
                        }
                        frameCount++;
                    }
                    // Frame interval statistics are kept only while previewing; the ring index
                    // wraps at 25, and frameTimesFull is set on the first wrap.
                    if (!recording) { //统计预览帧率
                        long nowUs = System.nanoTime() / 1000;
                        if (lastFrameTime != 0) {
                            if (frameTimeIndex >= frameTimeWindow) {
                                frameTimeIndex = 0;
                                frameTimesFull = true;
                            }
                            frameTimes[frameTimeIndex++] = (nowUs - lastFrameTime) / 1000;
                        }
                        updateFrameRate();
                        lastFrameTime = nowUs;
                    }
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    int result = glRender.renderFrame(cameraManager.getTextureId(), null);
                    if ((filterRender != null) && (beautyFilter != null)) {
                        // The beauty filter runs whenever it and FilterRenderer both exist;
                        // swapFilter makes it FilterRenderer's current filter before drawFrame.
                        filterRender.swapFilter(beautyFilter, false);
                        result = filterRender.drawFrame(result, null);
                    }

                    if (renderer != null) {
                        // The caller's renderer sees the beautified texture; its return value is
                        // not used.
                        renderer.onDrawFrame(gl, result);
                    }
                    // The sense step needs YUV420 preview bytes of width x height x 3/2; for
                    // example, 540x960 gives 777600. A missing or size-mismatched frame, or a
                    // camera switch, returns from onDrawFrame, so that frame skips filters,
                    // encoding and the on-screen draw.
                    if ((senseProcess != null) && faceDetectEnabled) {
                        long start = 0;
                        if (SystemUtil.isApkInDebug(context)) {
                            start = System.nanoTime() / 1000;
                        }

                        if (previewFrameData == null) {
                            return;
                        }
                        int width = glRender.getOutputWidth();
                        int height = glRender.getOutputHeight();

                        if ((senseFrameData == null) || (senseFrameData.length != width * height * 3 / 2)) {
                            senseFrameData = new byte[width * height * 3 / 2];
                        }

                        if (cameraManager.isSwitching()) {
                            return;
                        }

                        if (previewFrameData.length != senseFrameData.length) {
                            return;
                        }

                        //拷贝最新的预览帧数据
                        synchronized (frameLock) {
                            // Checked again under the lock, because onPreviewFrame2 may reallocate
                            // previewFrameData between the first check and this point.
                            if (previewFrameData.length != senseFrameData.length) {
                                return;
                            }
                            System.arraycopy(previewFrameData, 0, senseFrameData, 0, previewFrameData.length);
                        }
                        result = senseProcess.process(result, senseFrameData);

                        if (SystemUtil.isApkInDebug(context)) {
                            long end = System.nanoTime() / 1000;
                        }
                    }

                    if ((filterRender != null) && filterEnabled) {
                        long start = 0;
                        if (SystemUtil.isApkInDebug(context)) {
                            start = System.nanoTime() / 1000;
                        }
                        // User filters run in list order, each taking the previous output. The
                        // lock is the same one that addFilter, delFilter and the getFilter waits
                        // use.
                        synchronized (filterList) {
                            for (BaseFilter filter : filterList) {
                                applyFilter(filter);
                                result = filterRender.drawFrame(result, null);
                            }
                        }
                        if (SystemUtil.isApkInDebug(context)) {
                            float end = (System.nanoTime() / 1000 - start) / 1000.f;
                            LogUtils.d(logTag, "filters process time=" + end + "ms");
                        }
                    }

                    //叠加本地视频画面
                    if ((filterRender != null) && (stitchFilter != null) && (mediaPlayer != null)) {
                        // Overlay step: latch the latest player frame, convert its OES texture
                        // into a 2D texture with renderFrameFlipped, and let stitchFilter combine
                        // it with the camera result.
                        stitchSurfaceTexture.updateTexImage();

                        int texture = glRender.renderFrameFlipped(textureId, null, false);
                        stitchFilter.setInputTexture(texture);
                        filterRender.swapFilter(stitchFilter, false);
                        result = filterRender.drawFrame(result, null);
                    }

                    if (recording) {
                        // glFinish completes all drawing into result before the encoder or the
                        // pixel read-back uses it.
                        GLES20.glFinish();
                        if (hardEncoder) {
                            if (encoderTextureId == null) {
                                encoderTextureId = new int[1];
                            }
                            encoderTextureId[0] = result;
                            // A new result texture id, for example after filters are toggled or
                            // the overlay starts, requires the encoder to be re-attached to it.
                            if (lastEncodedTexture != encoderTextureId[0]) {
                                requestEglRebind();
                            }
                            cameraManager.getSurfaceTexture().getTransformMatrix(transformMatrix);
                            // The transform comes from the camera texture; it is mirrored for
                            // camera id 1 when flipFrontVideo is set.
                            flipMatrix(transformMatrix, (cameraId == 1));
                            synchronized (this) {
                                if (videoEncoder != null) {
                                    // The attach happens on this GL thread with its current EGL
                                    // context, so the encoder can share the result texture.
                                    if (needEglRebind) {
                                        lastEncodedTexture = encoderTextureId[0];
                                        videoEncoder.attachEglContext(EGL14.eglGetCurrentContext(), encoderTextureId[0]);
                                        needEglRebind = false;
                                    }
                                    long currtTime = System.currentTimeMillis();
                                    // Frames within recordIntervalMs of recordStartTime are not
                                    // encoded; for example, an audio delay of 120 ms skips the
                                    // first 120 ms after startRecording.
                                    if (currtTime >= (recordStartTime + recordIntervalMs)) {
                                        // The first encoded frame starts the overlay player if it
                                        // is paused. Once the player has reported audio rendering,
                                        // frames are paced by shouldSendFrame; before that, every
                                        // frame is encoded.
                                        if (firstDrawFlag) {
                                            Log.i(logTag, "ondrawframe firstFlag, mAudioPlayDelay: " + audioPlayDelay);
                                            firstDrawFlag = false;
                                            if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                            }
                                            videoEncoder.renderFrame(transformMatrix);
                                        } else if (playbackStarted) {
                                            if (shouldSendFrame()) {
                                                videoEncoder.renderFrame(transformMatrix);
                                            }
                                        } else {
                                            videoEncoder.renderFrame(transformMatrix);
                                        }
                                    }
                                } else {
                                    Log.i(logTag, "mVideoEncoder == null");
                                }
                            }
                        } else {
                            // Software path: read the pixels back and queue them for the native
                            // recorder.
                            saveFrame(result);
                        }
                    }

                    // On-screen placement: stitch types 0 and 1 draw into a band of height
                    // stitchHeight/2 that starts at surfaceHeight/4 from the bottom. Any other
                    // type, including -1 when there is no stitch filter, draws stitchHeight tall
                    // at the top. Example: a 1080x1920 surface with stitchHeight 1920 gives types
                    // 0 and 1 the viewport (0, 480, 1080, 960).
                    if ((getStitchType() == 0) || (getStitchType() == 1)) {
                        GLES20.glViewport(0, surfaceHeight / 4, surfaceWidth, stitchHeight / 2);
                    } else {
                        GLES20.glViewport(0, surfaceHeight - stitchHeight, surfaceWidth, stitchHeight);
                    }
                    glRender.drawTexture(result);
                }
            });
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setOutputPath(String path) {
        // This is the path of the final merged file. The native recorder also receives it, though
        // on the software path prepare later points the recorder at each segment file.
        if (nativeRecorder != null) {
            nativeRecorder.setOutputPath(path);
        }
        outputPath = path;
        Log.i(logTag, "setOutputPath: " + outputPath);
    }

    @Override
    public void setCustomTempDir(String outputPath) {
        // Segments go into this directory through FileUtils.createFileToCameraDir instead of the
        // numbered DCIM path.
        defaultOutputDirFlag = false;
        customTempDir = outputPath;
    }

    @Override
    public void prepare(long recordIntervalMs) {
        // Creates one segment: registers the file with MediaFileManager, then builds the encoders.
        // Nothing is encoded until startRecording sets recording. Returns without action while
        // recording, or after onPause has released glRender.
        Log.i(logTag, "prepare()");
        if (recording) {
            return;
        }
        if (glRender == null) {
            return;
        }

        // Resets per-segment pacing and marks the player as not yet playing.
        frameCounter = 0;
        playbackStarted = false;
        // Flags for encoders that will not exist are preset to true so that finishRecording does
        // not wait for them: the software path sets both, and the hardware path without audio sets
        // audioEncoded.
        videoEncoded = !hardEncoder;
        audioEncoded = !(hardEncoder && audioPermitted);

        int encoderWidth = glRender.getOutputWidth();
        int encoderHeight = glRender.getOutputHeight();
        // Types 0 and 1 encode half the renderer height, matching the half-height band on screen;
        // a 540x960 output gives a 540x480 video.
        if ((getStitchType() == 0) || (getStitchType() == 1)) {
            encoderHeight = encoderHeight / 2;
        }

        // The current segment count names the new file, so segments are numbered in order.
        int size = MediaFileManager.getInstance().getMediaFiles().size();
        String saveVideoName;
        if (defaultOutputDirFlag) {
            saveVideoName = FileUtils.getVideoSplitPath(Environment.DIRECTORY_DCIM, ".mp4", size).toString();
        } else {
            saveVideoName = FileUtils.createFileToCameraDir(customTempDir, ".mp4");
        }
        // Registered with duration 0; stopRecording fills in the real duration.
        MediaFileManager.getInstance().addMediaFile(saveVideoName, 0);

        recorderPrepared = true;

        if (hardEncoder) {
            try {
                mediaMuxer = new MediaMuxerWrapper(".mp4", saveVideoName);

                //初始化图像编码器
                TDVideoConfig videoConfig = avConfig.getVideoConfig();
                TDAudioConfig audioConfig = avConfig.getAudioConfig();
                // Encoders are built with the muxer and report readiness through mEncoderListener,
                // which attaches them to this recorder; that is why neither encoder is kept in a
                // field here.
                VideoEncoder encoder = new VideoEncoder(mediaMuxer, mEncoderListener);
                encoder.configure(encoderWidth, encoderHeight, videoConfig.getFrameRate(), videoConfig.getBitRate(), videoConfig.getBitRateMode()).setHighBitrate(true);

                //初始化声音编码器
                if (audioPermitted) {
                    new MediaAudioEncoder(mediaMuxer, mEncoderListener).configure(
                            audioConfig.getSampleRate(), audioConfig.getBitRate(),
                            audioConfig.getSampleSize(), audioConfig.getLayoutType());
                }
                // Minimum encode spacing for shouldSendFrame, truncated; 30 fps gives 33 ms.
                frameIntervalMs = (int) (1000.0f / videoConfig.getFrameRate());
                mediaMuxer.prepare();
                mediaMuxer.start();
            } catch (IOException e) {
                Log.e(logTag, "startRecording:", e);
                // remove(int) drops the entry just added, at index size.
                MediaFileManager.getInstance().getMediaFiles().remove(size);
                recorderPrepared = false;
                if (recordCallback != null) {
                    recordCallback.onError(-1);
                }
            }
        } else {
            // Software path: the writer thread starts before the native recorder receives frames,
            // with RGBA format matching saveFrame's read-back.
            startFrameWriter();
            setCaptureVideoFormat(TDConstants.VideoFrameFormatRGBA);
            nativeRecorder.setOutputPath(saveVideoName);
            nativeRecorder.startRecording();
        }
        firstDrawFlag = true;
    }

    @Override
    public void startRecording(long recordIntervalMs) {
        // Starts a segment. It records the start time, lets onDrawFrame and the audio callback
        // feed the encoders once recordIntervalMs has passed, and starts the duration timer, which
        // fires at once and then every 200 ms.
        Log.i(logTag, "startRecording()");

        recordStartTime = System.currentTimeMillis();
        recording = true;
        this.recordIntervalMs = (int) recordIntervalMs;
        startRecordTimer(200);
    }

    @Override
    public void stopRecording() {
        // Hardware path: stopping the muxer leads to the encoder onStopped and onDestroy
        // callbacks, which detach the encoders and set the flags finishRecording waits on.
        // Software path: stopFrameWriter waits until queued frames are sent before the native
        // recorder stops.
        Log.i(logTag, "stopRecording()");
        if (!recording) {
            return;
        }
        recording = false;

        if (hardEncoder) {
            if (mediaMuxer != null) {
                mediaMuxer.stop();
            }
            System.gc();
        } else {
            stopFrameWriter();
            nativeRecorder.stopRecording();
        }

        recordStopTime = System.currentTimeMillis();
        // Duration is wall-clock time since startRecording, including any recordIntervalMs skipped
        // at the start.
        long duration = recordStopTime - recordStartTime;

        MediaFileInfo lastMediaFileInfo = MediaFileManager.getInstance().getLastMediaFile();
        if (lastMediaFileInfo == null) {
            // Throws when MediaFileManager holds no segment.
            throw new TDRunTimeException("TDERROR: TDRecorderOld, get MediaFile failed in method stopRecording。");
        }
        lastMediaFileInfo.duration = duration;

        if (recordCallback != null) {
            recordCallback.onComplete(true, duration);
        }

        // The timer is stopped and audioPlayDelay is reset, so the next segment starts without a
        // delay unless the player reports one again.
        stopRecordTimer();
        audioPlayDelay = 0;
        recorderPrepared = false;
    }

    @Override
    public void finishRecording() {
        // Polls every 50 ms on a Handler bound to the calling thread's looper until both encoders
        // have finished, waits 100 ms more, then merges on that same thread. A pending poll keeps
        // later calls from starting another.
        Log.d(logTag, "finishRecording()");
        if (finishHandler == null) {
            finishHandler = new Handler();
            Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    if ((videoEncoded) && (audioEncoded)) { //确认编码结束再进入合并流程
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        combineMediaFiles3();
                        finishHandler = null;
                    } else {
                        finishHandler.postDelayed(this,  50);
                    }
                    LogUtils.d(logTag, "finishRecording(), mIsEncodeVideoFinished=" + videoEncoded
                            + ", mIsEncodeAudioFinished=" + audioEncoded);
                }
            };
            finishHandler.postDelayed(finishRunnable, 50);
        }
    }

    @Override
    public void cancelRecording() {
        // Stops the current segment; the recorded segments stay in MediaFileManager.
        Log.d(logTag, "cancelRecording()");
        stopRecording();
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    /**
     * 清除录制的分段视频
     */
    private void clearMediaFiles() {
        MediaFileManager.getInstance().deleteAll();
    }

    private int addMetadata2(final String inputPath, final String outputPath) {
        TDVideoEditor videoEditor = new TDVideoEditor();
        videoEditor.setOnProgessListener(new TDVideoEditor.onVideoEditorProgressListener() {
            @Override
            public void onProgress(TDVideoEditor editor, int percent) {
                Log.w(logTag, "addMetadata() onProgress(), percent=" + percent);
            }

            @Override
            public void onFailed(TDVideoEditor editor, String cmd) {
                Log.e(logTag, "addMetadata() onFailed(), errorInfo=" + cmd);
                if (recordCallback != null) {
                    recordCallback.onError(-1);
                }
            }
        });
        int ret = videoEditor.videoAddMetadata(inputPath, outputPath, "copyright", "tdsdk");
        FileUtils.deleteFile(inputPath);
        return ret;
    }

    //多个片段拼接merge后，需要添加metadata信息
    private void combineMediaFiles3() {
        // The merge target is the output name with "_src" before the extension, so /x/out.mp4
        // gives /x/out_src.mp4; addMetadata2 then writes the final file and deletes that temporary
        // one. An output path without a dot reports -1.
        int postion = outputPath.lastIndexOf('.');

        if (postion < 0) {
            if (recordCallback != null) {
                recordCallback.onError(-1);
            }
            Log.e(logTag, "run combineMediaFiles() error: output video path=" + outputPath);
            return;
        }

        String path = outputPath.substring(0, postion);
        final String mergedPath = path + "_src" + outputPath.substring(postion, outputPath.length());

        int ret = -1;
        MediaFileManager mediaFileManager = MediaFileManager.getInstance();
        // A single segment still goes through mergeVideoSplit, producing the _src file that
        // addMetadata2 expects. Failures return before the segments are cleared.
        if (mediaFileManager.getMediaFiles().size() == 1) {
            String[] paths = new String[1];
            paths[0] = mediaFileManager.getLastMediaFile().mediaPath;

            if (SystemUtil.isApkInDebug(context)) {
                TDMediaInfo mediaInfo = new TDMediaInfo(paths[0]);
                boolean prepare = mediaInfo.prepare();
                if (prepare) {
                    Log.w(logTag, "combineMediaFiles(), get media info success");
                } else {
                    Log.w(logTag, "combineMediaFiles(), get media info fail");
                }
            }


            ret = nativeEditor.mergeVideoSplit(paths, paths.length, mergedPath, true);

            if (ret < 0) {
                Log.e(logTag, "TDERROR: combineMediaFiles(), rename file error!");
                if (recordCallback != null) {
                    recordCallback.onError(ret);
                }
                return;
            }

            ret = addMetadata2(mergedPath, outputPath);
            if (ret < 0) {
                Log.e(logTag, "TDERROR: combineMediaFiles(), video add metadata error!");
                return;
            }
            if (recordCallback != null) {
                recordCallback.onFinish(outputPath);
            }
            stopRecordTimer();
            clearMediaFiles(); //清除录制的视频
            return;
        }

        // Several hardware segments are merged by BackgroundRunner. Its success callback posts the
        // metadata step to the main thread and clears the timer and segments right away, so
        // segment deletion does not wait for the posted step.
        if (hardEncoder) {
            BackgroundRunner.getInstance().runInBackground(mediaFileManager.getMediaPaths(), mergedPath,
                    new MediaCombineListener.MergeListener() {
                        @Override
                        public void onStart() {
                            if (SystemUtil.isApkInDebug(context)) {
                                Log.d(logTag, "开始合并");
                            }
                        }

                        @Override
                        public void onProgress(int videoIndex, int videoCount) {
                            if (SystemUtil.isApkInDebug(context)) {
                                Log.d(logTag, "当前视频： " + videoIndex + ", 合并视频总数： " + videoCount);
                            }
                        }

                        @Override
                        public void onComplete(boolean isSuccess) {
                            if (SystemUtil.isApkInDebug(context)) {
                                if (isSuccess) {
                                    Log.d(logTag, "合并成功");
                                } else {
                                    Log.e(logTag, "合并失败");
                                }
                            }
                            // onError has already reported the failure.
                            if (!isSuccess) {
                                return;
                            }

                            postToMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    int ret = addMetadata2(mergedPath, outputPath);
                                    if (ret < 0) {
                                        Log.e(logTag, "TDERROR: combineMediaFiles(), video add metadata error!");
                                        return;
                                    }
                                    if (recordCallback != null) {
                                        recordCallback.onFinish(outputPath);
                                    }
                                }
                            });
                            stopRecordTimer();
                            clearMediaFiles(); //清除录制的视频
                        }

                        @Override
                        public void onError(String errorInfo) {
                            Log.e(logTag, "onErrorInfo: " + errorInfo);
                            if (recordCallback != null) {
                                recordCallback.onError(TDConstants.ERROR_CODE_VIDEO_MERGE_FAIL);
                            }
                        }
                    });
        } else {
            // Several software segments merge natively on this thread; in this branch the segments
            // are cleared even when the merge fails.
            List<String> mediaPathList = mediaFileManager.getMediaPaths();
            String[] paths = new String[mediaPathList.size()];
            mediaPathList.toArray(paths);

            ret = nativeEditor.mergeVideoSplit(paths, paths.length, mergedPath, true);
            if (ret < 0) {
                if (recordCallback != null) {
                    recordCallback.onError(ret);
                }
                Log.e(logTag, "native merge video split error.ret=" + ret);
            } else {
                ret = addMetadata2(mergedPath, outputPath);
                if (ret < 0) {
                    Log.e(logTag, "TDERROR: combineMediaFiles(), video add metadata error!");
                    return;
                }
                if (recordCallback != null) {
                    recordCallback.onFinish(outputPath);
                }
            }
            stopRecordTimer();
            clearMediaFiles(); //清除录制的视频
        }
    }

    private void startRecordTimer(long delay) {
        // Creates a new Timer thread per segment; RecordTimerTask runs immediately and then every
        // delay ms.
        recordTimer = new Timer();
        recordTimerTask = new RecordTimerTask();
        recordTimer.schedule(recordTimerTask, 0, delay);
    }

    private void stopRecordTimer() {
        // Cancels both the Timer and the task and drops them; calling it again with nothing
        // scheduled does nothing.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    @Override
    public void setMaxDuration(long maxDuration) {
        Log.i(logTag, " setMaxDuration maxDuration "+maxDuration);
        this.maxDuration = maxDuration;
    }

    @Override
    public long getDuration() {
        // Returns the configured maximum, not the recorded length.
        return maxDuration;
    }

    private void updateVideoResolution(int newWidth, int newHeigth) {
        // Keeps the requested size as the preview size and lets glRender lay it out. The native
        // recorder then gets glRender's resulting output size, which the encoder and sense buffers
        // also use.
        if (glRender == null) {
            return;
        }

        previewWidth = newWidth;
        previewHeight = newHeigth;
        glRender.updateLayout(newWidth, newHeigth);
        nativeRecorder.setVideoResolution(glRender.getOutputWidth(), glRender.getOutputHeight());
    }

    /**
     * 读取纹理数据，交给写帧线程送去软编
     */
    private void saveFrame(int textureId) {
        // Allocates a fresh RGBA buffer for each frame at 4 bytes per output pixel, so 540x960
        // needs 2073600 bytes. The frame is dropped when no writer thread exists.
        long start = 0;
        if (SystemUtil.isApkInDebug(context)) {
            start = System.currentTimeMillis();
        }

        ByteBuffer buffer = ByteBuffer.allocate(glRender.getOutputWidth() * glRender.getOutputHeight() * 4);
        glRender.drawToMainBuffer(textureId, buffer);

        TDData data = new TDData(buffer.array(), buffer.capacity());

        if (frameWriter != null) {
            frameWriter.enqueueFrame(data);
        }
        if (SystemUtil.isApkInDebug(context)) {
            long end = System.currentTimeMillis();
            LogUtils.d(logTag, "zh_debug, saveFrame interval;" + (end - start));
        }
    }

    /**
     * Moves read-back frames off the GL thread to the native recorder. It holds at most 60 frames,
     * and enqueueFrame drops a frame when the queue is full or the thread is stopped rather than
     * making the GL thread wait.
     */
    private class FrameWriterThread extends Thread {
        private final int capacity = 60;
        private volatile boolean running = true;
        private LinkedBlockingQueue<TDData> frameQueue = new LinkedBlockingQueue<>(60);

        public void enqueueFrame(TDData data) {
            if (running && frameQueue.size() < capacity) {
                try {
                    frameQueue.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void destroy() {
            running = false;
        }

        @Override
        public void run() {
            super.run();

            // Runs until stopped and the queue is empty, so frames queued before the stop are
            // still sent. The interrupt from stopFrameWriter wakes a blocked take, which then
            // leaves data null, and the loop goes round again.
            while (frameQueue.size() >= 1 || running) {
                TDData data = null;
                try {
                    data = frameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    nativeRecorder.sendVideoData(data.buffer, data.length);
                }
            }
        }
    }

    private void startFrameWriter() {
        frameWriter = new FrameWriterThread();
        frameWriter.start();
    }

    private void stopFrameWriter() {
        // Clears running, interrupts a waiting take and joins, so every queued frame has been sent
        // when this returns.
        if (frameWriter != null) {
            frameWriter.destroy();
            frameWriter.interrupt();
            try {
                frameWriter.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            frameWriter = null;
        }
    }

    public void setVideoEncoder(final VideoEncoder encoder) {
        // Runs the swap on the GL thread, because attaching needs that thread's current EGL
        // context. If encoderTextureId does not exist yet, the first recorded frame attaches the
        // encoder through needEglRebind instead. A null encoder, from onStopped, detaches it so
        // that onDrawFrame stops encoding.
        if (glSurfaceView == null) {
            return;
        }
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if ((encoder != null) && (encoderTextureId != null)) {
                        encoder.attachEglContext(EGL14.eglGetCurrentContext(), encoderTextureId[0]);
                    }
                    videoEncoder = encoder;
                }
            }
        });
    }

    private void setAudioEncoder(final MediaAudioEncoder encoder) {
        audioEncoder = encoder;
    }

    public void requestEglRebind() {
        // The flag is read on the GL thread by the next recorded frame.
        Log.d(logTag, "encoder setEglContext()");
        needEglRebind = true;
    }

    private void setViewport(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    }

    private void flipMatrix(float[] matrix, boolean isFrontCamera) {
        // Mirrors x in the column-major texture transform. Negating entries 0, 4 and 8 flips the x
        // output, and toggling the x translation between 0 and 1 maps it back into 0..1; the
        // identity becomes x' = 1 - x. Other translation values are left as they are.
        if (!flipFrontVideo) {
            return;
        }

        if (isFrontCamera && (matrix != null) && (matrix.length == 16)) {
            for (int i = 0; i < 3; ++i) {
                matrix[i * 4] = -matrix[i * 4];
            }
            if (matrix[12] == 0.0f) {
                matrix[12] = 1.0f;
            } else if (matrix[12] == 1.0f) {
                matrix[12] = 0.0f;
            }
        }
    }


    private void initSenseProcess() {
        // Replaces any earlier SenseProcessor and flags an encoder rebind.
        senseProcess = new SenseProcessor(context, cameraManager);
        senseProcess.setCameraId(cameraId);
        senseProcess.setSaveFrameHandler(new SaveFrameHandler(context));
        needEglRebind = true;
    }

    @Override
    public void enableFaceDetect(boolean enable) {
        Log.i(logTag, "enableFaceDetect!");
        // Either branch re-applies avConfig's current size, because updateOutputSize does not read
        // its key. The flag also gates the preview byte copy and the sense step in onDrawFrame.
        if (enable) {
            updateOutputSize("low");
        } else {
            updateOutputSize("high");
        }

        faceDetectEnabled = enable;
        this.needEglRebind = true;
    }

    @Override
    public void setShowSticker(String path, int type) {
        if (senseProcess != null) {
            senseProcess.setShowSticker(path);
        }
    }

    @Override
    public void setDetectFaceCount(int count) {
        if (senseProcess != null) {
            senseProcess.setDetectFaceCount(count);
        }
    }

    @Override
    public long getStickerTriggerAction() {
        if (senseProcess != null) {
            return senseProcess.getStickerTriggerAction();
        }
        return 0;
    }

    @Override
    public void setBeautyParam(int type, float value) {
        if (senseProcess != null) {
            senseProcess.setBeautyParam(type, value);
        }
    }

    @Override
    public void enableSticker(boolean enable) {
        if (senseProcess != null) {
            senseProcess.enableSticker(enable);
        }
    }

    @Override
    public int getCameraCount() {
        if ((cameraManager == null) || (cameraManager.getCamera() == null)) {
            // Reports 1 when no camera is open.
            return 1;
        }
        return cameraManager.getCamera().getCameraCount();
    }

    @Override
    public int getCameraID() {
        return cameraId;
    }

    @Override
    public void setmCameraID(CameraType info) {
        // Takes effect on the next openCamera, in onResume; the camera that is open now is not
        // switched.
        cameraId = info.getType();
    }

    @Override
    public int switchCamera() {
        Log.i(logTag, " switchCamera ");
        // The switch task, if any, runs on the GL thread; the id returned is read from the camera
        // proxy right after the task is queued.
        Runnable switchCameraRunnable = cameraManager.switchCamera();
        if ((glSurfaceView != null) && (switchCameraRunnable != null)) {
            glSurfaceView.queueEvent(switchCameraRunnable);
        }
        cameraId = cameraManager.getCamera().getCameraId();
        return cameraId;
    }

    @Override
    public void enableZoom(boolean enabled) {
        zoomEnabled = enabled;
    }

    @Override
    public void setZoom(float scale) {
        // The given scale multiplies the running zoom, which is clamped to 1.0..3.5: 2.0 twice
        // gives 4.0, clamped to 3.5, and a following 0.5 gives 1.75. Thin-body strength follows
        // the zoom. Ignored before the beauty filter exists or when zoom is disabled.
        if ((beautyFilter != null) && zoomEnabled) {
            zoomScale *= scale;
            if (zoomScale > 3.5f) {
                zoomScale = 3.5f;
            } else if (zoomScale <= 1.0f) {
                zoomScale = 1.0f;
            }
            beautyFilter.setZoom(zoomScale);

            beautyFilter.setThinBodyScale(zoomScale * thinBodyScale);
        }
    }

    @Override
    public void setFocusMode(String focusMode) {
        if (cameraManager == null) {
            return;
        }

        CameraProxy cameraProxy = cameraManager.getCamera();
        cameraProxy.setFocusMode(focusMode);
    }

    @Override
    public void setAutoExposureAndWhiteBalanceLock(boolean flag) {
        if (cameraManager == null) {
            return;
        }
        cameraManager.getCamera().setAutoLock(flag);
    }

    @Override
    public void setFocus(final float focusRatioX, final float focusRatioY) {
        if (cameraManager == null) {
            return;
        }
        if (glSurfaceView == null) {
            return;
        }

        CameraProxy cameraProxy = cameraManager.getCamera();
        // Passes the view size along with the ratios so that the proxy can map them onto the
        // preview.
        cameraProxy.focusAt(focusRatioX, focusRatioY, glSurfaceView.getWidth(), glSurfaceView.getHeight());
    }

    @Override
    public List<String> getSupportedFocusModes() {
        if (cameraManager == null) {
            return null;
        }

        return cameraManager.getCamera().getSupportedFocusModes();
    }

    @Override
    public void setFocusCallback(TDIRecordFocusCallback callback) {
        // Stored so that the camera opened during construction also gets it; applied now to a
        // camera that is already open.
        focusCallback = callback;
        if ((cameraManager != null) && (cameraManager.getCamera() != null)) {
            cameraManager.getCamera().setFocusCallback(callback);
        }
    }

    @Override
    public boolean setFlashMode(String mode) {
        if (cameraManager == null) {
            return false;
        }

        CameraProxy camera = cameraManager.getCamera();
        if (camera == null) {
            return false;
        }

        return camera.setFlashMode(mode);
    }


    @Override
    public List<String> getSupportedFlashModes() {
        // Returns an empty list, not null, when no camera is open.
        List<String> ret = new ArrayList<>();

        if (cameraManager == null) {
            return ret;
        }

        CameraProxy camera = cameraManager.getCamera();
        if (camera == null) {
            return ret;
        }
        ret = camera.getSupportedFlashModes();
        return ret;
    }

    @Override
    public String getFlashMode() {
        if (cameraManager == null) {
            return null;
        }

        CameraProxy camera = cameraManager.getCamera();
        if (camera == null) {
            return null;
        }

        return camera.getFlashMode();
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        // A new camera has its own size list, so the preview size is chosen again and pushed to
        // the renderer. The camera image size is then set, swapped in portrait.
        Log.i(logTag, "onSwitchCamera() cameraId=" + cameraId);

        if (senseProcess != null) {
            senseProcess.setCameraId(cameraId);
        }

        // 每次切换摄像头需要重新设置分辨率
        autoSetPreviewSize();
        updateVideoResolution(avConfig.getVideoConfig().getWidth(), avConfig.getVideoConfig().getHeight());

        if (cameraManager == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraManager.setImageSize(previewHeight, previewWidth);
        } else {
            cameraManager.setImageSize(previewWidth, previewHeight);
        }
    }

    @Override
    public void onCameraOpened(boolean success) {
        if (!success) {
            // The failure is reported on the main thread through postToMainThread.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(logTag, "open camera failed! code=" + TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL);
                    if (recordCallback != null) {
                        recordCallback.onError(TDConstants.ERROR_CODE_CAMERA_OPEN_FAIL);
                    }
                }
            });
        }
    }

    @Override
    public void onPreviewStarted() {
        // Texture rotation uses the value from getPreviewFormat, plus 90 in landscape, with
        // mirroring for the front camera.
        int degrees;
        boolean isFront = cameraManager.isFrontCamera();
        LogUtils.d(logTag, " mVideoCapture.getOrientation() =  " + cameraManager.getPreviewFormat());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            degrees = cameraManager.getPreviewFormat() + 90;
        } else {
            degrees = cameraManager.getPreviewFormat();
        }
        glRender.updateRotatedTexCoords(degrees, isFront);
    }

    @Override
    public void onFrameAvailable2(SurfaceTexture surfaceTexture) {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void onPreviewFrame2(byte[] data, Camera camera) {
        // The callback receives every frame. A copy for face sensing is kept only when no switch
        // is running, the camera is live and face detection is on. The buffer is reused while the
        // frame length stays the same.
        if (recordCallback != null) {
            recordCallback.onPreviewFrame(data, camera);
        }

        if (cameraManager.isSwitching()) {
            return;
        }
        if (cameraManager.getCamera().getCamera() == null) {
            return;
        }

        if (!faceDetectEnabled) {
            return;
        }

        synchronized (frameLock) {
            if ((previewFrameData == null) || (previewFrameData.length != data.length)) {
                previewFrameData = new byte[data.length];
            }
            System.arraycopy(data, 0, previewFrameData, 0, data.length);
        }
    }

    @Override
    public void setThinBodyValue(float value) {
        // A value of 0 is ignored and the previous value is kept; otherwise the strength applied
        // is zoom times value.
        if (OpenGLUtils.isFloatEqual(value, 0)) {
            return;
        }

        thinBodyScale = value;

        if (beautyFilter != null) {
            beautyFilter.setThinBodyScale(zoomScale * value);
        }
    }

    @Override
    public TDIRecorderOld setExposureCompensation(int value) {
        return updateExposureCompensation(value);
    }

    public TDIRecorderFrameStitch updateExposureCompensation(int value) {
        // Returns this so that calls can be chained, with or without an open camera.
        if ((cameraManager == null) || (cameraManager.getCamera() == null)) {
            return this;
        }
        cameraManager.getCamera().setExposureCompensation(value);
        return this;
    }

    @Override
    public int getExposureCompensation() {
        if ((cameraManager == null) || (cameraManager.getCamera() == null)) {
            return 0;
        }
        return cameraManager.getCamera().getExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        if ((cameraManager == null) || (cameraManager.getCamera() == null)) {
            return 0;
        }
        return cameraManager.getCamera().getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        if ((cameraManager == null) || (cameraManager.getCamera() == null)) {
            return 0;
        }
        return cameraManager.getCamera().getMaxExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        if ((cameraManager == null) || (cameraManager.getCamera() == null)) {
            return 0;
        }
        return cameraManager.getCamera().getExposureCompensationStep();
    }

    @Override
    public void setIsFlipFrontOutVideo(boolean isFlipFrontOutVideo) {
        this.flipFrontVideo = isFlipFrontOutVideo;
    }

    @Override
    public VideoPartsManager getVideoPartsManager() {
        return VideoPartsManager.getInstance();
    }

    private void postToMainThread(Runnable r) {
        // Without a handler from setHandler, creates one on the main looper; with one, posts to
        // that handler's thread.
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        mainHandler.post(r);
    }

    @Override
    public String getVersion() {
        return SystemUtil.packageName(context);
    }

    @Override
    public boolean isChangingPreviewSize() {
        if (cameraManager == null) {
            return false;
        }
        return cameraManager.isSizeChanging();
    }

    private void updateCameraPreviewSize(int outputWidth, int outputHeight) {
        // Skips when the camera image already measures outputHeight x outputWidth. Otherwise it
        // asks for a size that is swapped in portrait and runs the returned task on the GL thread.
        if (cameraManager == null) {
            return;
        }
        if ((cameraManager.getImageWidth() == outputHeight) && (cameraManager.getImageHeight() == outputWidth)) {
            return;
        }
        Runnable changeOrientationRunnable;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            changeOrientationRunnable = cameraManager.changePreviewSize(outputHeight, outputWidth);
        } else {
            changeOrientationRunnable = cameraManager.changePreviewSize(outputWidth, outputHeight);
        }
        if ((glSurfaceView != null) && (changeOrientationRunnable != null)) {
            glSurfaceView.queueEvent(changeOrientationRunnable);
        }
    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        // Resets the sense processor and re-sends glRender and its output size to it;
        // requestRender draws a frame right away.
        if (avConfig == null) {
            return;
        }
        if (glRender == null) {
            return;
        }

        glRender.setMainSizeDouble(glRender.getOutputWidth(), glRender.getOutputHeight());
        if (senseProcess != null) {
            senseProcess.reset();
            if (glSurfaceView != null) { //主动触发onDrawFrame
                glSurfaceView.requestRender();
            }
            senseProcess.setGlRenderer(glRender);
            senseProcess.setViewSize(glRender.getOutputWidth(), glRender.getOutputHeight());
        }

    }

    @Override
    public void onCameraError(int what, Camera camera) {
        Log.e(logTag, "onCameraError: error:" + what);
    }

    /*---------------------------------------------------------------------------------------------
             * filters
             *---------------------------------------------------------------------------------------------*/
    private void initFilters() {
        // Runs on the GL thread in onSurfaceCreated. The overlay aspect comes from the local
        // video's width and height when the file can be read. Crop is re-applied from cropVideo,
        // and the user filter list starts empty each time.
        mainFilter = new BaseFilter();
        beautyFilter = new BeautyFilter();
        stitchFilter = new StitchFilter(stitchType);

        if (videoPath != null && !videoPath.isEmpty()) {
            TDMediaInfo mediaInfo = new TDMediaInfo(videoPath);
            boolean ret = mediaInfo.prepare();
            if (ret) {
                float aspectRatio = (float) mediaInfo.vWidth / (float) mediaInfo.vHeight;
                stitchFilter.setAspectRatio(aspectRatio);
            } else {
                Log.e(logTag, "initFilterRender: can not open stitch video=" + videoPath);
            }
        }
        setIsCropVideo(cropVideo);
        filterList = new ArrayList<>();
        filterRender = new FilterRenderer(mainFilter);
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void setFilter(BaseFilter filter) {
        // Clear and add are both queued to the GL thread, so the clear runs first and the list
        // ends with just this filter.
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }
        delAllFilter();
        mainFilter = filter;
        addFilter(mainFilter);
        requestRender();
    }

    private void applyFilter(BaseFilter filter) {
        // Called for each filter inside onDrawFrame: makes it FilterRenderer's current filter and
        // asks for another render.
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }

        mainFilter = filter;
        filterRender.swapFilter(mainFilter, false);
        requestRender();
        filterEnabled = true;
    }

    @Override
    public void addFilter(final BaseFilter filter) {
        // The filter is appended on the GL thread, and the filter pass turns on once it is in the
        // list. Without a view, nothing is queued.
        Log.i(logTag, "addFilter: ");
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (filterList) {
                        try {
                            filterList.add(filter);
                            Log.i(logTag, "run: filterArray add filter");
                            filterEnabled = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, "run: addFilter(): ", e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void delFilter(final int index) {
        Log.i(logTag, "delFilter: idx=" + index);
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }

        if (glSurfaceView == null) {
            filterEnabled = false;
            return;
        }

        // Bounds are checked now. If the list changes before the task runs, get throws inside the
        // task, where the exception is caught and logged.
        if ((filterList == null) || (index < 0) || (index > filterList.size())) {
            return;
        }

        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    try {
                        BaseFilter filter = filterList.get(index);
                        filter.destroy();
                        filterList.remove(index);
                        if (filterList.size() == 0) {
                            filterEnabled = false;
                        }
                        Log.i(logTag, "run: filterArray remove(" + index + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "run: delFilter()", e);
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
        Log.i(logTag, "getFilterSize: ");
        if (filterRender == null) {
            filterEnabled = false;
            return 0;
        }

        if ((glSurfaceView == null) || (filterList == null)) {
            return 0;
        }

        // Hands the query to the GL thread and waits on filterList until it answers. It must not
        // be called on the GL thread, where the queued task could not run while this waits. An
        // interrupted wait returns 0.
        filterSizeResult = -1;
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    filterSizeResult = filterList.size();
                    try {
                        LogUtils.d(logTag, "getFilterSize(): mFilterArray notify()");
                        filterList.notify();
                    } catch (IllegalMonitorStateException e) {
                        Log.w(logTag, "run: getFilterSize notify", e);
                    }
                }
            }
        });
        //等待GL线程取到数量
        synchronized (filterList) {
            while (filterSizeResult == -1) {
                try {
                    LogUtils.d(logTag, "getFilterSize(): mFilterArray wait()");
                    filterList.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(logTag, "getFilterSize: ", e);
                    return 0;
                }
            }
        }
        return filterSizeResult;
    }

    @Override
    public BaseFilter getFilter(final int index) {
        Log.i(logTag, "getFilter: idx=" + index);
        if (filterRender == null) {
            filterEnabled = false;
            return null;
        }
        if ((glSurfaceView == null) || (filterList == null) || (filterList.size() < 1)) {
            return null;
        }

        // Same handshake as getFilterSize: -1 while pending, the index on success, and -2 when the
        // lookup fails on the GL thread, which makes this method return null.
        filterIndexResult = -1;
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    try {
                        BaseFilter filter = filterList.get(index);
                        filterIndexResult = index;
                        filterList.notify();
                    } catch (IllegalMonitorStateException e) {
                        e.printStackTrace();
                        Log.w(logTag, "run: getFilter(): ", e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "run: getFilter(): ", e);
                        filterIndexResult = -2;
                        filterList.notify();
                    }
                }
            }
        });
        synchronized (filterList) {
            while (filterIndexResult == -1) {
                try {
                    LogUtils.d(logTag, "getFilter(): mFilterArray wait()");
                    filterList.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(logTag, "getFilter: ", e);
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
        // Disables the filter pass at once, then destroys and clears the list on the GL thread.
        Log.i(logTag, "delAllFilter: ");
        if (filterRender == null) {
            filterEnabled = false;
            return;
        }
        if (((glSurfaceView == null) && (filterList == null)) || (filterList.size() < 1)) {
            return;
        }

        filterEnabled = false;
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterList) {
                    for (BaseFilter filter : filterList) {
                        filter.destroy();
                    }
                    filterList.clear();
                    Log.i(logTag, "run: filterArray clear");
                }
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        // Read at the next surface creation by initFilters and initMediaPlayer.
        videoPath = path;
    }

    @Override
    public void setStitchType(int stitchType) {
        Log.d(logTag, "setStitchType(" + stitchType + ")");
        // Values other than 0, 1 and 2 are ignored. Before the filters exist, only the stored
        // value changes, and initFilters then uses it.
        if ((stitchType == 0) || (stitchType == 1) || (stitchType == 2)) {
            if (stitchFilter != null) {
                stitchFilter.setType(stitchType);
            }
            this.stitchType = stitchType;
        }
    }

    @Override
    public int getStitchType() {
        // Returns -1 before initFilters has run.
        if (stitchFilter != null) {
            return stitchFilter.getType();
        }
        return -1;
    }

    @Override
    public void videoPlay() {
        // First segment: start the player, and its audio-rendering event then starts recording.
        // Later segments: start recording at once when prepared; the first encoded frame then
        // starts the player.
        Log.i(logTag, "videoPlay(), firstSegRecording: " + firstSegRecording + " mPlayerHasPrepared: " + playerPrepared);
        if ((mediaPlayer != null) && playerPrepared) {
            if (firstSegRecording) {
                mediaPlayer.start();
            } else {
                if (recorderPrepared) {
                    startRecording(0);
                }
            }
        }
    }

    @Override
    public void videoPause() {
        Log.i(logTag, "videoPause()");
        if ((mediaPlayer != null) && playerPrepared) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean videoIsPlaying() {
        Log.d(logTag, "videoIsPlaying()");
        if ((mediaPlayer != null) && playerPrepared) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void videoSeekTo(long mseconds) {
        Log.d(logTag, "videoSeekTo(" + mseconds + ")");
        // Seeking to 0 makes the next segment count as the first again.
        if (mseconds == 0) {
            firstSegRecording = true;
        }
        if ((mediaPlayer != null) && playerPrepared) {
            mediaPlayer.seekTo(mseconds);
        }
    }

    public long getCurrentVideoPosition() {
        Log.d(logTag, "getCurrVideoPos()");
        // Returns 0 when no player is prepared.
        if ((mediaPlayer != null) && playerPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setIsCropVideo(boolean value) {
        Log.d(logTag, "setIsCropVideo(),value=" + value);
        // Stored for initFilters, and applied now if the stitch filter already exists.
        cropVideo = value;
        if (stitchFilter != null) {
            stitchFilter.setCropEnabled(value);
        }
    }

    @Override
    public void setGop(int i) {
    }

    @Override
    public void setBeautyStatus(boolean isOpen) {
    }

    @Override
    public long getActRecordingTime() {
        return 0;
    }

    @Override
    public void setIsLockBottomLayer(boolean isLock) {
    }


    /**
     * Runs on the Timer thread. Total time is MediaFileManager's total duration plus the time in
     * this segment. Example: 12000 ms stored plus 18500 ms now gives 30500, which reaches the
     * 30000 default, fires onMaxDuration and stops the timer; recording itself goes on until
     * stopRecording. Below the limit, only the current segment's time is reported.
     */
    private class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long curDuration = MediaFileManager.getInstance().getTotalDuration() + (now
                    - recordStartTime);
            LogUtils.d(logTag, "TDRecordTimeTask, duration=" + curDuration);
            if (curDuration >= maxDuration) {
                if (recordCallback != null) {
                    recordCallback.onMaxDuration();
                }
                stopRecordTimer();
            } else {
                if (recordCallback != null) {
                    // 只回调当前片段的时长
                    recordCallback.onProgress(now - recordStartTime);
                }
            }
        }
    }

    /**
     * Forwards every event to userInfoListener first, then logs it; returns true for every event.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

            if(userInfoListener != null){
                userInfoListener.onInfo(mp,what,extra);
            }

            switch (what) {
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d("IMediaPlayer", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d("IMediaPlayer", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d("IMediaPlayer", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d(logTag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d("IMediaPlayer", "MEDIA_INFO_BUFFERING_START:" + what);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d("IMediaPlayer", "MEDIA_INFO_BUFFERING_END:" + what);
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d("IMediaPlayer", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d("IMediaPlayer", "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d("IMediaPlayer", "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d("IMediaPlayer", "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Log.i(logTag, "MEDIA_INFO_AUDIO_RENDERING_START, mAudioPlayDelay: " + audioPlayDelay + " mIsRecorderPrepare: " + recorderPrepared + " mAudioPlayDelay: " + audioPlayDelay);
                    // The overlay's audio start begins the first segment, using half the reported
                    // delay as the encode interval. playbackStarted then switches onDrawFrame to
                    // paced encoding.
                    if (recorderPrepared) {
                        if (firstSegRecording) { //首段录制随音频开始
                            startRecording(audioPlayDelay);
                            firstSegRecording = false;
                        }
                    }
                    playbackStarted = true;
                    break;
                case 10006: //音频播放延时
                    // Half the reported value is kept; an extra of 240 gives 120.
                    audioPlayDelay = extra / 2;
                    Log.i(logTag, "MEDIA_INFO_AUDIO_PLAY_DELAY:" + extra);
                    break;
            }

            return true;
        }
    };

    /*-----------------------------------------Encoders CallBacks---------------------------------------------------*/
    private final MediaEncoder.MediaEncoderListener mEncoderListener = new MediaEncoder.MediaEncoderListener() {
        // Encoders reach this recorder only through these callbacks: onPrepared attaches them,
        // onStopped detaches them, and onDestroy sets the flags that finishRecording polls.
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                Log.i(logTag, "setVideoEncoder");
                setVideoEncoder((VideoEncoder) encoder);
                if (recordCallback != null) {
                    recordCallback.onVideoEncoderPrepared();
                }
            } else if (encoder instanceof MediaAudioEncoder) {
                setAudioEncoder((MediaAudioEncoder) encoder);
                Log.d(logTag, "startRecording MediaAudioEncoder onPrepared()");
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                setVideoEncoder(null);
            } else if (encoder instanceof MediaAudioEncoder) {
                setAudioEncoder(null);
            }
        }

        @Override
        public void onDestroy(MediaEncoder encoder) {
            // The flags are volatile so that the poll in finishRecording sees writes made from
            // whichever thread calls this.
            if (encoder instanceof VideoEncoder) {
                videoEncoded = true;
                Log.i(logTag, "zh_debug, MediaVideoEncoder.onDestroy()");
            }
            if (encoder instanceof MediaAudioEncoder) {
                audioEncoded = true;
                Log.i(logTag, "zh_debug, MediaAudioEncoder.onDestroy()");
            }
        }
    };
}
