/*
 * Adds icon, id and value fields to SearchKey; setting search_title also writes the inherited
 * keyword.
 */
package com.ixdatia.datasdk.model

class SearchResWord : SearchKey() {
    val icon_title: String? = null
    val id: String? = null
    var search_title: String? = null
        set(search_title) {
            field = search_title
            keyword = search_title
        }
    val value: String? = null
}
