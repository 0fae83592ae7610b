/*
 * Holds a study item list with share fields; only list is required, and page_size defaults to 20.
 */
package com.ixdatia.datasdk.model

data class HomeStudyListModel(
    val total_study_num: String?=null,
    val total :String? = null,
    val share_title: String?=null,
    val share_detail: String?=null,
    val share_url: String?=null,
    val share_pic: String?=null,
    val page_size :Int = 20,
    val list: List<HomeStudyItem>,
)
