package com.jalmelio.filedownload.core;

/**
 * The monitor that the download side's singletons are built under (synchronized (DownloadLock.class)).
 */
public final class DownloadLock {
    private DownloadLock() {
    }
}
