/*
 * Holds one message entry whose fields are all nullable strings defaulting to null; only content
 * is var, so it can be reassigned after construction.
 */
package com.ixdatia.datasdk.model

data class MsgModel(val type: String? = null,
                    val title: String? = null,
                    val description: String? = null,
                    var content: String? = null,
                    val pic: String? = null,
                    val url: String? = null,
                    val is_admin: String? = null,
                    val ctime: String? = null)
