package com.jalmelio.filedownload.entity;

/**
 * One step of a download: its flag (STARTED while it runs, then COMPLETED or FAILED, the last
 * event) and its status.
 */
public class DownloadEvent {

    public static final int STARTED = 9992;
    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;

    private final int flag;
    private final DownloadStatus status;

    public DownloadEvent(int flag, DownloadStatus status) {
        this.flag = flag;
        this.status = status;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getStatus() {
        return status;
    }
}
