/*
 * File helpers: copying one file to another through NIO channels, and deleting a file by path.
 */
package com.jalmelio.wallpaper.common.display;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Failures are printed rather than thrown, so the caller gets no signal and dst may be left
     * partly written.
     */
    public static void copyFile(File src, File dst) {
        FileInputStream in = null;
        FileChannel inChannel = null;
        FileOutputStream out = null;
        FileChannel outChannel = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // transfer
            inChannel = in.getChannel();
            outChannel = out.getChannel();

            ByteBuffer buf = ByteBuffer.allocate(4096);
            int b = 0;

            while ((b = inChannel.read(buf)) != -1) {
                // flip limits the buffer to the bytes just read for the write, and clear then
                // makes the whole buffer free for the next read.
                buf.flip();
                outChannel.write(buf);
                buf.clear();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
			// Done in finally so the streams and channels are handed to closeQuietly even after an
			// exception.
			WallpaperHelper.closeQuietly(in);
			WallpaperHelper.closeQuietly(inChannel);
			WallpaperHelper.closeQuietly(out);
			WallpaperHelper.closeQuietly(outChannel);
        }
    }

    /**
     * Null or empty paths are skipped, and the result of delete is not checked.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            f.delete();
        }
    }
}
