// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

/** The splash ad view; loading finds no ad and the listener hears onAdFailedToLoad. */
public class PPSSplashView extends FrameLayout {
    private AdListener adListener;

    public PPSSplashView(Context context) { super(context); }
    public PPSSplashView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdSlotParam(AdSlotParam param) {}
    public void setLogo(View logo) {}
    public void setLogoResId(int resId) {}
    public void setMediaNameResId(int resId) {}
    public void setAdListener(AdListener listener) { adListener = listener; }
    public void setAdActionListener(AdActionListener listener) {}

    public void loadAd() {
        final AdListener l = adListener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { l.onAdFailedToLoad(204); }
        });
    }
}
