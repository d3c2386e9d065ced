/*
 * Maps a VideoBean onto the column names of the video_cache table so that VideoCacheManager can
 * insert it as one row.
 */
package com.jalmelio.wallpaper.common.db;

import android.content.ContentValues;

import com.jalmelio.wallpaper.part.home.bean.VideoBean;

public class VideoCacheConverter {

    static class ValuesBuilder {
        static ContentValues toContentValues(VideoBean obj) {
            final ContentValues cv = new ContentValues();
            cv.put("md5", obj.md5);
            cv.put("video", obj.url);
            cv.put("image", obj.localPreview);
            // A null title is stored as an empty string, while md5, video and image go through
            // unchanged into NOT NULL columns.
            cv.put("title", obj.title != null ? obj.title : "");
            cv.put("size", obj.size);
            return cv;
        }
    }
}
