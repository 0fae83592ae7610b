/*
 * Passes only non-empty message lists, so the one-second buffer skips windows in which no message
 * arrived.
 */
package com.bokecc.live.controller

import com.bokecc.live.model.message.LiveReceiveMessage

import io.reactivex.functions.Predicate

internal object NonEmptyListFilter : Predicate<List<LiveReceiveMessage>> {
    override fun test(t: List<LiveReceiveMessage>): Boolean {
        return !t.isEmpty()
    }
}
