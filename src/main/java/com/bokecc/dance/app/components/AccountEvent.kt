/*
 * Closed set of events that `AccountComponent` carries on its stream.
 */
package com.bokecc.dance.app.components

sealed class AccountEvent {

    class LoginEvent : AccountEvent()

    class LogoutEvent : AccountEvent()

}
