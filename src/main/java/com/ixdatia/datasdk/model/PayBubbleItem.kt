/*
 * Plain entry whose avatar and username default empty and content null.
 */
package com.ixdatia.datasdk.model

class PayBubbleItem(val id: Int = 0, val avatar: String? = "", val username: String? = "", val content: String? = null)
