/*
 * Checks that an audio file can be read, then either splits it in two at the given duration or
 * extracts it whole, returning the command's status or -1.
 */
package com.bokecc.basic.utils;

import com.ixdatia.recorder.entry.TDMediaInfo;

public class MediaTrimHelper {
    /**
     * 音频处理
     *
     * @return -1 => 无法读取音频
     */
    public static int processAudio(AudioCutCommand command, String voicePath, String voiceOutPath0, String voiceOutPath1, String voiceDuration) {
        int status = 0;
        TDMediaInfo mediaInfo = new TDMediaInfo(voicePath);
        // -1 is returned when the file can't be prepared or has no audio codec.
        if (!mediaInfo.prepare() || mediaInfo.aCodecName == null) {
            status = -1;
        } else {//剪切成两段
            // A non-numeric duration string throws NumberFormatException out of this method.
            Float voiceDurationInt = Float.valueOf(voiceDuration);
            // Splitting needs the audio to be at least as long as the split point; shorter audio
            // is only extracted to the first output path.
            if (mediaInfo.aDuration >= voiceDurationInt) {
                status = command.splitAudio(voicePath, voiceOutPath0,
                        voiceOutPath1, voiceDuration);
            } else {
                status = command.extractAudio(voicePath, voiceOutPath0);
            }

        }

        return status;
    }
}
