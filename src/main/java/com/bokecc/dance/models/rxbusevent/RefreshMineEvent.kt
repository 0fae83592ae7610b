/*
 * An empty plain class with no state, so equality falls back to identity.
 */
package com.bokecc.dance.models.rxbusevent

class RefreshMineEvent
