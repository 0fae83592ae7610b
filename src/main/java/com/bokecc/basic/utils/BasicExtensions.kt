package com.bokecc.basic.utils

import android.view.View
import io.reactivex.disposables.Disposable

/** Disposes when not null and not yet disposed. */
fun safeDispose(disposable: Disposable?) {
    AutoDisposeUtils.dispose(disposable)
}

fun Disposable?.ktDispose() {
    AutoDisposeUtils.dispose(this)
}

/** Turns the view off for the given milliseconds (against double taps). */
fun View.disableForDelay(delayMillis: Long) {
    isEnabled = false
    postDelayed({ isEnabled = true }, delayMillis)
}

/** Makes the view unclickable for the given milliseconds (against double taps). */
fun View.delaySelfClickable(delayMillis: Long) {
    isClickable = false
    postDelayed({ isClickable = true }, delayMillis)
}
