/*
 * Describes a video player view. The host supplies the video, its list index, log data and play
 * URL, then drives playback with start, pause and stop. It also toggles muting, the loading state,
 * the cover and the controls. Teaching details come back through TeachInfoListener, and getView
 * exposes the View to place in a layout.
 */
package com.bokecc.dance.player.callbacks;

import android.view.View;

import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.liblog.video.ExposureData;

public interface PlayerView {
    public interface TeachInfoListener {
        void onTeachInfo(TeachInfoModel teachInfoModel);
    }

    public void setVideo(TDVideoModel video);

    public void setIndex(int index);

    public void setLogInfo(ExposureData logInfo);

    public View getView();

    public void setPlayUrl(PlayUrl url);

    public void setTeachInfoListener(TeachInfoListener teachInfoListener);

    public void setMuted(boolean muted);

    public void start();

    public void pause();

    public void stop();

    public void setControlsVisible(boolean visible);

    public void setLoading(boolean loading, boolean showControls);

    public void showCover();
    public void hideCover();

    public void showControls();
    public void hideControls();
}
