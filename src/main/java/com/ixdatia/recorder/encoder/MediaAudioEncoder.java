package com.ixdatia.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.ixdatia.recorder.rtmp.EncodedDataSink;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC hardware encoder fed with PCM through encodeData().
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    private int sampleRate = 44100;
    private int bitRate = 64000;
    private int sampleSize = 16;
    private int channels = 1;

    public MediaAudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        super(muxer, listener);
    }

    /**
     * @param sampleSize bits per sample of the PCM input
     * @param channels   channel count
     */
    public MediaAudioEncoder configure(int sampleRate, int bitRate, int sampleSize, int channels) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.sampleSize = sampleSize;
        this.channels = channels;
        return this;
    }

    /** Encoded frames also go to the stream sink (FLV audio tags). */
    public MediaAudioEncoder setOutput(EncodedDataSink output) {
        super.setSink(output, 8);
        return this;
    }

    @Override
    protected void prepare() throws IOException {
        trackIndex = -1;
        muxerStarted = eos = false;
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, sampleRate * channels * Math.max(sampleSize / 8, 1));
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        Log.i(TAG, "prepare finishing: " + format);
        try {
            listener.onPrepared(this);
        } catch (final Exception e) {
            Log.e(TAG, "prepare:", e);
        }
    }

    /** Encodes length bytes of PCM from buffer, stamped with the current time. */
    public void encodeData(ByteBuffer buffer, int length) {
        if (!capturing || length <= 0) {
            return;
        }
        encode(buffer, length, getPTSUs());
        renderLatest();
    }
}
