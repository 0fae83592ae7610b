package com.bokecc.live.controller

/**
 * Both fields start at zero; callers own bounding and resetting them.
 */
class PushRetryState {
    var retryCount: Int = 0
    var delayMs: Int = 0

    // The pushed video size, set by the controller once the camera is configured.
    var width: Int = 0
    var height: Int = 0
}
