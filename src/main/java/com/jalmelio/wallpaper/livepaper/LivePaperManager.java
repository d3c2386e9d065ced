/*
 * Static holder for the live wallpaper feature's shared state: the storage root, the item width,
 * the saved wallpaper images and the video list address kept in preferences. init must run first.
 * It sets the context and the root that the other methods and Constants.StoragePaths read. It then
 * moves videos from the old index file into the cache database and resets the stored list address.
 */
package com.jalmelio.wallpaper.livepaper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.app.AppApplication;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.FileUtils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.api.MobileInfoInterceptor;
import com.jalmelio.wallpaper.common.db.VideoCacheManager;
import com.jalmelio.wallpaper.part.enter.bean.ChannelBean;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.util.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LivePaperManager {
    public static Context appContext;
    public static String livePaperDir;
    public static ArrayList<File> videoFiles = new ArrayList<>();
    public static ArrayList<File> pendingFiles = new ArrayList<>();
    public static int itemWidth;

    /**
     * Returns the stored address, or the default one when nothing or an empty string is stored.
     */
    public static String getVideoListUrl() {
        String url = AppPrefs.getInstance(appContext).getString("video_list_url");

        if (TextUtils.isEmpty(url)) {
            url = getDefaultVideoListUrl();
        }
        return url;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();

        // The root must be set before migration, because the StoragePaths used there are built
        // from it the first time they are read.
        initLivePaperDir();

        migrateOldVideos();

        MobileInfoInterceptor.getInstance().setContext(context);

        computeItemWidth(context);

        // It may be null when the wallpaper search returns null.
        videoFiles = loadWallpaperFiles();

        // An empty argument stores the default address, so any address saved in an earlier run is
        // replaced on each init.
        setVideoListUrl("");
    }

    /**
     * @param url if it is empty, the building the default url automatically.
     */
    public static void setVideoListUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = getDefaultVideoListUrl();
        }
        AppPrefs.getInstance(appContext).putString("video_list_url", url);
    }


    /**
     * Returns null when the search result is null. Otherwise it wraps each found jpg path from the
     * wallpaper folder in a File, in the order the search gives them.
     */
    public static ArrayList<File> loadWallpaperFiles() {
        ArrayList<String> files = WallpaperHelper.findFilesByExtension(Constants.StoragePaths.wallpaperDir, "jpg");
        if (files == null) {
            return null;
        }
        ArrayList<File> ret = new ArrayList<File>();
        for (String file : files) {
            ret.add(new java.io.File(file));
        }
        return ret;
    }

    private static void computeItemWidth(Context context) {
        // Example: on a 1080 px wide screen where 16 dp is 48 px, (1080 - 48) / 3 = 344, and 344 /
        // 0.56 = 614.28, which truncates to 614.
        itemWidth = (int) ((WallpaperHelper.getScreenWidth(context)
                - WallpaperHelper.dpToPx(context, 16.0F)) / 3f);

        // a third of the usable width, scaled by the 0.56 ratio
        itemWidth = (int) (itemWidth / 0.56f);
    }

    private static String getDefaultVideoListUrl() {
        String url = "";
        // The saved channel's target address wins. A null at any step of that chain, or an empty
        // address, falls back to the built-in list address.
        ChannelBean channel = AppPrefs.getInstance(appContext).getChannel();

        if (channel != null && channel.commond != null && channel.commond.targetUrl != null) {
            url = channel.commond.targetUrl;
        }

        if (TextUtils.isEmpty(url)) {
            url = "https://wallpaper.vendor.example/v3/json.php?do=Video.GetList&sort=ctime";
        }
        return url;
    }

    private static void initLivePaperDir() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Either way the root ends with "/", so StoragePaths can append folder names directly.
        // When DCIM is missing, the external storage prefix in its path is swapped for
        // "/sdcard-ext/".
        if (dcim.exists()) {
            livePaperDir = dcim + "/livepaper/";
        } else {
            livePaperDir = dcim.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "/sdcard-ext/") + "/livepaper/";
        }
    }

    private static void migrateOldVideos() {
        File oldVideoIndex = new File(Constants.StoragePaths.videoCacheIndex);

        // Runs only while the old index file exists. Deleting that file at the end means later
        // launches skip the migration.
        if (oldVideoIndex.exists()) {
            List<VideoBean> videos = VideoFileUtils.readVideoList(oldVideoIndex);
            for (VideoBean video : videos) {
                // The key is the URL's file name without its extension, e.g. ".../abc123.mp4"
                // gives "abc123"; a name without a dot is taken whole.
                String name = video.url.substring(video.url.lastIndexOf(File.separator) + 1);
                video.md5 = name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."));

                // The preview is copied to the new .mxi name before the source is deleted. The
                // record is then pointed at the new file before it is inserted.
                FileUtils.copyFile(new File(video.localPreview), new File(Constants.StoragePaths.videoDir + video.md5 + ".mxi"));
                FileUtils.deleteFile(video.localPreview);

                video.localPreview = Constants.StoragePaths.videoDir + video.md5 + ".mxi";
                // Relies on AppApplication.instance, which onCreate sets before it calls init.
                VideoCacheManager.getInstance(AppApplication.instance).insert(video);
            }

            FileUtils.deleteFile(Constants.StoragePaths.videoCacheIndex);
        }
    }
}
