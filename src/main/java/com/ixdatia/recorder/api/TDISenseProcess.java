/*
 * Beauty and image-effect settings, where every setter returns TDISenseProcess so calls chain. It
 * covers beautify with int-keyed float parameters read back as a SparseArray, stickers by path,
 * and makeup per int type from a file path or an asset name. It also covers body beauty with its
 * own model path, and face detection with a model path and a face count.
 */
package com.ixdatia.recorder.api;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public interface TDISenseProcess {

    long getStickerTriggerAction();

    //////////////////////////////////////// 美颜接口 ////////////////////////////////////////
    TDISenseProcess enableBeautify(boolean enableBeautify);

    boolean isShowOriginal();

    TDISenseProcess setShowOriginal(boolean showOriginal);

    TDISenseProcess setBeautyParam(int type, float value);

    /**
     * SparseArray maps int keys to boxed Float values, matching the int type and float value
     * passed to setBeautyParam.
     */
    SparseArray<Float> getBeautyParams();

    ////////////////////////////// 图像内容相关 //////////////////////////////
    TDISenseProcess enableSticker(boolean enable);

    TDISenseProcess setShowSticker(final String path);

    TDISenseProcess enableMakeUp(boolean enable);

    TDISenseProcess setMakeupForType(int type, String filepath);

    TDISenseProcess setStrengthForType(int type, float strength);

    TDISenseProcess removeMakeupByType(int typeParam);

    /**
     * Asset-name variant of setMakeupForType, keyed by the same kind of int type.
     */
    TDISenseProcess setMakeupForTypeFromAssets(int nSenseType, String assetsfileName);

    TDISenseProcess enableBodyBeauty(boolean enable);

    TDISenseProcess setBodyBeautyModelPath(@NonNull String modelPath);

    TDISenseProcess setBodyBeautyParam(int type, float value);

    /**
     * threadNum is passed as a String, not an int.
     */
    TDISenseProcess setFaceDetectModelPath(@NonNull String modelPath, @NonNull String threadNum);

    TDISenseProcess removeAllStickers();

    TDISenseProcess setDetectFaceCount(int maxFaceCount);
}
