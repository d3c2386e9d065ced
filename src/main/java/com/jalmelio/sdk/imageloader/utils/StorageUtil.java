package com.jalmelio.sdk.imageloader.utils;

import android.os.Build;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    /**
     * Free bytes that an app may use on the file system holding dir.
     */
    public static long getAvailableBytes(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        }
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }
}
