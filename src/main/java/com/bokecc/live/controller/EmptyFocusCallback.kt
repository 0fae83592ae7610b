/*
 * Focus callback whose four handlers do nothing, so focus start, progress, success and failure
 * events, error codes included, are dropped.
 */
package com.bokecc.live.controller

import android.hardware.Camera
import com.ixdatia.recorder.api.TDIRecordFocusCallback

class EmptyFocusCallback : TDIRecordFocusCallback {
    override fun onFocusStart(camera: Camera?, x: Float, y: Float) {
    }

    override fun onFocusing(camera: Camera?, x: Float, y: Float) {
    }

    override fun onFocusSucceeded(camera: Camera?, x: Float, y: Float) {
    }

    override fun onFocusFailed(camera: Camera?, x: Float, y: Float, error_code: String?) {
    }
}
