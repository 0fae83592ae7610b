/*
 * Data class wrapping one required notice title string.
 */
package com.ixdatia.datasdk.model

data class DownloadNotice(val title: String) {
}
