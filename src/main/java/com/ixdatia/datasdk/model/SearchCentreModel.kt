/*
 * Describes one search section: module names, a title and its string entries, all nullable.
 */
package com.ixdatia.datasdk.model

data class SearchCentreModel (
        val f_module: String? = null,
        val client_module: String? = null,
        val name: String? = null,
        val list: List<String>? = null
)
