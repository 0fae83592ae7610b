package com.ixdatia.recorder.api;

import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;

/**
 * Shows a small-video effect (videos through a mask over a background) on a GLSurfaceView.
 */
public interface TDISmallVideoEffectDisplay {
    void setLayerNum(int layerNum);

    void init();

    void onResume();

    void onPause();

    void destroy();

    void changeFilterSource(String frontMp4Path, String bgPngPath, String stickerZipPath, int layerNum, int effectType);

    void setRenderer(GLSurfaceView glSurfaceView);

    boolean getPauseStatus();

    void play();

    void pause();

    void setVolume(float leftVolume, float rightVolume);

    void seekTo(int msec);

    void setEffectType(int effectType);

    void setInputVideoPath(@NonNull String bottomViewPath, @NonNull String topViewPath, @NonNull String topViewPathEx, @NonNull String backgroundPath);

    void setIsLoopPlayBack(boolean isLoopPlayBack);

    void setListener(SmallVideoEffectDisplayListener listener);
}
