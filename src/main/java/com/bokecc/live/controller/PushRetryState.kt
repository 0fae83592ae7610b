package com.bokecc.live.controller

/**
 * Both fields start at zero; callers own bounding and resetting them.
 */
class PushRetryState {
    var retryCount: Int = 0
    var delayMs: Int = 0
}
