/*
 * Module-internal exception with only a message, declared by DownloadDispatcher.execute.
 */
package com.ixdatia.android.downloader

internal class HttpErrorException(msg: String) : Exception(msg)
