/*
 * Wraps one immutable Long dateTime, and data class equality compares only that value.
 */
package com.bokecc.dance.models.rxbusevent

data class SelectTimePickerE(
    val dateTime:Long
)
