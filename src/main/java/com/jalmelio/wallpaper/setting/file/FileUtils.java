/*
 * Formats byte counts as text and deletes files or whole directory trees. deleteRecursively walks
 * depth-first, removing children before their directory. Every removal goes through
 * renameAndDelete, which first moves the entry to a name made from the current time in
 * milliseconds and then deletes it.
 */
package com.jalmelio.wallpaper.setting.file;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Uses 1024-based units with two decimals. For example, 1536 gives 1.5, so "1.50KB"; 500 gives
     * "500.00B"; 0 gives "0B"; and negative sizes fall into the byte branch.
     */
    public static String formatSize(long size) {
        String strSize = "0B";
        DecimalFormat df = new DecimalFormat("#.00");
        if (size != 0) {
            // Less than 1K
            if (size < 1024) {
                strSize = df.format((double) size) + "B";
            }
            // Less than 1024 * 1024
            else if (size < 1024 * 1024) {
                strSize = df.format((double) size / 1024) + "KB";
            }
            // Less than 1024 * 1024 * 1024
            else if (size < 1024 * 1024 * 1024) {
                strSize = df.format((double) size / (1024 * 1024)) + "MB";
            } else {
                strSize = df.format((double) size / (1024 * 1024 * 1024)) + "GB";
            }
        }
        return strSize;
    }

    // Delete file
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                renameAndDelete(file);
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // A null or empty listing from listFiles goes straight to deleting the directory
                // itself.
                if (files == null || files.length == 0) {
                    renameAndDelete(file);
                } else {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                    renameAndDelete(file);
                }
            }
        }
    }

    private static boolean renameAndDelete(File file) {
        boolean result = false;
        if (file != null) {
            // The new name sits in the same parent directory. If renameTo fails, to does not
            // exist, delete returns false and the original stays, and callers here ignore the
            // result.
            String path = file.getParent() + File.separator + System.currentTimeMillis();
            File to = new File(path);
            file.renameTo(to);
            result = to.delete();
        }
        return result;
    }
}
