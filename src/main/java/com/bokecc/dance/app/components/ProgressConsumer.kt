/*
 * Wraps each percent value from a download into a Progress state for its group and pushes it to
 * that group's subject.
 */
package com.bokecc.dance.app.components

import io.reactivex.functions.Consumer

internal class ProgressConsumer(private val subject: io.reactivex.subjects.BehaviorSubject<DynamicLibsComponent.LibState>, private val index: Int) : Consumer<Int> {
    override fun accept(integer: Int) {
        publishProgress(integer)
    }

    fun publishProgress(integer: Int) {
        subject.onNext(DynamicLibsComponent.LibState.Progress(index, integer))
    }
}
