/*
 * Groups a nullable list of messages with two optional URLs, and its companion exposes three
 * message type tag constants.
 */
package com.ixdatia.datasdk.model

data class MsgLiveModel(val list: List<MsgModel>? = null,
                        val schedule_url: String? = null,
                        val tablive_url: String? = null) {
    companion object {
        const val type_news = "news"
        const val type_image = "image"
        const val type_html = "html"
    }
}
