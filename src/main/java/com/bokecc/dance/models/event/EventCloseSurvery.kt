/*
 * Holds one mutable position value, and data class equality compares only that value.
 */
package com.bokecc.dance.models.event

data class EventCloseSurvery(var position: Int)
