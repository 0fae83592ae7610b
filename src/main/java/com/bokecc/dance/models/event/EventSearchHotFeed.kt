/*
 * Pairs a nullable word with an integer position; data class equality compares both values.
 */
package com.bokecc.dance.models.event

data class EventSearchHotFeed(var word: String?, var position: Int)
