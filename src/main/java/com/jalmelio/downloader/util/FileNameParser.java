/*
 * Converts between file extensions and MIME types through Android's MimeTypeMap; a value it does
 * not know gives null.
 */
package com.jalmelio.downloader.util;

import android.webkit.MimeTypeMap;

/**
 * 文件后缀名和 MIME 类型互查
 */
public class FileNameParser {

	public static String getMimeType(String extension) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	/**
	 * 由响应的 Content-Type（可带参数）得到后缀名
	 */
	public static String getExtension(String contentType) {
		// Drops any parameters, for example "image/png; charset=x" becomes "image/png", which
		// gives "png". contentType must not be null.
		int end = contentType.indexOf(';');
		String mimeType = (end < 0 ? contentType : contentType.substring(0, end)).trim();
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
	}
}
