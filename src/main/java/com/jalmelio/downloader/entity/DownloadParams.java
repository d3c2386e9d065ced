/*
 * Pairs a FileEntity with its callback. Neither equals nor hashCode is overridden, so queues
 * compare instances by identity. getEntity and getFileEntity both return the same field.
 */
package com.jalmelio.downloader.entity;

import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.FileEntity;

/**
 * 一个下载任务：文件信息和它的回调（队列按对象本身比较）
 */
public class DownloadParams {

	private FileEntity entity;
	private DownloadCallback callback;

	public FileEntity getFileEntity() {
		return entity;
	}

	public FileEntity getEntity() {
		return entity;
	}

	public void setFileEntity(FileEntity entity) {
		this.entity = entity;
	}

	public DownloadCallback getCallback() {
		return callback;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}
}
