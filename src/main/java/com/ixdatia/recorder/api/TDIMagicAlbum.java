/*
 * Contract for producing a magic-album video file. Setters supply the image paths, the matching
 * per-image TDRectf frame rectangles, a JSON path, a named template, a fill colour, audio with a
 * float fade time, an author Bitmap and the output video path. init, execute and destroy return
 * void, and events reach a MagicAlbumListener.
 */
package com.ixdatia.recorder.api;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.entry.TDRectf;

import java.util.ArrayList;

public interface TDIMagicAlbum {
    void init();

    void destroy();

    void execute();

    void setInputImageList(@NonNull ArrayList<String> list);

    void setImgFrameRectList(@NonNull  ArrayList<TDRectf> list);

    void setJsonPath(@NonNull String jsonPath);

    void setDstVideoPath(@NonNull String dstVideoPath);

    void setListener(MagicAlbumListener listener);

    void setTemplate(@NonNull String name, @NonNull String template);

    /**
     * The colour is three ints, r, g and b, with no alpha.
     */
    void setDefaultFillColor(int r, int g, int b);

    void setAudioPath(@NonNull String audioPath);

    void setFadeAudioTime(float fadeAudioTime);

    void setAuthorBitmap(@NonNull Bitmap logo);
}
