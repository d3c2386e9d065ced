/*
 * Builds fixed folder paths under one app root on external storage, computed once when the class
 * loads.
 */
package com.jalmelio.downloader;

import android.os.Environment;

public class StoragePaths {
    /**
     * Every path ends in "/", so a file name can be appended directly.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory()+"/jalmelio/";
    public static final String downloadCommonDir = rootDir + "download/common/file/";
    public static final String downloadApkDir = rootDir + "download/juhe/apk/file/";
    public static final String themesDir = rootDir + "themes/";
    public static final String pluginDownloadDir = rootDir + "download/plugin/file/";
    public static final String logDir = rootDir + "log/";
}
