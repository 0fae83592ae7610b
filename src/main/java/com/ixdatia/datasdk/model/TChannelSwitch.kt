/*
 * Holds one required Int named is_on, compared by value as a data class.
 */
package com.ixdatia.datasdk.model

data class TChannelSwitch(
        val is_on: Int
)
