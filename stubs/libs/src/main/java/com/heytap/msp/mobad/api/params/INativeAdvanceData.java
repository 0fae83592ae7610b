// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import java.util.List;

/** A loaded native ad (the stand-in never delivers one). */
public interface INativeAdvanceData {
    String getTitle();
    String getDesc();
    String getClickBnText();
    /** 13 is a video ad. */
    int getCreativeType();
    List<INativeAdFile> getImgFiles();
    List<INativeAdFile> getIconFiles();
    boolean isAdValid();
    void setInteractListener(INativeAdvanceInteractListener listener);
    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews);
    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);
}
