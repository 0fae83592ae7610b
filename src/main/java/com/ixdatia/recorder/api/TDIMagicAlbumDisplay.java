/*
 * On-screen counterpart of TDIMagicAlbum that draws into a GLSurfaceView. It shares most of the
 * same setters but has no output video path or audio fade time. It adds onPause and onResume,
 * audio play, pause, stop and seek with an int position, a current-position query, and pause, play
 * and updateImage for the display itself.
 */
package com.ixdatia.recorder.api;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.entry.TDRectf;

import java.util.ArrayList;

public interface TDIMagicAlbumDisplay {
    void init();

    /**
     * The onPause and onResume pair is separate from the pause and play methods declared further
     * down.
     */
    void onPause();

    void onResume();

    void destroy();

    void execute();

    void setSurfaceView(GLSurfaceView mSurfaceView);

    void setInputImageList(@NonNull ArrayList<String> list);

    void setImgFrameRectList(@NonNull  ArrayList<TDRectf> list);

    void setJsonPath(@NonNull String jsonPath);

    void setListener(MagicAlbumListener listener);

    void setTemplate(@NonNull String name, @NonNull String template);

    void setDefaultFillColor(int r, int g, int b);

    void setAudioPath(@NonNull String audioPath);

    void setAuthorBitmap(@NonNull Bitmap logo);

    void audioPlay();

    void audioPause();

    void audioStop();

    void audioSeekTo(int mSec);

    boolean audioIsPlaying();

    int getCurrAudioPos();

    void pause();

    void play();

    void updateImage();
}
