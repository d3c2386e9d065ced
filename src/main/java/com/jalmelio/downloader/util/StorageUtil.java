/*
 * Reports on primary external storage: whether it is mounted, its root path with a trailing
 * separator, and its free space in whole megabytes, which is 0 when storage is not mounted.
 */
package com.jalmelio.downloader.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储工具类
 */
public class StorageUtil {

    /**
     * 检查外部存储器（SD卡）是否可用
     * @return true:有SD卡|false:没有SD卡
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储器（SD卡）路径
     * @return SD卡路径
     */
    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 获取外部存储器剩于大小(以M为单位)
     * @return SD卡剩下的空间
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableStorageMb(){
        long AvailableStorage = 0;
        if(isExternalStorageMounted()){
            StatFs statFs = new StatFs(getExternalStoragePath());

            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                // Free bytes are available blocks times block size, divided by 1024 twice with
                // truncation; 262144 blocks of 4096 bytes give 1073741824 bytes, or 1024 MB.
                AvailableStorage = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong()/1024/1024;
            }else{
                // On older releases the int block count is widened to long before multiplying, so
                // a large card does not overflow int.
                AvailableStorage = (long) statFs.getAvailableBlocks() * statFs.getBlockSize()/1024/1024;
            }
        }else{
            return 0;
        }

        return AvailableStorage;
    }

}
