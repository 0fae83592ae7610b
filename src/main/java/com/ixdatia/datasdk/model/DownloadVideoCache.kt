/*
 * Data class holding one required Int field, is_del, without a default.
 */
package com.ixdatia.datasdk.model

data class DownloadVideoCache(val is_del: Int) {}
