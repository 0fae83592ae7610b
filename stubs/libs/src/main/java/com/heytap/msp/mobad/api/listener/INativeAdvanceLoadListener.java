// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.listener;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import java.util.List;

public interface INativeAdvanceLoadListener {
    void onAdSuccess(List<INativeAdvanceData> ads);
    void onAdFailed(int code, String message);
}
