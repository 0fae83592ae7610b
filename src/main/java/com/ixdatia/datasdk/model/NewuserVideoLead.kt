/*
 * Immutable wrapper for one nullable title string, compared by value.
 */
package com.ixdatia.datasdk.model

data class NewuserVideoLead(val title: String?)
