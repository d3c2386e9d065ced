/*
 * Process-wide access point for the video cache table. getInstance creates a single manager that
 * owns a VideoCacheDbHelper. The writable database is opened lazily on the first insert and then
 * reused. Each insert turns the bean into ContentValues through VideoCacheConverter.
 */
package com.jalmelio.wallpaper.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.filedownload.core.DownloadLock;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;

public class VideoCacheManager {
    private VideoCacheDbHelper dbHelper;
    /**
     * Volatile, so that the double-checked lazy open in getDatabase publishes a fully opened
     * database to other threads.
     */
    private volatile SQLiteDatabase database;
    private final Object lock = new Object();
    private static volatile VideoCacheManager instance;

    private VideoCacheManager(Context context) {
        dbHelper = new VideoCacheDbHelper(context);
    }

    /**
     * The first caller opens the database under the lock, and later callers skip the lock
     * entirely.
     */
    private SQLiteDatabase getDatabase() {
        if(database == null) {
            synchronized (lock) {
                if(database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }

        return database;
    }

    /**
     * Only the context from the first call is kept, because later calls return the existing
     * instance.
     */
    public static VideoCacheManager getInstance(Context context) {
        if(instance == null) {
            synchronized (DownloadLock.class) {
                if(instance == null) {
                    instance = new VideoCacheManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when a NOT NULL
     * column such as md5 is null.
     */
    public long insert(VideoBean videoBean) {
        return getDatabase().insert("video_cache"
                , null
                , VideoCacheConverter.ValuesBuilder.toContentValues(videoBean));
    }
}
