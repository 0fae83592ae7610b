// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();
    void onShow();
    void onError(int code, String message);
}
