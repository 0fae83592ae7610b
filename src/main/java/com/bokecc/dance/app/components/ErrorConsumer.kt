/*
 * Turns a failed download or load into an Error state on the group's subject, which makes the next
 * observeLib call retry the download.
 */
package com.bokecc.dance.app.components

import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val subject: io.reactivex.subjects.BehaviorSubject<DynamicLibsComponent.LibState>, private val index: Int) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        publishError(e)
    }

    fun publishError(e: Throwable) {
        subject.onNext(DynamicLibsComponent.LibState.Error(index, e))
    }
}
