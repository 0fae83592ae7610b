/*
 * RxJava predicate that keeps login events and rejects other AccountEvent kinds; non-AccountEvent
 * items make the cast throw.
 */
package com.bokecc.live

import com.bokecc.dance.app.components.AccountEvent

import io.reactivex.functions.Predicate

internal object LoginEventPredicate : Predicate<Any> {
    override fun test(t: Any): Boolean = isComponentType(t as AccountEvent)

    fun isComponentType(event: AccountEvent): Boolean = event is AccountEvent.LoginEvent
}
