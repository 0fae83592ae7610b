/*
 * Ignores the value it receives; it is the controller's callback until setCallback replaces it.
 */
package com.bokecc.live.controller

internal object NoOpIntCallback : (Int) -> Unit {
    override fun invoke(i: Int) {
    }
}
