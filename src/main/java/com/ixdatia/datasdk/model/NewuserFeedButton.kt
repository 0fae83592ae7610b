/*
 * Immutable holder pairing a nullable pic string with an integer num.
 */
package com.ixdatia.datasdk.model

data class NewuserFeedButton(val pic: String?, val num: Int)
