/*
 * Renders a new video offscreen by combining three inputs through MaskVideoFilter: a back video
 * decoded here frame by frame, plus front and mask videos handed to the filter. Setters store the
 * paths, effect type and loop flag. init validates them, opens a TDDecoder on the back video for
 * its size, frame count and rate, and connects the filter, a FilterRenderer and an
 * OffscreenRecorder; execute starts capture. On each draw callback from the recorder, one RGBA
 * back-video frame is decoded into a GL texture and returned to the recorder, whose filter chain
 * is the mask filter. The filter's completion stops capture, and recorder events reach the
 * SmallVideoEffectListener with a "TDSmallVideoEffect:" prefix.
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
import com.ixdatia.recorder.api.TDISmallVideoEffect;
import com.ixdatia.recorder.decoder.TDDecoder;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAVFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.MaskVideoFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.struct.TDConstants;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SmallVideoEffect implements TDISmallVideoEffect {
    /**
     * True only between a successful init and the end of destroy; it blocks a second init and
     * allows execute.
     */
    private boolean initialized = false;

    private Context context;

    private FilterRenderer renderer;
    private MaskVideoFilter maskFilter;
    private OffscreenRecorder recorder;

    private SmallVideoEffectListener listener;


    /**
     * Texture of the latest decoded back-video frame; -1 means none yet, so the draw callback
     * falls back to the recorder's source framebuffer and releaseTexture skips deletion.
     */
    private int textureId = -1;
    /**
     * Reads the back video; null before init, after a failed size check and after destroy, in
     * which cases decodeFrame does nothing.
     */
    private TDDecoder decoder = null;
    private TDAVFrame frame = null;
    private boolean loopPlayBack = false;

    /**
     * Only 0 and 2 pass init; the default -1 is rejected there, and type 2 drops the front-video
     * requirement.
     */
    private int effectType = -1;
    private String maskPath;
    private String frontPath;
    private String backPath;
    private String outputPath;
    private int videoWidth;
    private int videoHeight;
    /**
     * Decoder-reported rate, used for the recorder and the encoder config; reset to 0 by destroy.
     */
    private float videoFrameRate;
    private float[] transformMatrix;
    /**
     * Extractor-read rate for the mask filter, defaulting to 15 when the back video has no
     * frame-rate key or cannot be opened; destroy does not reset it.
     */
    private int frameRate = 15;

    public SmallVideoEffect(Context context) {
        this.context = context;
    }

    /**
     * Reads the back video's tracks and keeps KEY_FRAME_RATE from video tracks, the last such
     * track winning. An IOException is only printed and leaves frameRate unchanged; the extractor
     * is released in finally on both paths.
     */
    private void extractFrameRate(String backPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(backPath);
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
     * Each failed check reports through listener.onFailed and returns before anything is created.
     * Order: already initialized, mask path, front path unless the type is 2, back path, output
     * path, then effect type.
     */
    @Override
    public void init() {
        if (initialized) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, already init.");
            return;

        }
        if (maskPath == null || maskPath.equals("")) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, mask video path is null.");
            return;
        }
        //特效类型为2时不需要前景视频
        if (effectType != 2) {
            if (frontPath == null || frontPath.equals("")) {
                if (listener != null)
                    listener.onFailed("TDSmallVideoEffect:init failed, front video path is null.");
                return;
            }
        }

        if (backPath == null || backPath.equals("")) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, back video path is null.");
            return;
        }
        if (outputPath == null || outputPath.equals("")) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, dst video path is null.");
            return;
        }
        // Because the type is checked last, the default -1 with an empty front path reports the
        // front-path message, not this one.
        if (effectType != 0 && effectType != 2) {
            if (listener != null)
                listener.onFailed("TDSmallVideoEffect:init failed, invalid effect type.");
            return;
        }
        decoder = new TDDecoder();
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
        // Only the back video is decoded here, so it alone sets the output size, frame count and
        // encoding rate.
        decoder.init(backPath, loopPlayBack);

        TDMediaInfo mediaInfo = decoder.getMediaInfo();
        // A non-positive size means the back video could not be read; the listener is told first,
        // then the decoder is destroyed and nulled.
        if (mediaInfo.vWidth <= 0 || mediaInfo.vHeight <= 0) {
            if (listener != null) {
                listener.onFailed("TDSmallVideoEffect:init failed, get video info failed!");
            }
            decoder.destroy();
            decoder = null;
            return;
        }

        videoWidth = mediaInfo.vWidth;
        videoHeight = mediaInfo.vHeight;
        // Four bytes per RGBA pixel: a 1080x1920 back video needs an 8,294,400-byte buffer.
        frame = new TDAVFrame(videoWidth * videoHeight * 4);
        int totalFrameNum = mediaInfo.vTotalFrames;
        videoFrameRate = mediaInfo.vFrameRate;
        TDAVConfig tdavConfig = createConfig();
        // Overrides createConfig's 25 with the decoder's rate truncated to int, e.g. 29.97 becomes
        // 29.
        tdavConfig.getVideoConfig().setFrameRate((int) videoFrameRate);
        extractFrameRate(backPath);

        // Rendering runs with preview off, using the extractor's frame rate and the same loop flag
        // the decoder got.
        maskFilter = new MaskVideoFilter(effectType);
        maskFilter.setFrontVideoPath(frontPath);
        maskFilter.setMaskVideoPath(maskPath);
        maskFilter.setPreviewMode(false);
        maskFilter.setFrameRate(frameRate);
        maskFilter.setLoopPlayBack(loopPlayBack);
        maskFilter.setFilterListener(new TDFilterListener() {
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
                // Capture ends when the mask filter reports completion, not from the decoder.
                if (recorder != null) {
                    recorder.stopCapture();
                }
            }
        });

        renderer = new FilterRenderer(maskFilter);
        transformMatrix = new float[16];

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
                // The recorder's width and height are ignored; the renderer is sized to the back
                // video.
                renderer.onSurfaceChanged(videoWidth, videoHeight);
            }

            @Override
            public int onDrawFrame(GL10 gl, int sourceFrameBuffer) {
                // Clears to opaque black, then decodes once per draw call, so each recorded frame
                // consumes one back-video decode.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                decodeFrame();
                // Before any texture exists, the recorder's own sourceFrameBuffer value is
                // returned.
                return textureId == -1 ? sourceFrameBuffer : textureId;
            }
        });
        // The recorder gets the back video's path, size, frame count and float rate, the encoder
        // config, and the mask filter as its chain.
        recorder.init(1, backPath, outputPath, true);
        recorder.setSize(videoWidth, videoHeight);
        recorder.setTotalFrames(totalFrameNum);
        recorder.setFrameRate(videoFrameRate);
        recorder.setConfig(tdavConfig);
        recorder.setFilterChain(maskFilter);

        // Reached only when every component has been built.
        initialized = true;

        if (listener != null)
            listener.onInit("TDSmallVideoEffect:init success.");
    }

    /**
     * Encoder settings: a bit rate of 2,500,000, bit rate mode 0, and a frame rate of 25 that init
     * replaces.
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
     * Called only from onDrawFrame. Re-creates the buffer if needed, decodes the next back-video
     * frame into it, and uploads it; the returned id is kept and passed back in next time.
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
    public void setInputVideoPath(@NonNull String frontPath, @NonNull String maskPath, @NonNull String backPath) {
        this.frontPath = frontPath;
        this.maskPath = maskPath;
        this.backPath = backPath;
    }

    @Override
    public void setOutputVideoPath(@NonNull String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void setIsLoopPlayBack(boolean isLoopPlayBack) {
        this.loopPlayBack = isLoopPlayBack;
    }

    /**
     * Only starts capture; the work then runs through recorder callbacks until the mask filter
     * completes.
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
     * Setting the id back to -1 makes a repeated call harmless.
     */
    private void releaseTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    /**
     * Does nothing unless init succeeded. The recorder is released before the filter, the textures
     * and the decoder that its draw callback uses.
     */
    @Override
    public void destroy() {
        if (!initialized) {
            return;
        }
        if (recorder != null) {
            recorder.release();
        }

        if (maskFilter != null) {
            maskFilter.destroy();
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
        // Clears the paths, type and sizes, so the setters must be called again before the next
        // init; frameRate and the listener survive.
        effectType = -1;
        maskPath = null;
        frontPath = null;
        backPath = null;
        outputPath = null;
        videoWidth = 0;
        videoHeight = 0;
        loopPlayBack = false;
        videoFrameRate = 0;
        transformMatrix = null;

        if (listener != null)
            listener.onDestroy("TDSmallVideoEffect: destroy success.");

        initialized = false;
    }

    @Override
    public void setListener(SmallVideoEffectListener listener) {
        this.listener = listener;

    }
}
