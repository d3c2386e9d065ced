/*
 * HTTP request method a download uses, either GET or POST.
 */
package com.jalmelio.downloader.entity;

/**
 * 请求方式
 */
public enum Method {
	GET, POST
}
