package com.ixdatia.recorder.api;

import androidx.annotation.NonNull;

/**
 * Renders a small-video effect made of image sequences over a video into a file.
 */
public interface TDISmallVideoEffectSeqImgType {
    void init();

    void setEffectType(int effectType);

    void setInputSequenceImgPath(@NonNull String backgroundPath, @NonNull String layer1Path, @NonNull String layer2Path);

    void setSequenceImgLayerNum(int layerNum);

    void setInputVideoPath(@NonNull String inputPath);

    void setOutputVideoPath(@NonNull String dstPath);

    void setIsLoopPlayBack(boolean isLoopPlayBack);

    void execute();

    void destroy();

    void setListener(SmallVideoEffectListener listener);
}
