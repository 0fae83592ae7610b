/*
 * Draws the title effect over the source video frame by frame in an offscreen GL pipeline, then
 * writes the result together with the source audio. init() opens a decoder on the source and reads
 * its size and encoding parameters. It then starts an OffscreenRecorder2 that writes to a
 * temporary file with this object as its renderer, prepares a DanceTitleRenderer from the title
 * data, and sets initialized itself. execute() resumes the title renderer and starts encoding,
 * after which the recorder calls onDrawFrame for each frame. When the recorder completes,
 * mergeAudio2() remuxes the temporary video with the source audio into dstPath. Progress reaches
 * 0.95 while encoding and 1.0 after the remux, and every outcome reaches the caller through the
 * listener.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.ShowDanceTitlesProcListener;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDIShowDanceTitlesProc;
import com.ixdatia.recorder.decoder.TDDecoder;
import com.ixdatia.recorder.effect.DanceTitleRenderer;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAVFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;
import com.ixdatia.recorder.utils.FileUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 使用离屏编译渲染炫舞片头效果
 * 需要和DanceTitleRenderer配合使用
 * DanceTitleRenderer是指一个DanceTitle的渲染效果
 */

public class OffscreenDanceTitlesRender implements TDIRender, TDIShowDanceTitlesProc {

    private String logTag = OffscreenDanceTitlesRender.class.getSimpleName();

    private Context context;

    private String srcPath = null;
    /**
     * Temporary video written by the recorder; it is deleted once the remux has run, whether the
     * remux succeeded or failed.
     */
    private String tempPath = null;
    private String dstPath = null;

    private int videoWidth;
    private int videoHeight;
    /**
     * Texture holding the last decoded source frame; it is -1 until decodeFrame stores one, and
     * destroy() deletes it on the GL thread.
     */
    private int textureId = -1;
    private int rotateAngle = 0;

    private boolean initialized = false;

    private TDDecoder decoder;
    /**
     * Reusable RGBA buffer that every decodeFrame call fills.
     */
    private TDAVFrame frame;

    private TDMediaInfo mediaInfo;
    private TDAVEditorNative editorNative;

    private TDShowDanceTitlesData titleData;
    private ShowDanceTitlesProcListener listener;

    private DanceTitleRenderer renderer;
    private OffscreenRecorder2 processor;

    public OffscreenDanceTitlesRender(Context context) {
        this.context = context;
        editorNative = new TDAVEditorNative();
    }

    @Override
    public TDIShowDanceTitlesProc init() {
        if (initialized) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, already init.");
            return this;
        }

        if (context == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, context is null!");
            return this;
        }

        if (TextUtils.isEmpty(srcPath)) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input source video path is null!");
            return this;
        }

        if (TextUtils.isEmpty(dstPath)) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input destination video path is null!");
            return this;
        }

        if (titleData == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input title data is null!");
            return this;
        }

        // The decoder is set up first because the media info used for sizes and encoder settings
        // is read from it.
        if (!initDecoder()) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, init decoder failed!");
            return this;
        }

        mediaInfo = decoder.getMediaInfo();

        // If the probe fails or finds no video track, the decoder is torn down before the failure
        // is reported.
        if (!mediaInfo.prepare() || !mediaInfo.isHaveVideo()) {
            decoder.destroy();
            decoder = null;
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input video is invalid!");
            return this;
        }

        videoWidth = mediaInfo.getWidth();
        videoHeight = mediaInfo.getHeight();
        rotateAngle = (int) mediaInfo.vRotateAngle;

        // Four bytes per pixel for RGBA, so a 1280 by 720 source gives a 1280 * 720 * 4 =
        // 3,686,400-byte buffer.
        frame = new TDAVFrame(videoWidth * videoHeight * 4);

        Log.i(logTag, "init: get video rotate=" + rotateAngle + ",width=" + videoWidth +
                ",height=" + videoHeight);

        tempPath = FileUtils.newMp4PathInBox();

        //初始化 OffscreenRecorder2
        processor = new OffscreenRecorder2(context);
        // The recorder is sized to the source: its frame total is vTotalFrames, its render size is
        // the source's dimensions, and it starts at frame 0.
        processor.setTotalFrames(mediaInfo.vTotalFrames);
        processor.setRenderSize(videoWidth, videoHeight);
        processor.setStartFrame(0);
        processor.setEncoderConfig(buildEncoderConfig());
        processor.setListener(new OffscreenRecorder2.Listener() {
            @Override
            public void onInit(OffscreenRecorder2 offscreenRecorder, String message) {
                Log.i(logTag, "onInit: " + message);
            }

            @Override
            public void onProgress(OffscreenRecorder2 offscreenRecorder, float progress, String message) {
                // Encoding fills the first 95% of overall progress, so a recorder progress of 0.5
                // is reported as 0.475. The value 1.0 is sent only after the remux.
                notifyProgress(progress * 0.95f);
            }

            @Override
            public void onComplete(OffscreenRecorder2 offscreenRecorder, String message) {
                Log.i(logTag, "onComplete: " + message);

                int ret = mergeAudio2();
                if (ret < 0) {
                    // When mergeAudio2 fails it has already sent its own failure, so only a log
                    // line is written here.
                    Log.e(logTag, "merge audio failed, ret=" + ret);
                } else {
                    notifyComplete();
                }
            }

            @Override
            public int processTexture(OffscreenRecorder2 offscreenRecorder, int textureId) {
                // Textures pass through unchanged; the title is drawn in onDrawFrame instead.
                return textureId;
            }

            @Override
            public void onDestroy(OffscreenRecorder2 offscreenRecorder, String message) {
                Log.i(logTag, "onDestroy: " + message);
            }

            @Override
            public void onError(OffscreenRecorder2 offscreenRecorder, String message) {
                notifyFailed(TDConstants.ERROR_CODE_OFFSCREEN_FAIL, message);
            }
        });

        // Registering this object as the recorder's renderer is how onDrawFrame gets called for
        // each frame.
        processor.setRenderer(this);

        // Output goes to tempPath; execute() later calls startEncoding on this same recorder.
        processor.start(tempPath);

        //初始化DanceTitleRenderer
        renderer = new DanceTitleRenderer();

        // This renderer receives the image paths themselves rather than decoded bitmaps, along
        // with the title data's own listener.
        renderer
                .setInputBitmapList(titleData.getInputImageList())
                .setTimeRangeList(titleData.getTimeRangeList())
                .setAnimationTypeList(titleData.getAnimationTypeList())
                .setImageCenterList(titleData.getImageCenterList())
                .setEffectType(titleData.getEffectType().getType())
                .setListener(titleData.getListener())
                .setTemplate(titleData.getMaskPath(), titleData.getFrontPath(), titleData.getBackImagePath());

        renderer.init();

        // Readiness is set synchronously here, so execute() can be called as soon as init()
        // returns without a reported failure.
        initialized = true;

        notifyInit();

        return this;
    }

    @Override
    public void execute() {
        Log.i(logTag, "execute()");

        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "execute failed, please call init first!");
            return;
        }

        if (renderer != null) {
            renderer.resume();
        }

        // When initialized is true, processor is non-null, because init() creates it before
        // setting the flag.
        processor.startEncoding();
    }

    @Override
    public void destroy() {
        Log.i(logTag, "destroy()");

        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "destroy failed, this object not init!");
            return;
        }

        // mediaInfo, the decoder, its texture and the renderer are released on the GL thread below.
        if (processor != null) {
            // The decoder and renderer release, state reset and notifyDestroy run inside this
            // runnable on the processor's GL thread, not in destroy() itself. With a null
            // processor none of them happen and initialized stays true.
            processor.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaInfo != null) {
                        mediaInfo.release();
                        mediaInfo = null;
                    }

                    if (decoder != null) {
                        decoder.destroy();
                        decoder = null;
                    }

                    if (textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = -1;
                    }

                    if (renderer != null) {
                        renderer.release();
                        renderer = null;
                    }

                    // Clearing initialized lets init() run again on this object.
                    rotateAngle = 0;
                    videoWidth = 0;
                    videoHeight = 0;
                    initialized = false;

                    notifyDestroy();
                }
            });
        }

    }

    @Override
    public TDIShowDanceTitlesProc setShowDanceTitlesData(TDShowDanceTitlesData titleData) {
        this.titleData = titleData;
        return this;
    }


    @Override
    public TDIShowDanceTitlesProc setSrcVideoPath(@NonNull String path) {
        srcPath = path;
        return this;
    }

    @Override
    public TDIShowDanceTitlesProc setDstVideoPath(@NonNull String path) {
        dstPath = path;
        return this;
    }

    @Override
    public TDIShowDanceTitlesProc setListener(ShowDanceTitlesProcListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Log.d(logTag, "onSurfaceCreated ");
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Log.d(logTag, "onSurfaceChanged w=" + width + ",h=" + height);
    }

    /**
     * Called by the recorder for each frame, with inTextureId left unused. It returns the title
     * renderer's texture when that renderer produced one (not -1), and the freshly decoded source
     * frame otherwise.
     */
    @Override
    public int onDrawFrame(GL10 gl10, int inTextureId) {
        int textureIdRenderer = -1;

        if (renderer != null) {
            // Timestamp in milliseconds from the recorder's frame count. For example, frame 45 at
            // 30 fps gives 1000 * 45 / 30 = 1500 ms, which the title renderer seeks to before
            // drawing.
            int currentTimestamp = (int) ((1000.0f * processor.getFrameCount()) / mediaInfo.vFrameRate);
            renderer.seekTo(currentTimestamp);
            textureIdRenderer = renderer.onDrawFrame(gl10);
        }

        // decodeFrame runs on every draw, even when the title texture will be returned, so one
        // source frame is decoded per recorder frame whichever texture is used.
        int textureIdDecoder = decodeFrame();

        int finalTextureId = textureIdRenderer == -1 ? textureIdDecoder : textureIdRenderer;

        return finalTextureId;
    }

    /**
     * Runs from the recorder's onComplete callback. It checks that the temporary video can be
     * probed, then remuxes its video with the audio from srcPath into dstPath. Each negative
     * return has already been reported through notifyFailed.
     */
    private int mergeAudio2() {
        TDMediaInfo titleMediaInfo = new TDMediaInfo(tempPath);

        // The probe only confirms that the recorder's output is readable; its info is released
        // right after and not used otherwise.
        if (!titleMediaInfo.prepare()) {
            titleMediaInfo.release();
            notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "mergeAudio(), get title video info failed!");
            return -1;
        }

        titleMediaInfo.release();

        int ret = editorNative.videoRemuxer(tempPath, srcPath, dstPath);

        if (ret < 0) {
            notifyFailed(TDConstants.ERROR_CODE_VIDEO_REMUXER_FAIL, "mergeAudio(), video remuxer failed,ret=" + ret);
            FileUtils.deleteFile(tempPath);

            return ret;
        }

        FileUtils.deleteFile(tempPath);

        notifyProgress(1.0f);

        return ret;
    }

    /**
     * Decodes the next source frame as RGBA into the shared buffer and uploads it to a texture,
     * passing in the previously stored texture id. It returns -1 when there is no decoder.
     */
    private int decodeFrame() {
        int textureId = -1;

        if (decoder != null) {
            decoder.decodeOneFrame(TDConstants.VideoFrameFormatRGBA, frame);

            textureId =
                    OpenGLUtils.updateTextureFromBuffer(ByteBuffer.wrap(frame.data), videoWidth, videoHeight, this.textureId);

            // Stored so that the next call passes it back in and destroy() can delete it.
            this.textureId = textureId;
        }

        return textureId;
    }

    /**
     * Creates the decoder and opens srcPath; only a 0 return from init counts as success. Of the
     * decoder callbacks, only onFailed does anything, and it is forwarded as
     * ERROR_CODE_DECODE_FAIL.
     */
    private boolean initDecoder() {
        decoder = new TDDecoder();

        decoder.setTDDecoderListener(new TDDecoder.OnTDDecoderListener() {
            @Override
            public void onInit(TDDecoder tdDecoder, String message) {

            }

            @Override
            public void onSeekVideoFrame(TDDecoder tdDecoder, int ret, String message) {

            }

            @Override
            public void onDecodeSuccess(TDDecoder tdDecoder, TDAVFrame frame, String message) {

            }

            @Override
            public void onDecodeComplete(TDDecoder tdDecoder, String message) {

            }

            @Override
            public void onDestroy(TDDecoder tdDecoder, String message) {

            }

            @Override
            public void onFailed(TDDecoder tdDecoder, String message) {
                notifyFailed(TDConstants.ERROR_CODE_DECODE_FAIL, message);
            }
        });

        int ret = decoder.init(srcPath, false);
        if (ret != 0) {
            return false;
        }

        return true;
    }

    /**
     * Only the bit rate, bit-rate mode 0 and frame rate are copied from the source; the frame size
     * reaches the recorder through setRenderSize instead.
     */
    private TDAVConfig buildEncoderConfig() {
        TDAVConfig avConfig = new TDAVConfig();

        TDVideoConfig vConfig = new TDVideoConfig();

        vConfig.setBitRate(mediaInfo.vBitRate);
        vConfig.setBitRateMode(0);
        vConfig.setFrameRate(mediaInfo.vFrameRate);

        avConfig.setVideoConfig(vConfig);

        return avConfig;
    }

    private void notifyInit() {
        if (listener != null) {
            listener.onInit(this);
        }
    }

    private void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgress(this, progress);
        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    private void notifyDestroy() {
        if (listener != null) {
            listener.onDestroy(this);
        }
    }

    /**
     * Every message is prefixed with logTag; with no listener set, nothing is reported.
     */
    private void notifyFailed(int code, String message) {
        if (listener != null) {
            listener.onFailed(this, code, logTag + ": " + message);
        }
    }

}
