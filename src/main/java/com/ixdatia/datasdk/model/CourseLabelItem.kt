/*
 * Describes one course label with its videos and a nested latest entry. Most string fields default
 * to empty strings rather than null.
 */
package com.ixdatia.datasdk.model

class CourseLabelItem(
    val id: String? = "",
    val title: String? = "",
    val num: Int = 0,
    val date_id: String? = "",
    val upload: Int = 0,
    val latest: LatestItem? = null,
    val h5_url: String? = "",
    val videos: List<CourseLabelVideoItem>? = null
) {
    /**
     * Nested holder for the latest entry's text and name, both nullable.
     */
    class LatestItem(val text: String? = null,
                     val name: String? = null)
}
