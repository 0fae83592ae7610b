package com.bokecc.danceshow.soundfile;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * An audio file decoded into 16-bit PCM (MediaExtractor + MediaCodec), and parts of it written
 * back as AAC in an MP4 container (MediaCodec + MediaMuxer).
 * "Frames" of writeFile are decoded frames of {@link #getSamplesPerFrame()} samples per channel;
 * {@link #getNumFrames()} counts PCM frames (one sample per channel), as PcmPlayer plays them.
 */
public class SoundFile {
    private static final String[] EXTENSIONS = {"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg", "mp4"};
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final long TIMEOUT_US = 10000;

    private int sampleRate;
    private int channels;
    private int numSamples;
    private ShortBuffer samples;

    public interface ProgressListener {
        /** Decoding progress (0..1); false stops decoding. */
        boolean onProgress(double fractionComplete);

        void onComplete(String msg);
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private SoundFile() {
    }

    /**
     * Decodes the file. Null when its extension is not an audio one or the listener stopped the
     * decoding.
     */
    public static SoundFile create(String path, ProgressListener listener)
            throws IOException, InvalidInputException {
        File file = new File(path);
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        String name = file.getName().toLowerCase(Locale.US);
        boolean known = false;
        for (String ext : EXTENSIONS) {
            if (name.endsWith("." + ext)) {
                known = true;
                break;
            }
        }
        if (!known) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        return soundFile.decode(file, listener) ? soundFile : null;
    }

    private boolean decode(File file, ProgressListener listener) throws IOException, InvalidInputException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new InvalidInputException("No audio track found in " + file);
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            int estimated = (int) Math.max(1 << 16, durationUs * sampleRate / 1000000L * channels * 2 + (1 << 16));
            ByteBuffer pcm = ByteBuffer.allocate(estimated);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            codec.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                            if (listener != null && durationUs > 0
                                    && !listener.onProgress(Math.min(1.0, (double) time / durationUs))) {
                                return false;
                            }
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out >= 0) {
                    if (info.size > 0) {
                        ByteBuffer decoded = codec.getOutputBuffer(out);
                        decoded.position(info.offset).limit(info.offset + info.size);
                        if (pcm.remaining() < info.size) {
                            ByteBuffer bigger = ByteBuffer.allocate((pcm.position() + info.size) * 5 / 4);
                            pcm.flip();
                            bigger.put(pcm);
                            pcm = bigger;
                        }
                        pcm.put(decoded);
                    }
                    codec.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
            pcm.flip();
            samples = pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            numSamples = samples.limit() / channels;
            if (listener != null) {
                listener.onComplete(file.getPath());
            }
            return true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new InvalidInputException(String.valueOf(e.getMessage()));
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /** PCM frames (samples per channel). */
    public int getNumFrames() {
        return numSamples;
    }

    public ShortBuffer getSamples() {
        return samples == null ? null : samples.asReadOnlyBuffer();
    }

    /**
     * Writes numFrames decoded frames from startFrame as AAC (MP4 container) and tells the
     * listener when the file is complete.
     */
    public void writeFile(File outFile, int startFrame, int numFrames, ProgressListener listener)
            throws IOException {
        int startSample = Math.min(numSamples, startFrame * SAMPLES_PER_FRAME);
        int endSample = Math.min(numSamples, (startFrame + numFrames) * SAMPLES_PER_FRAME);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaMuxer muxer;
        try {
            muxer = new MediaMuxer(outFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            codec.release();
            throw e;
        }
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            ShortBuffer source = samples.duplicate();
            source.position(startSample * channels);
            int end = endSample * channels;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            long written = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        int count = Math.min(end - source.position(), buffer.remaining() / 2);
                        count -= count % channels;
                        long timeUs = written * 1000000L / sampleRate;
                        if (count <= 0) {
                            codec.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            ShortBuffer target = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                            ShortBuffer slice = source.slice();
                            slice.limit(count);
                            target.put(slice);
                            source.position(source.position() + count);
                            written += count / channels;
                            codec.queueInputBuffer(in, 0, count * 2, timeUs, 0);
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    ByteBuffer encoded = codec.getOutputBuffer(out);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                        encoded.position(info.offset).limit(info.offset + info.size);
                        muxer.writeSampleData(track, encoded, info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            codec.stop();
            if (track >= 0) {
                muxer.stop();
            }
        } catch (IllegalStateException e) {
            throw new IOException(e);
        } finally {
            codec.release();
            muxer.release();
        }
        if (listener != null) {
            listener.onComplete(outFile.getPath());
        }
    }
}
