/*
 * Opens the app's SQLite file and creates the video_cache table the first time it is used.
 * VideoCacheManager is the class that asks it for a writable database.
 */
package com.jalmelio.wallpaper.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoCacheDbHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on existing
     * installs.
     */
    private static final int VERSION = 1;

    public VideoCacheDbHelper(Context context) {
        super(context, "com.wimx.wallpaper.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Wrapping the CREATE in a transaction means a failure leaves no half-built schema behind.
        db.beginTransaction();
        try {
            // The id column is filled by SQLite, and the extra1 to extra3 columns are never
            // written by VideoCacheConverter.
            db.execSQL("CREATE TABLE video_cache (id INTEGER PRIMARY KEY AUTOINCREMENT,md5 TEXT NOT NULL,video TEXT NOT NULL,image TEXT NOT NULL,title TEXT,size INTEGER,extra1 TEXT,extra2 TEXT,extra3 TEXT )");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
