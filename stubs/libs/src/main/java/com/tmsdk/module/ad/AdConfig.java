// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk.module.ad;

import android.os.Bundle;

/** One ad request: the position type and its parameters (keys are AD_KEY names). */
public class AdConfig {
    public enum AD_KEY { AD_NUM, AD_CHANNEL_NO }

    private final int positionId;
    private final Bundle params;

    public AdConfig(int positionId, Bundle params) {
        this.positionId = positionId;
        this.params = params;
    }

    public int getPositionId() { return positionId; }
    public Bundle getParams() { return params; }
}
