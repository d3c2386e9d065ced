/*
 * Download categories, plain constants carrying no data or behaviour.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载类型
 */
public enum DownType {
	THEME, PLUGIN, AD, AD_BROADCAST, OTHER, PHOTO
}
