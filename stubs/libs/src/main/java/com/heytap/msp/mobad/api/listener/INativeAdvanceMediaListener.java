// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceMediaListener {
    void onVideoPlayStart();
    void onVideoPlayComplete();
    void onVideoPlayError(int code, String message);
}
