package com.bokecc.basic.download;

/**
 * The name most callers use for a DownloadListener.
 */
public interface DownloadListener2 extends DownloadListener {
}
