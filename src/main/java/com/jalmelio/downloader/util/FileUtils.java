/*
 * Deletes a file by first renaming it to its own path followed by the current time in
 * milliseconds, then deleting that renamed path.
 */
package com.jalmelio.downloader.util;

import java.io.File;

/**
 * 文件相关工具类
 */
public class FileUtils {

	/**
	 * 删除文件的方法，先重命名再删除
	 * 
	 * @param file 要删除的文件实例
	 * @return 是否删除，true:成功执行|false:删除文件失败
	 */
	public static boolean deleteFile(File file) {
		boolean b = false;
		if (file != null) {
			File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(tmp);
			// If the rename fails, the renamed path does not exist, so the result is false.
			b = tmp.delete();
		}
		return b;
	}
}
