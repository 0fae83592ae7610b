package com.ixdatia.recorder.api;

import androidx.annotation.NonNull;

/**
 * Renders a small-video effect (front video through a mask over a background) into a file.
 */
public interface TDISmallVideoEffect {
    void init();

    void setEffectType(int effectType);

    void setInputVideoPath(@NonNull String frontPath, @NonNull String maskPath, @NonNull String backPath);

    void setOutputVideoPath(@NonNull String outputPath);

    void setIsLoopPlayBack(boolean isLoopPlayBack);

    void execute();

    void destroy();

    void setListener(SmallVideoEffectListener listener);
}
