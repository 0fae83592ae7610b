// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import java.util.List;

/** A loaded native ad (the stand-in never delivers one). */
public interface NativeUnifiedADData {
    /** Pattern types: 1 two images, 2 video, 3 three images, 4 one image. */
    int getAdPatternType();
    String getTitle();
    String getDesc();
    String getIconUrl();
    String getImgUrl();
    List<String> getImgList();
    boolean isAppAd();
    int getAppStatus();
    int getVideoDuration();
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
            List<View> clickableViews);
    void setNativeAdEventListener(NativeADEventListener listener);
    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);
    void pauseVideo();
    void resumeVideo();
    void resume();
    void destroy();
}
