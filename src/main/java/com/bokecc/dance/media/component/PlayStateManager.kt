package com.bokecc.dance.media.component

import com.bokecc.dance.app.components.BaseComponent
import io.reactivex.i.a_2
import io.reactivex.o

class PlayStateManager : BaseComponent() {

    private val eventSubject = a_2.a<Any>()
    private val loadingSubject = a_2.a<Boolean>()

    private val playingSubject = a_2.a<Boolean>()
    private val preparedSubject = a_2.a<Boolean>()

    private val titleSubject = a_2.a<String>()
    /**
     * This is a var, unlike the other streams, because resetProgress replaces it. Subscribers
     * taken before a reset stay on the old, completed stream and must call observeProgress again.
     */
    private var progressSubject = a_2.a<Long>()
    fun publishTitle(next: String) {
        titleSubject.onNext(next)
    }

    fun observeTitle(): o<String> {
        return titleSubject.hide()
    }

    // Completes the current progress stream and starts a fresh one
    fun resetProgress() {
        progressSubject.onComplete()
        progressSubject = a_2.a()
    }

    fun observeProgress(): o<Long> {
        return progressSubject.hide()
    }

    private val completedSubject = a_2.a<Boolean>()

    fun observeCompleted(): o<Boolean> {
        return completedSubject.hide()
    }

    companion object {
        private val instanceLazy = lazy {
            PlayStateManager()
        }

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        val instance: PlayStateManager
            get() {
                return instanceLazy.value
            }

    }
}
