/*
 * Runs a hardware H.264 (video/avc) MediaCodec whose input is a Surface that a GL renderer draws
 * into. configure only stores size, frame rate, bitrate and profile/level settings. prepare then
 * picks an encoder that accepts Surface input and adjusts the size. It derives the bitrate,
 * chooses bitrate mode, profile and level according to API level, and finally creates the input
 * Surface and starts the codec. attachEglContext hands that Surface to the renderer, so it is null
 * until prepare has run. Each render call draws only when the base renderLatest returns true.
 * release frees the Surface and renderer before the base class cleans up.
 */
package com.ixdatia.recorder.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.ixdatia.recorder.encoder.render.GlRenderer;
import com.ixdatia.recorder.rtmp.EncodedDataSink;

import java.io.IOException;

/**
 * 视频编码器 使用硬编实现
 */
@TargetApi(18)
public class VideoEncoder extends MediaEncoder {
    private static final String TAG = "d";

    /**
     * The only format isRecognizedColorFormat accepts, so selectVideoCodec keeps only encoders
     * that offer Surface input.
     */
    protected static int[] SUPPORTED_COLOR_FORMATS = {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface};
    private int width;
    private int height;
    private int bitrate;
    /**
     * Mode codes 4 and 5 replace the bitrate with a computed one, and 3 asks for CQ. Any other
     * value is compared with MediaCodec's VBR and CBR constants in selectBitrateMode.
     */
    private int bitrateMode;
    /**
     * Sent as KEY_QUALITY only when CQ is the mode actually chosen; the constructor sets it to 2.
     */
    private int quality;
    /**
     * Default used by computeBitrate if configure never sets a rate.
     */
    private float frameRate = 25.0f;
    /**
     * When true, prepare adds 1,000,000 to the configured bitrate, but modes 4 and 5 then
     * overwrite that sum.
     */
    private boolean highBitrate = false;
    /**
     * Code 0-7 as produced by parseProfile; 0 makes prepare leave both profile and level to the
     * codec.
     */
    private int profile;
    /**
     * Code as read by selectLevel, e.g. 31 maps to AVCLevel31; 0 leaves profile and level unset.
     */
    private int level;
    private Surface inputSurface;

    private GlRenderer glRenderer;

    public VideoEncoder(final MediaMuxerWrapper muxer,
                        final MediaEncoder.MediaEncoderListener listener) {
        super(muxer, listener);
        Log.i(TAG, "MediaVideoEncoder: ");
        glRenderer = GlRenderer.create(TAG);
        quality = 2;
    }

    /**
     * 开启高码率
     */
    public VideoEncoder setHighBitrate(boolean enable) {
        this.highBitrate = enable;
        return this;
    }

    public VideoEncoder setOutput(EncodedDataSink output) {
        super.setSink(output, 9);
        return this;
    }

    public VideoEncoder configure(int width, int height, float frameRate,
                                  int bitrate, int bitrateMode) {
        // Profile 0 and level 0 mean prepare sets neither.
        return configure(width, height, frameRate, bitrate, bitrateMode, 0, 0);
    }

    /**
     * The name goes through parseProfile; an empty or unmatched name gives 0, so prepare skips
     * profile and level.
     */
    public VideoEncoder configure(int width, int height, float frameRate,
                                  int bitrate, int bitrateMode, String proflie, int level) {
        return configure(width, height, frameRate, bitrate, bitrateMode, parseProfile(proflie), level);
    }

    /**
     * Values are only stored here; prepare may later change width and height and override the
     * bitrate.
     */
    public VideoEncoder configure(int width, int height, float frameRate,
                                  int bitrate, int bitrateMode, int profile, int level) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.bitrateMode = bitrateMode;
        this.profile = profile;
        this.level = level;
        return this;
    }

    /**
     * When the base renderLatest returns false nothing is drawn, so no frame reaches the encoder
     * Surface. The same flag is returned to the caller.
     */
    public boolean renderFrame(float[] texMatrix) {
        boolean more_data = super.renderLatest();
        if (more_data) {
            glRenderer.draw(texMatrix);
        }
        return more_data;
    }

    /**
     * Same gating as the single-matrix version, but the renderer gets separate camera and filter
     * texture matrices.
     */
    public boolean renderFrame(float[] cameraTexMatrix, float[] filterTexMatrix) {
        boolean more_data = super.renderLatest();
        if (more_data) {
            glRenderer.draw(cameraTexMatrix, filterTexMatrix);
        }
        return more_data;
    }

    @Override
    public boolean renderLatest() {
        boolean more_data = super.renderLatest();
        if (more_data) {
            glRenderer.draw(null);
        }
        return more_data;
    }

    @Override
    protected void prepare() throws IOException {
        Log.i(TAG, "prepare: ");
        // Clears the state the base class tracks per session before a new codec is built.
        trackIndex = -1;
        eos = false;
        capturing = false;

        final MediaCodecInfo videoCodecInfo = selectVideoCodec("video/avc");
        // Returns without creating a codec or calling onPrepared, so mediaCodec and inputSurface
        // are left as they were.
        if (videoCodecInfo == null) {
            Log.e(TAG, "prepare: Unable to find an appropriate codec for video/avc");
            return;
        }
        Log.i(TAG, "prepare: selected codec: " + videoCodecInfo.getName());
        // From Lollipop the size comes from CodecSizes.supportedSize. Older versions round each
        // side down to a multiple of 16, e.g. 1080 becomes 1072 while 1920 is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Size size = com.daasuu.mp4compose.composer.CodecSizes.supportedSize("video/avc", width, height);
            width = size.getWidth();
            height = size.getHeight();
        } else {
            width -= width % 16;
            height -= height % 16;
        }
        final MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // Local copy so the stored bitrate is untouched. Example for mode 4 at 25 fps and
        // 1280x720: 25 * 0.25 * 921600 = 5,760,000. Mode 5 multiplies that by 16, giving
        // 92,160,000.
        int bitrate = this.bitrate;
        if (highBitrate) {
            bitrate = bitrate + 1000000;
        }
        if (bitrateMode == 4) {
            bitrate = computeBitrate();
        } else if (bitrateMode == 5) {
            bitrate = computeBitrate() * 4 * 4;
        }
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 1 seconds between I-frames
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        try {
            //根据format 创建编码器
            mediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(format.getString(MediaFormat.KEY_MIME));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo.EncoderCapabilities encoderCapabilities = codecCapabilities.getEncoderCapabilities();
                // selectBitrateMode may fall back to a mode other than the one requested, and -1
                // leaves the codec default. Quality is applied only if CQ is the mode picked.
                int index = selectBitrateMode(encoderCapabilities, bitrateMode);
                if(index != -1) {
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, index);
                }

                if (index == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ) {
                    Range<Integer> complexityRage = encoderCapabilities.getComplexityRange();
                    Log.i(TAG, "complexityRage: " + complexityRage.toString());

                    format.setInteger(MediaFormat.KEY_QUALITY, quality);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Profile and level are set together and only when both resolve; if either is -1
                // the codec chooses both.
                int profileIndex = selectProfile(codecCapabilities, profile);
                int levelIndex = selectLevel(level);
                if (profileIndex != -1 && levelIndex != -1) {
                    format.setInteger(MediaFormat.KEY_PROFILE, profileIndex);
                    format.setInteger(MediaFormat.KEY_LEVEL, levelIndex);
                    Log.d(TAG, "prepare: profile:" + format.getInteger(MediaFormat.KEY_PROFILE) + " ,level:" + format.getInteger(MediaFormat.KEY_LEVEL));
                }
            }
            // 调整编码码率
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (bitrateMode == 4 || bitrateMode == 5)) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
                mediaCodec.setParameters(params);
            }
            Log.d(TAG, "prepare: format:" + format.toString());
            // MediaCodec requires configure before createInputSurface, and createInputSurface
            // before start. No output Surface or crypto is given; the encode flag selects encoder
            // mode.
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            //从input surface创建输入Surface
            inputSurface = mediaCodec.createInputSurface();
            //编码器开始
            mediaCodec.start();
        } catch (final IOException e) {
            // The exception is rethrown after logging, so onPrepared is not reached.
            Log.e(TAG, e.toString());
            e.printStackTrace();
            throw e;
        }
        Log.i(TAG, "prepare finishing");
        // Exceptions from the listener are logged and swallowed, so they cannot fail prepare after
        // the codec has started.
        if (listener != null) {
            try {
                listener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }
    }

    public void attachEglContext(EGLContext context, int textureId){
        // Does nothing once release has nulled the renderer.
        if(glRenderer == null){
            return;
        }
        glRenderer.setEglContext(context, textureId, inputSurface, true);
    }

    /**
     * 释放输入Surface和渲染器的资源
     */
    @Override
    protected void release() {
        // Surface and renderer are released and nulled before the base class runs, so a second
        // call skips them.
        Log.i(TAG, "release:");
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (glRenderer != null) {
            glRenderer.release();
            glRenderer = null;
        }
        super.release();
    }

    /**
     * Uses 0.25 bits per pixel per frame, truncated to int. The log divides by 1024 twice, so the
     * Mbps shown is 1024-based.
     */
    private int computeBitrate() {
        final int bitrate = (int) (frameRate * 0.25f * width * height);
        Log.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    protected static final MediaCodecInfo selectVideoCodec(final String mimeType) {
        // Scans codecs in list order and returns the first encoder that lists the MIME type
        // (case-insensitive) and also has a recognized color format. Returns null if none
        // qualifies.
        Log.v(TAG, "selectVideoCodec:");
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skip decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    Log.i(TAG, "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
                    final int format = selectColorFormat(codecInfo, mimeType);
                    if (format > 0) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * select color format available on specific codec and we can use.
     *
     * @return 0 if no colorFormat is matched
     */
    protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        // Priority is raised only around the capability query, and finally sets it back to
        // NORM_PRIORITY even if the query throws. The result is the first of the codec's formats
        // found in SUPPORTED_COLOR_FORMATS.
        Log.i(TAG, "selectColorFormat: ");
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }

        for (int i = 0; i < caps.colorFormats.length; i++) {
            int colorFormat = caps.colorFormats[i];
            if (isRecognizedColorFormat(colorFormat)) {
                result = colorFormat;
                break;
            }
        }

        if (result == 0) {
            Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        }
        return result;
    }

    /**
     * 在5.* 以上的手机视频质量应该用码率模式进行控制 这里根据设置的码率模式来选择一个合适的
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int selectBitrateMode(MediaCodecInfo.EncoderCapabilities encoderCapabilities, int mode) {
        boolean isSupportCQ = encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        boolean isSupportVBR = encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        boolean isSupportCBR = encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        Log.i(TAG, "selectBitrateMode: supportInfo:" +
                "\nCQ isSupport:" + isSupportCQ +
                "\nVBR isSupport:" + isSupportVBR +
                "\nCBR isSupport:" + isSupportCBR);

        if (mode == 3 && isSupportCQ) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        } else if (mode == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR && isSupportVBR) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        } else if (mode == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR && isSupportCBR) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        } else if (isSupportCQ) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        } else if (isSupportVBR) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        } else if (isSupportCBR) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        } else {
            return -1;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private int selectProfile(MediaCodecInfo.CodecCapabilities capabilities, int profile) {
        MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
        if (profile == 0) {
            return -1;
        } else if (profile == 1 && hasProfile(profileLevels, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline)) {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        } else if (profile == 2 && hasProfile(profileLevels, MediaCodecInfo.CodecProfileLevel.AVCProfileMain)) {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
        } else if (profile == 3 && hasProfile(profileLevels, MediaCodecInfo.CodecProfileLevel.AVCProfileExtended)) {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileExtended;
        } else if (profile == 4 && hasProfile(profileLevels, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)) {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int selectLevel(int level) {
        if (level == 0) {
            return -1;
        }

        switch (level) {
            case 1:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel1;
            case 2:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel2;
            case 3:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel3;
            case 4:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel4;
            case 5:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel5;
            case 11:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel11;
            case 12:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel12;
            case 13:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel13;
            case 21:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel21;
            case 22:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel22;
            case 31:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel31;
            case 32:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel32;
            case 41:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel41;
            case 42:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel42;
            case 51:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel51;
            case 52:
                return MediaCodecInfo.CodecProfileLevel.AVCLevel52;
            default:
                Log.w(TAG, "selectLevelAVC: Unrecognized level:" + level + " for AVC");
                return -1;
        }
    }

    /**
     * color formatが対応しているGPUか確認
     */
    private static final boolean isRecognizedColorFormat(final int colorFormat) {
        // A null array counts as empty, so the result is false.
        Log.i(TAG, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        final int n = SUPPORTED_COLOR_FORMATS != null ? SUPPORTED_COLOR_FORMATS.length : 0;
        for (int i = 0; i < n; i++) {
            if (SUPPORTED_COLOR_FORMATS[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void signalEndOfStream() {
        Log.d(TAG, "sending EOS to encoder");
        mediaCodec.signalEndOfInputStream();
        eos = true;
    }

    /**
     * Matches on profile alone; the level paired with it is ignored.
     */
    private static boolean hasProfile(MediaCodecInfo.CodecProfileLevel[] capabilities, int profile) {
        for (MediaCodecInfo.CodecProfileLevel capability : capabilities) {
            if (capability.profile == profile) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether the name is contained in each candidate, in order, so partial names match the
     * first candidate that holds them. "Hi" gives 4, and "a" or "e" match "Baseline" and give 1.
     * "High" also gives 4, because that candidate is checked before "High10". Codes 5-7 need names
     * like "High10" or "10" that no earlier candidate contains. Matching is case-sensitive, and a
     * null or empty name gives 0.
     */
    private static int parseProfile(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        int profile = 0;
        if ("Baseline".contains(name)) {
            profile = 1;
        } else if ("Main".contains(name)) {
            profile = 2;
        } else if ("Extended".contains(name)) {
            profile = 3;
        } else if ("High".contains(name)) {
            profile = 4;
        } else if ("High10".contains(name)) {
            profile = 5;
        } else if ("High422".contains(name)) {
            profile = 6;
        } else if ("High444".contains(name)) {
            profile = 7;
        } else {
            Log.w(TAG, "parseProfileAVC: Unrecognized profile:" + name);
        }
        return profile;
    }
}
