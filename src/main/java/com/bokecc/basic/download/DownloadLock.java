package com.bokecc.basic.download;

/**
 * Class-literal lock shared by the download database and manager singletons.
 */
final class DownloadLock {
    private DownloadLock() {
    }
}
