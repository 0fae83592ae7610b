package com.ixdatia.recorder.api;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;

import java.util.ArrayList;

/**
 * Draws dance titles (template videos with the user's pictures) over a playing video. The setters
 * return the display so they can be chained.
 */
public interface TDIShowDanceTitlesDisplay {
    TDIShowDanceTitlesDisplay setTemplate(@NonNull String backgroundVideoPath, @NonNull String middleVideoPath, @NonNull String imagePath);

    TDIShowDanceTitlesDisplay setInputBitmapList(@NonNull ArrayList<String> paths);

    TDIShowDanceTitlesDisplay setTimeRangeList(@NonNull ArrayList<TDTimeRange> list);

    TDIShowDanceTitlesDisplay setImageCenterList(@NonNull ArrayList<TDPoint3f> list);

    TDIShowDanceTitlesDisplay setAnimationTypeList(@NonNull ArrayList<Integer> list);

    TDIShowDanceTitlesDisplay setEffectType(int effectType);

    TDIShowDanceTitlesDisplay setListener(ShowDanceTitlesDisplayListener listener);
}
