/*
 * How a download is shown in the notification area.
 */
package com.jalmelio.downloader.entity;

/**
 * 通知栏类型：无、进度条、一闪而过的提示
 */
public enum NotificationType {
	NO, PROGRESS, TICKER
}
