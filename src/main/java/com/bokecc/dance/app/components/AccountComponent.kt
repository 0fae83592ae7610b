/*
 * Holds a single shared stream of account events. `postEvent` pushes into a `PublishSubject`, and
 * the getters expose it read-only. Subscribers see only events posted after they subscribe.
 */
package com.bokecc.dance.app.components

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class AccountComponent : BaseComponent() {

    private val events = PublishSubject.create<AccountEvent>()

    fun postEvent(event: AccountEvent) {
        events.onNext(event)
    }

    fun getEvents(): Observable<AccountEvent> {
        return events.hide()
    }

    fun getLoginEvents(): Observable<AccountEvent> {
        return getEvents().filter { it is AccountEvent.LoginEvent }
    }

    companion object {

        private val sInst by lazy { AccountComponent() }

        fun getInstance() = sInst

    }

}
