/*
 * Writes the three video playback callbacks of an Oppo native ad to Logcat under the wrapper's
 * tag, without changing any state.
 */
package com.bokecc.dance.ads.view

import android.util.Log
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener

internal class OppoMediaListener : INativeAdvanceMediaListener{
    override fun onVideoPlayStart() {
        Log.d(
            AdImageWrapper.TAG,
            "onVideoPlayStart"
        )
    }

    override fun onVideoPlayComplete() {
        Log.d(
            AdImageWrapper.TAG,
            "onVideoPlayComplete"
        )
    }

    override fun onVideoPlayError(code: Int, msg: String?) {
        // The code and message are logged exactly as received.
        Log.d(
            AdImageWrapper.TAG,
            "onVideoPlayError :code = $code,msg = $msg"
        )
    }
}
