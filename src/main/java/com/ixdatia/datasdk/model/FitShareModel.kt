/*
 * Holds share counts and text, where counts default to 0 and strings and title_group to null.
 */
package com.ixdatia.datasdk.model

class FitShareModel {
    var total_user: Int = 0
    var total_day: Int = 0
    var share_url: String? = null
    var title: String? = null
    var sub_title: String? = null
    var title_group: List<String>? = null
}
