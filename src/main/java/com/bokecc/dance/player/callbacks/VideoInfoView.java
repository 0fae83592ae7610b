/*
 * Describes a WebView-backed video info panel. It takes a video, a title and log data. Page load
 * start and finish are reported through WebViewListener, and WebDataListener returns related
 * videos and a time value. release frees it when the screen is done.
 */
package com.bokecc.dance.player.callbacks;

import android.webkit.WebView;

import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.liblog.video.ExposureData;

import java.util.List;

public interface VideoInfoView {
    public interface WebDataListener {
        void onDataLoaded(WebView view, List<TDVideoModel> relates);

        void onTimeChanged(Long time);
    }

    public interface WebViewListener {
        void onPageStarted(WebView view);

        void onPageFinished(WebView view);
    }

    public void setVideo(TDVideoModel video);

    public void setTitle(String title);

    public void setLogInfo(ExposureData logInfo);

    public void setWebDataListener(WebDataListener listener);

    public void setWebViewListener(WebViewListener listener);

    public void release();
}
