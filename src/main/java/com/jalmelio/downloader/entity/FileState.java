/*
 * Download states; the declaration order determines each constant's ordinal value.
 */
package com.jalmelio.downloader.entity;

/**
 * 文件下载状态
 */
public enum FileState {
	STATE_UNKNOW, STATE_PENDING, STATE_DOWNLOADING, STATE_PAUSE, STATE_SUCCESS, STATE_FAIL, STATE_CANCEL
}
