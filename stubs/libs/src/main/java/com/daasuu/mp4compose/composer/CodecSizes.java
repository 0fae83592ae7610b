// Stand-in for the codec size helper of Mp4Composer (MasayukiSuda), which no registry serves.
package com.daasuu.mp4compose.composer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Size;

/** Fits a video size to what the device's encoder for a MIME type supports. */
public final class CodecSizes {
    private CodecSizes() {
    }

    /**
     * The size rounded down to the encoder's alignment and within its supported range (or to a
     * multiple of 16 when no encoder for the type reports its capabilities).
     */
    public static Size supportedSize(String mime, int width, int height) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mime)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (caps == null) {
                    continue;
                }
                int w = clamp(width - width % caps.getWidthAlignment(), caps.getSupportedWidths().getLower(),
                        caps.getSupportedWidths().getUpper());
                int h = clamp(height - height % caps.getHeightAlignment(), caps.getSupportedHeights().getLower(),
                        caps.getSupportedHeights().getUpper());
                return new Size(w, h);
            }
        }
        return new Size(width - width % 16, height - height % 16);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
