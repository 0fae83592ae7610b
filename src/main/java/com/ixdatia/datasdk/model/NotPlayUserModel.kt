/*
 * Mutable holder of two non-null integers with no default values.
 */
package com.ixdatia.datasdk.model

data class NotPlayUserModel(
        var is_user: Int,
        var is_user_all: Int
)
