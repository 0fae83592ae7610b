package com.ixdatia.android.downloader

/**
 * Thrown inside a download when its task was stopped; the task then ends in state 4.
 */
class StopException : Exception()
