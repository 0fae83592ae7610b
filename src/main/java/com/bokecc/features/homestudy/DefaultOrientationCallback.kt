/*
 * No-op default assigned to ProjectionSearchController.onOrientationCallback, which
 * changeOritation invokes.
 */
package com.bokecc.features.homestudy

internal object DefaultOrientationCallback : () -> Unit {
    override fun invoke() = Unit
}
