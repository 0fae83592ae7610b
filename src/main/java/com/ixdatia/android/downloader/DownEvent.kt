/*
 * Sealed base of the download events, so a `when` over them can be exhaustive.
 */
package com.ixdatia.android.downloader

sealed class DownEvent
