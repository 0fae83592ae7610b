/*
 * No-op default for ProjectionSearchController.onControlPanelCallback, so invoking it needs no
 * null check.
 */
package com.bokecc.features.homestudy

internal object DefaultControlPanelCallback : () -> Unit {
    override fun invoke() = Unit
}
