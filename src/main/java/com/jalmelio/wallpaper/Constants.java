/*
 * Fixed storage paths and one remote address shared across the app. Every path starts from
 * LivePaperManager.livePaperDir and is read once, when StoragePaths is first used.
 * LivePaperManager.init must set that root before then, or each path begins with the text "null".
 */
package com.jalmelio.wallpaper;

import com.jalmelio.wallpaper.livepaper.LivePaperManager;

import java.io.File;

public class Constants {
    public static class StoragePaths {
        public static final String videoDir = LivePaperManager.livePaperDir + "video" + File.separator;
        public static final String videoCoverDir = LivePaperManager.livePaperDir + "videocover" + File.separator;
        public static final String wallpaperDir = LivePaperManager.livePaperDir + "wallpaper" + File.separator;

        public static final String videoCacheFile = LivePaperManager.livePaperDir + File.separator + "video_cache.txt";
        /**
         * The temp, tempwall and cache folders sit inside the video folder, not directly under the
         * live wallpaper root.
         */
        public static final String tempDir = videoDir + "temp" + File.separator;
        public static final String tempWallDir = videoDir + "tempwall" + File.separator;
        public static final String cacheDir = videoDir + "cache" + File.separator;
        public static final String updateDir = LivePaperManager.livePaperDir + "update" + File.separator;
        public static final String thumbDir = LivePaperManager.livePaperDir + "thumb" + File.separator;
        public static final String videoCacheIndex = LivePaperManager.livePaperDir + "videoCache.c";
    }

    public static class ApiUrls {
        public static String searchSuggestUrl = "https://wallpaper.vendor.example/v3/json.php?do=Search.Suggest";
    }
}
