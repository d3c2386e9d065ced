/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.jalmelio.wallpaper.common.display;

import java.security.MessageDigest;

public class Md5Utils {

	public static final String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes uses the platform default charset, so the hash depends on that encoding; a
			// null s throws inside the try and the method returns null.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			// Each byte becomes two hex characters, so a 16-byte MD5 digest gives 32 characters.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to an int, and masking with 0xf after the shift keeps
				// only the high nibble: 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to
				// 0xA, giving 'a', and then the low nibble 0xB gives 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
