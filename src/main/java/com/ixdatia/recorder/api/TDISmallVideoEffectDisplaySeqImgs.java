package com.ixdatia.recorder.api;

import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;

/**
 * Shows a small-video effect made of image-sequence layers over a video on a GLSurfaceView.
 */
public interface TDISmallVideoEffectDisplaySeqImgs {
    void setLayerNum(int num);

    void init();

    void onResume();

    void onPause();

    void destroy();

    void setRenderer(GLSurfaceView view);

    void play();

    void pause();

    void setEffectType(int type);

    void setInputVideoPath(@NonNull String backVideo, @NonNull String layer1Path, @NonNull String layer2Path, @NonNull String layer3Path);

    void setIsLoopPlayBack(boolean playBack);

    void setListener(SmallVideoEffectDisplayListener l);
}
