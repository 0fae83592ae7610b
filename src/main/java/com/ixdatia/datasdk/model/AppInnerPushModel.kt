/*
 * Describes a push message shown inside the app: the delay before it appears, how long it stays on
 * screen, and its content. The defaults are 30 and 10 seconds.
 */
package com.ixdatia.datasdk.model

/**
 * app内的推送消息
 */
data class AppInnerPushModel(
        /**
         * 推迟几秒展示
         */
        val defer_sec: Long = 30,
        /**
         * 展示多少秒
         */
        val display_sec: Long = 10,
        /**
         * 推送内容
         */
        val push: PushBean? = null

) {
    /**
     * The content of one push. Only avatar and link may be null; the other texts default to empty.
     */
    data class PushBean(
            val zbpush_id: String = "",
            val job_id: String = "",
            val name: String = "",
            val avatar: String? = "",
            val content: String = "",
            val link: String? = ""
    )
}
