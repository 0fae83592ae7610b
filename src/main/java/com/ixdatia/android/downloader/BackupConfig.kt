/*
 * Pairs an on/off flag with a path for a backup setting.
 */
package com.ixdatia.android.downloader

data class BackupConfig(val enable: Boolean, val path: String)
