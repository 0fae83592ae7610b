/*
 * Renders an input video into a new video file offscreen, with FramesBlendFilter combining it with
 * a background directory and up to two more layer directories. Setters store the paths, layer
 * count and loop flag. init checks them, opens a TDDecoder on the input to learn its size, frame
 * count and rate, and connects the filter, a FilterRenderer and an OffscreenRecorder; execute then
 * starts capture. On each draw callback from the recorder, one RGBA frame is decoded into a GL
 * texture and returned to the recorder, whose filter chain is the blend filter. When the filter
 * completes, capture stops, and recorder events reach the SmallVideoEffectListener prefixed with
 * "TDSmallVideoEffect:".
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.SmallVideoEffectListener;
import com.ixdatia.recorder.api.TDFilterListener;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDISmallVideoEffectSeqImgType;
import com.ixdatia.recorder.decoder.TDDecoder;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAVFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.FramesBlendFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.struct.TDConstants;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SequenceImageEffect implements TDISmallVideoEffectSeqImgType {
    /**
     * Becomes true only at the very end of a successful init and false at the end of destroy;
     * execute refuses to run while it is false and init refuses while it is true.
     */
    private boolean initialized = false;

    private Context context;

    private FramesBlendFilter blendFilter;
    private FilterRenderer renderer;
    private OffscreenRecorder recorder;

    private SmallVideoEffectListener listener;

    /**
     * Texture holding the latest decoded frame; -1 means none yet, which makes the draw callback
     * return the recorder's source framebuffer instead and makes releaseTexture skip deletion.
     */
    private int textureId = -1;
    /**
     * Created in init and nulled on the init failure path and in destroy; decodeFrame returns
     * early while it is null.
     */
    private TDDecoder decoder = null;
    /**
     * Reused RGBA buffer for every decoded frame, sized in init from the video dimensions.
     */
    private TDAVFrame frame = null;
    private boolean loopPlayBack = false;
    /**
     * Default of 15 used when extractFrameRate finds no frame-rate key or cannot open the input;
     * it feeds only the blend filter and is not reset by destroy, so a later init can inherit an
     * earlier value.
     */
    private int frameRate = 15;
    private int effectType = -1;
    private String backgroundPath;
    private String layer1Path;
    private String layer2Path;
    private String inputPath;
    private String outputPath;
    private int videoWidth;
    private int videoHeight;
    /**
     * Above 1 requires layer1Path, above 2 also layer2Path; the background is required for every
     * value. Not reset by destroy.
     */
    private int layerCount;


    public SequenceImageEffect(Context context) {
        this.context = context;
    }

    /**
     * Scans every track of the file and takes KEY_FRAME_RATE from video tracks, so when several
     * video tracks carry it the last one wins. An IOException is only printed and leaves frameRate
     * as it was; the extractor is released in finally on both paths.
     */
    private void extractFrameRate(String inputPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(inputPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }

    }

    /**
     * Each failed check reports through listener.onFailed and returns before anything is built, so
     * init can simply be called again after the input is corrected. Checks run in this order:
     * already initialized, background, layer2, layer1, output path.
     */
    @Override
    public void init() {
        if (initialized) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, already init.");
            return;

        }
        if (backgroundPath == null || backgroundPath.equals("")) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, background image path is null.");
            return;
        }

        // Example: layerCount 3 needs both layer paths, 2 needs only layer1Path, and 1 or less
        // needs neither.
        if (layerCount > 2) {
            if (layer2Path == null || layer2Path.equals("")) {
                if (listener != null)
                    listener.onFailed("TDSmallVideoEffect:init failed, image of layer2 path is null.");
                return;
            }

        }
        if (layerCount > 1) {
            if (layer1Path == null || layer1Path.equals("")) {
                if (listener != null)
                    listener.onFailed("TDSmallVideoEffect:init failed, image of layer1 path is null.");
                return;
            }

        }
        if (outputPath == null || outputPath.equals("")) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, dst video path is null.");
            return;
        }
        decoder = new TDDecoder();
        // Only decoder failures reach the caller; the other decoder events are ignored or just
        // logged.
        decoder.setTDDecoderListener(new TDDecoder.OnTDDecoderListener() {
            @Override
            public void onDecodeSuccess(TDDecoder decoder, TDAVFrame frame, String message) {
            }

            @Override
            public void onDecodeComplete(TDDecoder decoder, String message) {
            }

            @Override
            public void onInit(TDDecoder decoder, String message) {
                Log.d("TDSmallVideoEffect", "decoder, onInit()");
            }

            @Override
            public void onSeekVideoFrame(TDDecoder decoder, int usedTime, String message) {
                Log.d("TDSmallVideoEffect", "decoder, onSeekVideoFrame()");
            }

            @Override
            public void onFailed(TDDecoder decoder, String message) {
                if (listener != null) {
                    listener.onFailed("TDSmallVideoEffect:" + message);
                }
            }

            @Override
            public void onDestroy(TDDecoder decoder, String message) {
                Log.d("TDSmallVideoEffect", "decoder, onDestroy()");
            }
        });
        // The decoder gets the loop flag, so whether the input restarts at its end is decided
        // here.
        decoder.init(inputPath, loopPlayBack);

        TDMediaInfo mediaInfo = decoder.getMediaInfo();
        // A non-positive size means the input could not be read; the decoder is destroyed and
        // nulled so decodeFrame stays a no-op, and initialized stays false.
        if (mediaInfo.vWidth <= 0 || mediaInfo.vHeight <= 0) {
            decoder.destroy();
            decoder = null;
            if (listener != null) {
                listener.onFailed("TDSmallVideoEffect:init failed, get video info failed!");
            }
            return;
        }
        videoWidth = mediaInfo.vWidth;
        videoHeight = mediaInfo.vHeight;
        // Four bytes per RGBA pixel: a 720x1280 video needs a 3,686,400-byte buffer.
        frame = new TDAVFrame(videoWidth * videoHeight * 4);
        int totalFrameNum = mediaInfo.vTotalFrames;
        float videoFrameRate = mediaInfo.vFrameRate;
        TDAVConfig tdavConfig = createConfig();
        // Replaces the default of 25 from createConfig with the decoder's rate truncated to int,
        // e.g. 29.97 becomes 29; the unrounded float goes to the recorder further down.
        tdavConfig.getVideoConfig().setFrameRate((int) videoFrameRate);
        extractFrameRate(inputPath);

        // The blend filter uses the extractor's integer frame rate, not the decoder's float rate
        // that drives encoding.
        blendFilter = new FramesBlendFilter(layerCount, frameRate, 15);
        blendFilter.setStaticDir(backgroundPath);
        // Layer directories are handed over only for layers in use, matching the checks at the
        // top.
        if (layerCount > 1) {
            blendFilter.setDynamicOneDir(layer1Path);
        }
        if (layerCount > 2) {
            blendFilter.setDynamicTwoDir(layer2Path);
        }
        blendFilter.setListener(new TDFilterListener() {
            @Override
            public void onInit(BaseFilter filter, String message) {

            }

            @Override
            public void onFailed(BaseFilter filter, String message) {

            }

            @Override
            public void onDestroy(BaseFilter filter, String message) {

            }

            @Override
            public void onComplete(BaseFilter filter, String message) {
                // Completion reported by the blend filter is what stops capture.
                if (recorder != null) {
                    recorder.stopCapture();
                }
            }
        });
        renderer = new FilterRenderer(blendFilter);

        recorder = new OffscreenRecorder(context);
        recorder.setListener(new OffscreenRecorder.OffscreenListener() {
            @Override
            public void onInitialized(OffscreenRecorder source, String msg) {
                Log.d("TDSmallVideoEffect", msg);
            }

            @Override
            public void onProgress(OffscreenRecorder source, float progress, String msg) {
                // Progress values pass through unchanged; only the message is prefixed.
                if (listener != null) {
                    listener.onProgress(progress, "TDSmallVideoEffect:" + msg);
                }
            }

            @Override
            public void onComplete(OffscreenRecorder source, String msg) {
                if (listener != null) {
                    listener.onComplete("TDSmallVideoEffect:" + msg);
                }
            }

            @Override
            public void onError(OffscreenRecorder source, String msg) {
                if (listener != null) {
                    listener.onFailed("TDSmallVideoEffect:" + msg);
                }
            }

            @Override
            public void onDestroyed(OffscreenRecorder source, String msg) {
                Log.d("TDSmallVideoEffect", msg);
            }

            @Override
            public int onFrameProcessed(OffscreenRecorder source, int texture) {
                return texture;
            }
        });

        recorder.setRenderer(new TDIRender() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Ignores the size the recorder passes and sizes the renderer to the decoded video
                // instead.
                renderer.onSurfaceChanged(videoWidth, videoHeight);
            }

            @Override
            public int onDrawFrame(GL10 gl, int sourceFrameBuffer) {
                // Clears to opaque black, then decodes once per draw call, so each recorded frame
                // consumes one decodeOneFrame call.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                decodeFrame();
                // Until the first frame has produced a texture, the recorder's own
                // sourceFrameBuffer value is handed back.
                return textureId == -1 ? sourceFrameBuffer : textureId;
            }
        });

        // The recorder gets the decoder's size, total frame count and float frame rate plus the
        // encoder config, and the same blend filter the renderer wraps.
        recorder.init(1, inputPath, outputPath, true);
        recorder.setSize(videoWidth, videoHeight);
        recorder.setTotalFrames(totalFrameNum);
        recorder.setFrameRate(videoFrameRate);
        recorder.setConfig(tdavConfig);

        recorder.setFilterChain(blendFilter);

        // Set only after every component exists, so an early return above leaves the object
        // uninitialized.
        initialized = true;

        if (listener != null)
            listener.onInit("TDSmallVideoEffect:init success.");
    }

    /**
     * Encoder settings: a bit rate of 2,500,000, bit rate mode 0, and a frame rate of 25 that init
     * replaces with the decoder's rate.
     */
    private TDAVConfig createConfig() {
        TDAVConfig c = new TDAVConfig();
        TDVideoConfig videoConfig = new TDVideoConfig();
        videoConfig.setBitRate(2500000);
        videoConfig.setBitRateMode(0);
        videoConfig.setFrameRate(25);
        c.setVideoConfig(videoConfig);
        return c;
    }

    /**
     * Called only from onDrawFrame. Re-creates the buffer if it was dropped, decodes the next
     * frame into it, and uploads it; the returned id replaces textureId and is passed back in on
     * the next frame.
     */
    private void decodeFrame() {
        if (decoder == null) {
            return;
        }
        if (frame == null) {
            frame = new TDAVFrame(videoWidth * videoHeight * 4);
        }
        //解视频帧 RGBA格式
        decoder.decodeOneFrame(TDConstants.VideoFrameFormatRGBA, frame);

        //注：decodeOneFrame解出来的视频帧是RGBA格式
        textureId = OpenGLUtils.updateTextureFromBuffer(ByteBuffer.wrap(frame.data), videoWidth, videoHeight, textureId);
    }


    @Override
    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    @Override
    public void setInputSequenceImgPath(@NonNull String backgroundPath, @NonNull String layer1Path, @NonNull String layer2Path) {
        this.backgroundPath = backgroundPath;
        this.layer1Path = layer1Path;
        this.layer2Path = layer2Path;
    }

    @Override
    public void setSequenceImgLayerNum(int layerNum) {
        this.layerCount = layerNum;
    }

    @Override
    public void setInputVideoPath(@NonNull String inputPath) {
        this.inputPath = inputPath;
    }

    @Override
    public void setOutputVideoPath(@NonNull String dstPath) {
        this.outputPath = dstPath;
    }

    @Override
    public void setIsLoopPlayBack(boolean isLoopPlayBack) {
        this.loopPlayBack = isLoopPlayBack;
    }

    /**
     * Only starts capture; frames are then produced by the recorder's draw callbacks until the
     * blend filter completes.
     */
    @Override
    public void execute() {
        if (!initialized) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:exexute failed, please init first.");
            return;
        }
        recorder.startCapture();
    }

    /**
     * Resets the id to -1 after deleting, so a second call does nothing.
     */
    private void releaseTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    /**
     * Does nothing unless init succeeded. The recorder is released first, ahead of the filter, the
     * textures and the decoder that its draw callback reads.
     */
    @Override
    public void destroy() {
        if (!initialized) {
            return;
        }
        if (recorder != null) {
            recorder.release();
        }
        if (blendFilter != null) {
            blendFilter.destroy();
        }
        if (renderer != null)
            renderer.releaseTexture();
        releaseTexture();
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }
        if (frame != null) {
            frame = null;
        }
        // Paths and sizes are cleared, so the path setters must be called again before another
        // init; layerCount, frameRate and the listener are kept.
        effectType = -1;
        inputPath = null;
        backgroundPath = null;
        layer1Path = null;
        layer2Path = null;
        outputPath = null;
        videoWidth = 0;
        videoHeight = 0;
        loopPlayBack = false;

        if (listener != null)
            listener.onDestroy("TDSmallVideoEffect: destroy success.");

        // Cleared only after onDestroy has been sent, so execute fails and init may run again.
        initialized = false;
    }

    @Override
    public void setListener(SmallVideoEffectListener listener) {
        this.listener = listener;

    }

}
