/*
 * Holds a user record whose nullable strings default to empty and whose integers default to zero;
 * only live_status is var.
 */
package com.ixdatia.datasdk.model

data class MyDownloadUserBean(
        val uid: String? = "",
        val name: String? = "",
        val avatar: String? = "",
        var live_status: Int = 0,
        val mp3id: Int = 0,
        val title: String? = "",
        val is_fitness:Int = 0
)
