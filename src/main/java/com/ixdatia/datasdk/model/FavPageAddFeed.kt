/*
 * Wraps a single optional fav_num value, kept as a nullable string.
 */
package com.ixdatia.datasdk.model

data class FavPageAddFeed(
        val fav_num: String?
)
