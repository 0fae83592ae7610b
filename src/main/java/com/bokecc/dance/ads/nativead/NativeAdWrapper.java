/*
 * Holds a native ad's data and the SDK ad object that loaded it, so callers can pass both
 * together.
 */
package com.bokecc.dance.ads.nativead;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;

public class NativeAdWrapper {
    public NativeAdData nativeAdData;
    public NativeAd nativeAd;

    public NativeAdWrapper(NativeAdData nativeAdData, NativeAd nativeAd) {
        this.nativeAdData = nativeAdData;
        this.nativeAd = nativeAd;
    }
}
