package com.ixdatia.recorder.entry;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Facts about a media file, read by prepare() through the framework's MediaExtractor. Durations
 * are in seconds, the rotation in degrees. With readFrames the video samples are counted for
 * vTotalFrames; otherwise it is estimated from duration and frame rate.
 */
public class TDMediaInfo {
    private static final String TAG = "TDMediaInfo";

    public String filePath;
    public String fileSuffix;
    public boolean readFrames = true;

    public boolean haveVideo;
    public String vCodecName;
    public int vWidth;
    public int vHeight;
    public int vCodecWidth;
    public int vCodecHeight;
    public float vRotateAngle;
    public float vDuration;
    public float vFrameRate;
    public int vBitRate;
    public int vTotalFrames;
    public String vProfile;
    public int vLevel;

    public boolean haveAudio;
    public String aCodecName;
    public float aDuration;
    public int aSampleRate;
    public int aChannels;
    public int aBitRate;

    private MediaExtractor extractor;

    public TDMediaInfo(String path) {
        this.filePath = path;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            fileSuffix = dot >= 0 ? path.substring(dot + 1) : "";
        }
    }

    public TDMediaInfo(String path, boolean readFrames) {
        this(path);
        this.readFrames = readFrames;
    }

    /** Reads the file; false when it is missing or cannot be parsed. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).exists()) {
            Log.e(TAG, "prepare: file not exists, path=" + filePath);
            return false;
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && !haveVideo) {
                    readVideo(i, mime, format);
                } else if (mime.startsWith("audio/") && !haveAudio) {
                    readAudio(mime, format);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "prepare failed, path=" + filePath + ": " + e);
            return false;
        } finally {
            release();
        }
        return haveVideo || haveAudio;
    }

    private void readVideo(int track, String mime, MediaFormat format) {
        haveVideo = true;
        vCodecName = codecName(mime);
        vCodecWidth = vWidth = getInt(format, MediaFormat.KEY_WIDTH, 0);
        vCodecHeight = vHeight = getInt(format, MediaFormat.KEY_HEIGHT, 0);
        vRotateAngle = getInt(format, "rotation-degrees", 0);
        vDuration = getLong(format, MediaFormat.KEY_DURATION) / 1000000.0f;
        vFrameRate = getInt(format, MediaFormat.KEY_FRAME_RATE, 0);
        vBitRate = getInt(format, MediaFormat.KEY_BIT_RATE, 0);
        vProfile = format.containsKey(MediaFormat.KEY_PROFILE) ? String.valueOf(format.getInteger(MediaFormat.KEY_PROFILE)) : null;
        vLevel = getInt(format, MediaFormat.KEY_LEVEL, 0);
        if (readFrames) {
            vTotalFrames = countSamples(track);
            if (vFrameRate <= 0 && vDuration > 0) {
                vFrameRate = vTotalFrames / vDuration;
            }
        } else {
            vTotalFrames = (int) (vDuration * vFrameRate);
        }
    }

    private void readAudio(String mime, MediaFormat format) {
        haveAudio = true;
        aCodecName = codecName(mime);
        aDuration = getLong(format, MediaFormat.KEY_DURATION) / 1000000.0f;
        aSampleRate = getInt(format, MediaFormat.KEY_SAMPLE_RATE, 0);
        aChannels = getInt(format, MediaFormat.KEY_CHANNEL_COUNT, 0);
        aBitRate = getInt(format, MediaFormat.KEY_BIT_RATE, 0);
    }

    private int countSamples(int track) {
        extractor.selectTrack(track);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        int count = 0;
        while (extractor.readSampleData((ByteBuffer) buffer.clear(), 0) >= 0) {
            count++;
            if (!extractor.advance()) {
                break;
            }
        }
        extractor.unselectTrack(track);
        return count;
    }

    /** The short codec name of a MIME type, e.g. "audio/mpeg" gives "mp3", "video/avc" gives "h264". */
    private static String codecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mp3";
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "hevc";
            default:
                return mime.substring(mime.indexOf('/') + 1);
        }
    }

    private static int getInt(MediaFormat format, String key, int def) {
        return format.containsKey(key) ? format.getInteger(key) : def;
    }

    private static long getLong(MediaFormat format, String key) {
        return format.containsKey(key) ? format.getLong(key) : 0L;
    }

    public boolean isHaveVideo() {
        return haveVideo;
    }

    public boolean isHaveAudio() {
        return haveAudio;
    }

    public int getWidth() {
        return vWidth;
    }

    public int getHeight() {
        return vHeight;
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    @Override
    public String toString() {
        return "TDMediaInfo{filePath='" + filePath + "', video=" + haveVideo + " " + vCodecName + " " + vWidth + "x" + vHeight
                + " rotate=" + vRotateAngle + " duration=" + vDuration + " fps=" + vFrameRate + " bitrate=" + vBitRate
                + " frames=" + vTotalFrames + ", audio=" + haveAudio + " " + aCodecName + " duration=" + aDuration
                + " rate=" + aSampleRate + " channels=" + aChannels + '}';
    }
}
