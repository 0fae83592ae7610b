/*
 * No-op default for ProjectionSearchController.onShownCallback, invoked after the search fragment
 * shows.
 */
package com.bokecc.features.homestudy

internal object DefaultShownCallback : () -> Unit {
    override fun invoke() = Unit
}
