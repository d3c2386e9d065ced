package com.jalmelio.filedownload.entity;

/**
 * How far a download has come: bytes received and the total, -1 while the server has not told it.
 */
public class DownloadStatus {

    public final long downloadSize;
    public final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /**
     * 0 to 100; 0 while the total is unknown.
     */
    public double getPercent() {
        return totalSize > 0 ? downloadSize * 100.0 / totalSize : 0;
    }
}
