// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

/** A loaded native ad (the stand-in never delivers one). */
public interface TTNativeAd {
    String getTitle();
    String getDescription();
    TTImage getIcon();
    List<TTImage> getImageList();
    int getImageMode();
    int getInteractionType();
    View getAdView();
    void setActivityForDownloadApp(Activity activity);
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
        void onAdCreativeClick(View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }
}
