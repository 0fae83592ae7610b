/*
 * Base class for per-network ad loaders: each subclass implements requestAd, and loadInBackground
 * wraps that call in a Runnable for the AdRequestDispatcher singleton. Results go back through
 * Callback2 as a loaded ad object with a source string, a no-ad error, or a load error. adType
 * defaults to 201.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;

import com.bokecc.dance.ads.third.AdRequestDispatcher;
import com.ixdatia.datasdk.model.AdDataInfo;

public abstract class AdLoader {
    protected Context context;
    protected int maxCount = 1;
    protected int adType = 201;
    protected Callback2 callback;
    protected String sourceId;
    protected String codeId;

    /**
     * HuaweiFeedLoader reads this flag and drops its results while it is false.
     */
    public boolean callbackEnabled = true;

    public boolean loaded = false;

    public AdLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        this.callback = callback;
        this.context = context;
        this.sourceId = sourceId;
        this.codeId = codeId;
    }

    public final void loadInBackground() {
        AdRequestDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        });
    }

    public abstract void requestAd();

    public interface Callback2 {
        <T> void onAdLoaded(T adWrapper, String source);

        void onNoAd(AdDataInfo.ADError error);

        void onAdError(AdDataInfo.ADError error);
    }
}
