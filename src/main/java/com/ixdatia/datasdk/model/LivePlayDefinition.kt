/*
 * Maps JSON keys like "360p", which are not valid Kotlin identifiers, onto named properties.
 */
package com.ixdatia.datasdk.model

import com.google.gson.annotations.SerializedName

/**
 * origin has no default, so code that builds this must supply it.
 */
class LivePlayDefinition(@SerializedName("origin") var origin: String,
                         @SerializedName("360p") var p360: String? = null,
                         @SerializedName("540p") val p540: String? = null,
                         @SerializedName("720p") val p720: String? = null)
