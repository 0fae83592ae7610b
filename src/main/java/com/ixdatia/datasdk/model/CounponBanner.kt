/*
 * Pairs a banner picture with a url; both are nullable and default to null.
 */
package com.ixdatia.datasdk.model

data class CounponBanner(
    val pic:String? = null,
    val url:String? = null
)
