/*
 * Static factory that builds a new VideoEffectPlayer on every call, with or without a width and
 * height, and returns it as TDIVideoEffectDisplay; nothing is cached.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;

import com.ixdatia.recorder.api.TDIVideoEffectDisplay;
import com.ixdatia.recorder.effect.VideoEffectPlayer;

public class TDVideoEffectDisplayCreator {
    private TDVideoEffectDisplayCreator() {
    }

    public static TDIVideoEffectDisplay getInstance(Context context) {
        return new VideoEffectPlayer(context);
    }

    public static TDIVideoEffectDisplay getInstance(Context context, int width, int height) {
        return new VideoEffectPlayer(context, width, height);
    }
}
