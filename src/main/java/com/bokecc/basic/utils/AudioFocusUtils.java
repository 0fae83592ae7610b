package com.bokecc.basic.utils;

import android.content.Context;
import android.media.AudioManager;

import com.bokecc.dance.app.GlobalApplication;

/**
 * Music-stream audio focus for the players.
 */
public class AudioFocusUtils {

    private static AudioManager audioManager() {
        return (AudioManager) GlobalApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** True when focus was granted. */
    public static boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager am = audioManager();
        return am != null && am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener) {
        return requestAudioFocus(listener);
    }

    public static void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager am = audioManager();
        if (am != null && listener != null) {
            am.abandonAudioFocus(listener);
        }
    }

    public static void abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
        abandonAudioFocus(listener);
    }
}
