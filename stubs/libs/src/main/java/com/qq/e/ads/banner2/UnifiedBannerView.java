// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

/** A banner; loading finds no ad, so it stays empty and the listener hears onNoAD. */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(new Runnable() {
            @Override public void run() { listener.onNoAD(new AdError()); }
        });
    }

    public void destroy() { removeAllViews(); }
}
