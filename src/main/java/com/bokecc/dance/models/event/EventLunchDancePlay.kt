/*
 * Holds one mutable mDelayFinish flag; as a plain class, equality is by identity.
 */
package com.bokecc.dance.models.event

class EventLunchDancePlay(var mDelayFinish: Boolean)
