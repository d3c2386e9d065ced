/*
 * Opens the database file mx_stat.db at schema version 5, using the context from Config, and
 * maintains the single statistics table that the DAO uses. A fresh install gets the table from
 * onCreate. An upgrade from any version below 5 first creates the table. It then copies rows from
 * cache_table, delay_table and multi_table into it as types 0, 2 and 1, and finally drops those
 * three tables whether or not the copying succeeded.
 */
package com.jalmelio.sdk.statistics.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmelio.sdk.statistics.Config;
import com.jalmelio.sdk.statistics.Logger;

public class StatisticsDbHelper extends SQLiteOpenHelper {
    public StatisticsDbHelper() {
        // SQLiteOpenHelper compares this version 5 with the stored one and calls onUpgrade on an
        // older database. Only versions under 5 trigger the migration below.
        super(Config.getContext(), "mx_stat.db", null, 5);
    }

    /**
     * Copies each _content as type 0 with no delay_time, so queryDue treats the row as due at
     * once.
     */
    private void migrateCacheTable(SQLiteDatabase db) {
        Cursor cursor = db.query("cache_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));

            ContentValues values = new ContentValues();
            values.put("type", 0);
            values.put("content", content);

            db.insert("statistics", null, values);
        }
        cursor.close();
    }

    /**
     * Copies rows as type 2 and keeps _delaytime as delay_time, so queryDue holds each row until
     * that time.
     */
    private void migrateDelayTable(SQLiteDatabase db) {
        Cursor cursor = db.query("delay_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            long time = cursor.getLong(cursor.getColumnIndex("_delaytime"));
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));

            ContentValues values = new ContentValues();
            values.put("delay_time", time);
            values.put("type", 2);
            values.put("content", content);

            db.insert("statistics", null, values);
        }
        cursor.close();
    }

    /**
     * Copies each _content as type 1 with no delay_time.
     */
    private void migrateMultiTable(SQLiteDatabase db) {
        Cursor cursor = db.query("multi_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));

            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("content", content);

            db.insert("statistics", null, values);
        }
        cursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        (new Logger()).info("StatisticsDBHelper.onUpgrade()");

        // Every older version takes the same path; there is no separate step per version.
        if (oldVersion < 5) {
            try {
                String createSql = "CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)";
                // The table must exist before the copies, because onCreate is not called during an
                // upgrade.
                sqLiteDatabase.execSQL(createSql);

                // 迁移数据
                migrateCacheTable(sqLiteDatabase);
                migrateDelayTable(sqLiteDatabase);
                migrateMultiTable(sqLiteDatabase);
            } catch (Exception e) {
                (new Logger()).error("StatisticsDBHelper.onUpgrade()", e);
            } finally {
                // 删除已经可以丢弃的表
                String dropCacheTableSql = "DROP TABLE IF EXISTS cache_table";
                // The drops run in finally, so the old tables are removed even when a copy threw
                // part-way, and nothing is copied again on a later open.
                sqLiteDatabase.execSQL(dropCacheTableSql);
                String dropDelayTableSql = "DROP TABLE IF EXISTS delay_table";
                sqLiteDatabase.execSQL(dropDelayTableSql);
                String dropMultiTableSql = "DROP TABLE IF EXISTS multi_table";
                sqLiteDatabase.execSQL(dropMultiTableSql);

                // 确保 statistics 表存在
                String createSql = "CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)";
                // This repeats the creation in case the statement in the try block itself threw.
                sqLiteDatabase.execSQL(createSql);
            }
        }
    }
}
