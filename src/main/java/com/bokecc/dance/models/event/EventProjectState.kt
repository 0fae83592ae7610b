package com.bokecc.dance.models.event

/**
 * Project state change
 */
class EventProjectState(var projectState: Int)
