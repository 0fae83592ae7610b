/*
 * Groups search sections with Recommend banner items; either list may be null.
 */
package com.ixdatia.datasdk.model

class SearchMiddleModel (
        val list: List<SearchCentreModel>? = null,
        val banner: List<Recommend>? = null
)
