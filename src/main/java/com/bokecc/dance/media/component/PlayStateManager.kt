/*
 * Holds playback state as a shared set of streams, reached through the lazily created instance.
 * Each stream is a BehaviorSubject, so a new subscriber at once gets the latest title or progress.
 * Callers only get read-only views through hide(). After resetProgress, a subscriber must call
 * observeProgress again to see later progress.
 */
package com.bokecc.dance.media.component

import com.bokecc.dance.app.components.BaseComponent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

class PlayStateManager : BaseComponent() {

    private val eventSubject = BehaviorSubject.create<Any>()
    private val loadingSubject = BehaviorSubject.create<Boolean>()

    private val playingSubject = BehaviorSubject.create<Boolean>()
    private val preparedSubject = BehaviorSubject.create<Boolean>()

    private val titleSubject = BehaviorSubject.create<String>()
    private var progressSubject = BehaviorSubject.create<Long>()
    fun publishTitle(next: String) {
        titleSubject.onNext(next)
    }

    fun observeTitle(): Observable<String> {
        return titleSubject.hide()
    }

    // Completes the current progress stream and starts a fresh one
    fun resetProgress() {
        progressSubject.onComplete()
        progressSubject = BehaviorSubject.create()
    }

    fun observeProgress(): Observable<Long> {
        return progressSubject.hide()
    }

    private val completedSubject = BehaviorSubject.create<Boolean>()

    fun observeCompleted(): Observable<Boolean> {
        return completedSubject.hide()
    }

    companion object {
        private val instanceLazy = lazy {
            PlayStateManager()
        }

        /**
         * The first access creates the manager, and every later access returns that same object.
         */
        val instance: PlayStateManager
            get() {
                return instanceLazy.value
            }

    }
}
