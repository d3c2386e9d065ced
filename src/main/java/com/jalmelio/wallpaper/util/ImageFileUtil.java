/*
 * Byte and bitmap helpers: a stream is buffered whole into memory and then decoded with a sample
 * size chosen from its bounds, and a text helper strips punctuation. The instance methods read the
 * File given to setFile, so setFile must be called before getFileName or readFileBytes.
 */
package com.jalmelio.wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageFileUtil {
	
	private File file;
	private String path;

	/**
	 * Returns null when the stream cannot be read or decoding throws; the same bytes are decoded
	 * several times, bounds-only until the last pass.
	 */
	public static Bitmap decodeSampledBitmap(InputStream stream, int requestSize) {
		Bitmap bitmap = null;
		byte[] byteArray = readStreamBytes(stream);
		if (null != byteArray) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inSampleSize = 1;
				BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
				// The sample size rises by one per pass while the shorter side reported by the
				// bounds pass is still above requestSize; the final pass then decodes pixels with
				// that size.
				int inSampleSize = 1;
				// re-measure with a growing sample size until the shorter side fits
				while ((options.outWidth < options.outHeight ? options.outWidth : options.outHeight) > requestSize) {
					options.inSampleSize = ++inSampleSize;
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
				}
				options.inSampleSize = inSampleSize;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length, options);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads to the end of the stream in 1 KB chunks without closing it, so the caller keeps
	 * ownership; an I/O error or running out of memory gives null instead of a partial array.
	 */
	public static byte[] readStreamBytes(InputStream stream) {
		byte[] byteArray = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int length;
			while ((length = stream.read(bytes, 0, bytes.length)) != -1) {
				byteArrayOutputStream.write(bytes, 0, length);
			}
			byteArray = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			byteArray = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			byteArray = null;
		}
		
		return byteArray;
	}
	
	public static String stripPunctuation(String outString) {  
        // One character class of ASCII and full-width punctuation; each match is removed, so "a,b！
        // " becomes "ab" after the trim.
        String regEx = "[`~!@#$%^&*()+=|{}':;'.？,\\-\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        if (outString == null) {
            return "";
        }
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(outString);
        return m.replaceAll("").trim();  
    } 

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getFileName() {
		return file.getName();
	}
	
	/**
	 * Returns null if the file is missing or a read fails; the stream is closed in finally either
	 * way.
	 */
	public byte[] readFileBytes() {
		byte[] byteArray = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int length;
			while ((length = fileInputStream.read(bytes, 0, bytes.length)) != -1) {
				byteArrayOutputStream.write(bytes, 0, length);
			}
			byteArray = byteArrayOutputStream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}
}
