/*
 * No-op default for ProjectionSearchController.onRemovedCallback, invoked after the fragment is
 * removed.
 */
package com.bokecc.features.homestudy

internal object DefaultRemovedCallback : () -> Unit {
    override fun invoke() = Unit
}
