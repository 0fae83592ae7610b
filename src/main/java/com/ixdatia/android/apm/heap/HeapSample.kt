/*
 * Holds sampling ratio, maximum count and limit; isEnabled is always true.
 */
package com.ixdatia.android.apm.heap

class HeapSample(val ratio: Float, val maxCount: Int, val limit: Int) {
    val isEnabled: Boolean
        get() = true
}
