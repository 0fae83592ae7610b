package com.ixdatia.recorder.api;

import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;

/**
 * Plays a video on a GLSurfaceView through a chain of filters, with optional dance titles on top.
 * The setters return the display so they can be chained before init().
 */
public interface TDIVideoEffectDisplay {
    /** The player that decodes the video. */
    enum PlayerType {
        PLAYER_TYPE_MEDIAPLAYER,
        PLAYER_TYPE_IJKPLAYER
    }

    TDIVideoEffectDisplay init();

    void onResume();

    void onPause();

    void destroy();

    void updateShowDanceTitles();

    void destroyShowDanceTitles();

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(long ms);

    void setVolume(float leftVolume, float rightVolume);

    void setShowDanceTitlesData(TDShowDanceTitlesData data);

    long getDuration();

    long getCurrentPosition();

    TDIVideoEffectDisplay setWHRatio(int w, int h);

    TDIVideoEffectDisplay setGlSurfaceView(GLSurfaceView surfaceView);

    TDIVideoEffectDisplay setInputVideoPath(@NonNull String filePath);

    TDIVideoEffectDisplay setIsLoopPlayBack(boolean isLoop);

    TDIVideoEffectDisplay setListener(VideoEffectDisplayListener l);

    TDIVideoEffectDisplay setPlayerType(PlayerType type);

    TDIVideoEffectDisplay setLogEnabled(boolean enable);

    TDIVideoEffectDisplay setLogPath(String path);

    TDIVideoEffectDisplay setLogReport(int enable);

    TDIVideoEffectDisplay setLogLevel(int level);

    void setFilter(BaseFilter baseFilter);

    void addFilter(BaseFilter baseFilter);

    void addFilter(int index, BaseFilter baseFilter);

    void delFilter(int index);

    int getFilterSize();

    BaseFilter getFilter(int index);

    void delAllFilter();
}
