/*
 * No-op default for ProjectionSearchController.onPositionCallback; the reported position is
 * ignored.
 */
package com.bokecc.features.homestudy

internal object DefaultPositionCallback : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
