/*
 * Static helpers for the local video folder. scanLocalVideos lists the video directory, keeps
 * files ending in "mxv" and moves any "mxi" cover it finds into the cover directory.
 * reloadLocalVideos stores that scan in the shared static LivePaperManager.pendingFiles and turns
 * each file into a local VideoBean, reusing the stored list until it is empty or a rescan is asked
 * for. readVideoList decodes a JSON VideoBean list from a file. On a worker thread, downloadCover
 * copies a Glide-cached preview into the cover directory for a video that is already downloaded.
 */
package com.jalmelio.wallpaper.part.preview.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.engine.GlideCacheFiles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.FileUtils;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoFileUtils {
    /**
     * 获得文件后缀名称
     *
     * @param filePath 本地文件全路径
     * @return 文件后缀名称
     */
    public static String getExtension(String filePath) {
        // Returns the text after the last dot, or the input unchanged when it is null, empty, has
        // no dot or ends in a dot: "a.b.mxv" gives "mxv", while "clip" and "clip." come back
        // whole.
        String extension = filePath;
        if (extension != null && extension.length() > 0) {
            int last = extension.lastIndexOf('.');
            if ((last > -1) && (last < extension.length() - 1)) {
                extension = extension.substring(last + 1);
            }
        }
        return extension;
    }

    public static String stripExtension(String str) {
        // Cuts at the last dot, so "a.b.mxv" gives "a.b" and "clip." gives "clip"; null, empty or
        // dot-free input is returned as is.
        if (str != null && str.length() > 0) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    public static ArrayList<File> scanLocalVideos() {
        // Stays null unless at least one .mxv file is found, so callers only need a null check;
        // storage must be mounted and the video directory present.
        ArrayList<File> localVideos = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && new File(Constants.StoragePaths.videoDir).exists()) {
            final File storage = new File(Constants.StoragePaths.videoDir);
            File[] storageFiles = storage.listFiles(VideoStorage.videoFileFilter);
            if (storageFiles != null && storageFiles.length > 0) {
                localVideos = new ArrayList<>();
                for (File file : storageFiles) {
                    if (file.exists() && getExtension(file.getName()).equals("mxv")) {
                        localVideos.add(file);
                    }
                    // A cover stored beside the videos is copied to videoCoverDir under the same
                    // base name, e.g. abc.mxi, and then deleted here, so each scan also tidies the
                    // video directory.
                    if (file.exists() && getExtension(file.getName()).equals("mxi")) {
                        File coverFile = new File(Constants.StoragePaths.videoCoverDir + VideoFileUtils.stripExtension(file.getName()) + ".mxi");
                        if (file.exists()) {
                            FileUtils.copyFile(file, coverFile);
                            file.delete();
                        }
                    }
                }
                if (localVideos.size() <= 0) {
                    localVideos = null;
                }
            }
        }
        return localVideos;
    }

    public static List<VideoBean> getLocalVideos(Context context) {
        return reloadLocalVideos(context, false);
    }

    /**
     * reSearch is unboxed, so it must not be null. The result is never null: when no files are
     * found it is an empty list.
     */
    public static List<VideoBean> reloadLocalVideos(Context context, Boolean reSearch) {
        if (reSearch) {
            LivePaperManager.pendingFiles = VideoFileUtils.scanLocalVideos();
        }
        List<VideoBean> locaVideoList = new ArrayList<>();
        // When the stored list is null or empty, the else branch scans once more, so
        // getLocalVideos always tries the disk before reporting nothing; after a rescan that found
        // nothing, this scans a second time.
        if (LivePaperManager.pendingFiles != null && LivePaperManager.pendingFiles.size() > 0) {
            VideoBean bean;
            for (File entry : LivePaperManager.pendingFiles) {
                bean = new VideoBean();
                bean.isLocal = true;
                // The preview falls back to the video file itself when no cover exists; for
                // abc.mxv the cover looked for is videoCoverDir plus abc.mxi.
                File coverFile = new File(Constants.StoragePaths.videoCoverDir + VideoFileUtils.stripExtension(entry.getName()) + ".mxi");
                if (coverFile.exists()) {
                    bean.localPreview = coverFile.getAbsolutePath();
                } else {
                    bean.localPreview = entry.getAbsolutePath();
                }
                bean.url = entry.getAbsolutePath();
                locaVideoList.add(bean);
            }
        } else {
            LivePaperManager.pendingFiles = VideoFileUtils.scanLocalVideos();
            if (LivePaperManager.pendingFiles != null && LivePaperManager.pendingFiles.size() > 0) {
                VideoBean bean;
                for (File entry : LivePaperManager.pendingFiles) {
                    bean = new VideoBean();
                    bean.isLocal = true;
                    File coverFile = new File(Constants.StoragePaths.videoCoverDir + VideoFileUtils.stripExtension(entry.getName()) + ".mxi");
                    if (coverFile.exists()) {
                        bean.localPreview = coverFile.getAbsolutePath();
                    } else {
                        bean.localPreview = entry.getAbsolutePath();
                    }
                    bean.url = entry.getAbsolutePath();
                    locaVideoList.add(bean);
                }
            }
        }
        return locaVideoList;
    }

    public static List<VideoBean> readVideoList(File file) {
        FileInputStream inputStream = null;
        List<VideoBean> videoList = null;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset; any failure, from a missing file to malformed JSON, is
            // printed and yields null.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            String json = new String(bytes);
            videoList = new Gson().fromJson(
                    json,
                    new TypeToken<List<VideoBean>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WallpaperHelper.closeQuietly(inputStream);
        }
        return videoList;
    }


    public static void downloadCover(final Context context, final VideoBean detail) {
        // The cover directory is created on the calling thread, but the copy runs on a new thread,
        // so detail.md5 and detail.localPreview are set asynchronously after this returns.
        File downloadCoverDir = new File(Constants.StoragePaths.videoCoverDir);
        if (!downloadCoverDir.exists()) {
            downloadCoverDir.mkdirs();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                detail.md5=Md5Utils.md5(detail.url);
                File videoFile = new File(Constants.StoragePaths.videoDir + detail.md5 + ".mxv");
                // localPreview points at the cover path even when no copy follows, so that file
                // may not exist.
                detail.localPreview = Constants.StoragePaths.videoCoverDir + detail.md5 + ".mxi";
                Log.i("tester", "VIDEO_DOWNLOAD_COVER_DIR=====VIDEO_DOWNLOAD_COVER_DIR====1==");
                // A cover is copied only when the video is already downloaded and GlideCacheFiles.getSourcePath returns a
                // path to an existing file.
                if (videoFile.exists()) {
                    Log.i("tester", "VIDEO_DOWNLOAD_COVER_DIR=====VIDEO_DOWNLOAD_COVER_DIR====2==");
                    if (!TextUtils.isEmpty(detail.url) && !TextUtils.isEmpty(detail.preview)) {

                        String coverGlide = GlideCacheFiles.getSourcePath(context, detail.preview);
                        if (!TextUtils.isEmpty(coverGlide)) {
                            Log.i("tester", "VIDEO_DOWNLOAD_COVER_DIR=====VIDEO_DOWNLOAD_COVER_DIR====3==");
                            File file = new File(
                                    Constants.StoragePaths.videoCoverDir + detail.md5 + ".mxi");
                            File sourceFile = new File(coverGlide);
                            boolean isFileExists = sourceFile.exists();// 文件是否存在
                            if (isFileExists) {
                                FileUtils.copyFile(sourceFile, file);
                            }
                        }
                    }
                }
            }
        }).start();
    }

}
