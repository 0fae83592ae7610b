package com.ixdatia.recorder.api;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.struct.TDShowDanceTitlesData;

/**
 * Renders dance titles into a video file offscreen: set the paths, data and listener, init(),
 * then execute().
 */
public interface TDIShowDanceTitlesProc {
    TDIShowDanceTitlesProc init();

    void execute();

    void destroy();

    TDIShowDanceTitlesProc setShowDanceTitlesData(TDShowDanceTitlesData titleData);

    TDIShowDanceTitlesProc setSrcVideoPath(@NonNull String path);

    TDIShowDanceTitlesProc setDstVideoPath(@NonNull String path);

    TDIShowDanceTitlesProc setListener(ShowDanceTitlesProcListener listener);
}
