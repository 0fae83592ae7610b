/*
 * Sealed root type that download item data classes, such as DownloadMusicData, extend.
 */
package com.bokecc.features.download.data

sealed class DownloadData
