/*
 * Contract for rendering a dance-titles video to a file. It takes a template of mask, surface and
 * background strings, input bitmaps, separate lists of TDPoint3f centres, TDTimeRange spans and
 * animation types, an encoder config, a frame count and an effect type. init, execute and destroy
 * drive it, and events reach a ShowDanceTitlesListener.
 */
package com.ixdatia.recorder.api;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;
import com.ixdatia.recorder.entry.TDVideoConfig;

import java.util.ArrayList;

public interface TDIShowDanceTitles {
    void init();

    void destroy();

    void execute();

    void setDstVideoPath(@NonNull String dstFilePath);

    void setVideoEncoderConfig(@NonNull TDVideoConfig encoderConfig);

    void setTemplate(@NonNull String mask, String surface, @NonNull String bg);

    void setInputBitmapList(@NonNull ArrayList<Bitmap> list);

    void setImageCenterList(@NonNull ArrayList<TDPoint3f> list);

    void setTimeRangeList(@NonNull ArrayList<TDTimeRange> list);

    void setAnimationTypeList(@NonNull ArrayList<Integer> list);

    void setListener(ShowDanceTitlesListener listener);

    /**
     * The frame count can be read back with getTotalFrameCount.
     */
    void setTotalFrameCount(int totalFrameCount);

    void setEffectType(int effectType);

    int getTotalFrameCount();
}
