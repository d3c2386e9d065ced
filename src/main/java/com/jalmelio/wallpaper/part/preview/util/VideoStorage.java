/*
 * Holds shared storage values for local videos: a wallpaper directory under external storage and
 * the file filter VideoFileUtils passes to listFiles when scanning videoDir.
 */
package com.jalmelio.wallpaper.part.preview.util;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/**
 * 本地视频存储管理
 */
public class VideoStorage {

    /**
     * Read once when the class loads and ends in a slash, so file names are appended directly.
     */
    public static final String wallpaperDir = Environment.getExternalStorageDirectory().toString()+"/jalmelio/wallpaper/";

    /**
     * Accepts non-empty names without "._", ".tmp" or ".crdownload" anywhere, so "a.tmp.mxv" is
     * rejected too.
     */
    public static final FileFilter videoFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String filename = file.getName();
            return filename != null && !filename.equals("") && !filename.contains("._") && !filename.contains(".tmp")
                    && !filename.contains(".crdownload");
        }
    };
}
