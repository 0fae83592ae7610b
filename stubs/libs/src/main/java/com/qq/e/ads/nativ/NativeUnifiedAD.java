// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

/** Loads native ads; none is found and the listener hears onNoAD. */
public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {}

    public void setVideoADContainerRender(int render) {}

    public void loadData(int count) {
        NoAd.post(new Runnable() {
            @Override public void run() { listener.onNoAD(new AdError()); }
        });
    }
}
