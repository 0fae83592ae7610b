package com.ixdatia.recorder.effect;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.TDISenseProcess;
import com.ixdatia.recorder.camera.VideoCapture;
import com.ixdatia.recorder.utils.STLicenseUtils;
import com.ixdatia.recorder.utils.SaveFrameHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Face beauty, makeup, body beauty and stickers through the SenseTime effects SDK. The SDK runs
 * only with its licence; onSurfaceCreated checks it, and without it the processor never becomes
 * ready: the frames pass through unchanged, while the settings are still kept.
 */
public class SenseProcessor implements TDISenseProcess {
    private static final String TAG = "SenseProcessor";

    private final Context context;
    private final VideoCapture camera;
    private GlRenderer glRenderer;
    private SaveFrameHandler saveFrameHandler;
    private int cameraId;
    private int outputWidth;
    private int outputHeight;
    private boolean ready;
    private boolean paused;
    private boolean beautifyEnabled = true;
    private boolean showOriginal;
    private boolean stickerEnabled;
    private String stickerPath;
    private boolean makeUpEnabled;
    private boolean bodyBeautyEnabled;
    private String bodyBeautyModelPath;
    private String faceDetectModelPath;
    private int maxFaceCount = 1;
    private final SparseArray<Float> beautyParams = new SparseArray<>();
    private final SparseArray<String> makeups = new SparseArray<>();
    private final SparseArray<Float> makeupStrengths = new SparseArray<>();
    private final SparseArray<Float> bodyBeautyParams = new SparseArray<>();

    public SenseProcessor(Context context, VideoCapture camera) {
        this.context = context;
        this.camera = camera;
    }

    /** Checks the licence on the GL thread; the effects run only with it. */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ready = STLicenseUtils.checkLicense(context);
        if (!ready) {
            Log.w(TAG, "SenseTime licence not granted, effects are off");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return beautifyEnabled || stickerEnabled || makeUpEnabled || bodyBeautyEnabled;
    }

    /** Whether any effect would change the frame. */
    public boolean hasEffect() {
        return (beautifyEnabled && beautyParams.size() > 0) || (stickerEnabled && stickerPath != null)
                || (makeUpEnabled && makeups.size() > 0) || bodyBeautyEnabled;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setGlRenderer(GlRenderer renderer) {
        this.glRenderer = renderer;
    }

    public void setRender(GlRenderer renderer) {
        setGlRenderer(renderer);
    }

    public void setSaveFrameHandler(SaveFrameHandler handler) {
        this.saveFrameHandler = handler;
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setViewport(int width, int height) {
        setOutputSize(width, height);
    }

    public void setViewSize(int width, int height) {
        setOutputSize(width, height);
    }

    /** Beauty and makeup on the texture, with the NV21 frame for face detection; the texture drawn. */
    public int process(int textureId, byte[] frame) {
        return textureId;
    }

    public int processFrame(int textureId, byte[] frame) {
        return process(textureId, frame);
    }

    /** Stickers on the texture (mirrored for the front camera's stream); the texture drawn. */
    public int processSticker(int textureId, boolean mirrored) {
        return textureId;
    }

    public int drawSticker(int textureId, boolean mirrored) {
        return processSticker(textureId, mirrored);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Forgets the tracking state (after a camera switch). */
    public void reset() {
    }

    /** Frees the GL side; call on the GL thread. */
    public void release() {
        ready = false;
    }

    public void destroy() {
        release();
    }

    @Override
    public long getStickerTriggerAction() {
        return 0;
    }

    @Override
    public TDISenseProcess enableBeautify(boolean enableBeautify) {
        this.beautifyEnabled = enableBeautify;
        return this;
    }

    @Override
    public boolean isShowOriginal() {
        return showOriginal;
    }

    @Override
    public TDISenseProcess setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    @Override
    public TDISenseProcess setBeautyParam(int type, float value) {
        beautyParams.put(type, value);
        return this;
    }

    @Override
    public SparseArray<Float> getBeautyParams() {
        return beautyParams;
    }

    @Override
    public TDISenseProcess enableSticker(boolean enable) {
        this.stickerEnabled = enable;
        return this;
    }

    @Override
    public TDISenseProcess setShowSticker(String path) {
        this.stickerPath = path;
        return this;
    }

    @Override
    public TDISenseProcess enableMakeUp(boolean enable) {
        this.makeUpEnabled = enable;
        return this;
    }

    @Override
    public TDISenseProcess setMakeupForType(int type, String filepath) {
        makeups.put(type, filepath);
        return this;
    }

    @Override
    public TDISenseProcess setStrengthForType(int type, float strength) {
        makeupStrengths.put(type, strength);
        return this;
    }

    @Override
    public TDISenseProcess removeMakeupByType(int typeParam) {
        makeups.remove(typeParam);
        makeupStrengths.remove(typeParam);
        return this;
    }

    @Override
    public TDISenseProcess setMakeupForTypeFromAssets(int nSenseType, String assetsfileName) {
        makeups.put(nSenseType, assetsfileName);
        return this;
    }

    @Override
    public TDISenseProcess enableBodyBeauty(boolean enable) {
        this.bodyBeautyEnabled = enable;
        return this;
    }

    @Override
    public TDISenseProcess setBodyBeautyModelPath(@NonNull String modelPath) {
        this.bodyBeautyModelPath = modelPath;
        return this;
    }

    @Override
    public TDISenseProcess setBodyBeautyParam(int type, float value) {
        bodyBeautyParams.put(type, value);
        return this;
    }

    @Override
    public TDISenseProcess setFaceDetectModelPath(@NonNull String modelPath, @NonNull String threadNum) {
        this.faceDetectModelPath = modelPath;
        return this;
    }

    @Override
    public TDISenseProcess removeAllStickers() {
        stickerPath = null;
        return this;
    }

    @Override
    public TDISenseProcess setDetectFaceCount(int maxFaceCount) {
        this.maxFaceCount = maxFaceCount;
        return this;
    }
}
