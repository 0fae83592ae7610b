/*
 * Wraps a list of GiftModel entries, and the list itself cannot be null.
 */
package com.ixdatia.datasdk.model

data class GiftBagModel (
        val list: List<GiftModel>
)
