// Stand-in for Tray's AppPreferences (net.grandcentrix.tray, not served by any registry here), under the name the
// app's code calls. A small multi-process preference store: every value lives in one row of an SQLite database of
// the app, read afresh on each get, so the live-wallpaper service and the app's other processes see one another's
// writes. Only the members AppPrefs calls: put as b(key, value), get as a(key, default).
package net.grandcentrix.tray;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class a {
    private final SQLiteOpenHelper helper;

    public a(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "tray.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE prefs (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void b(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void b(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void b(String key, String value) {
        put(key, value);
    }

    public boolean a(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int a(String key, int defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public String a(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    private void put(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        helper.getWritableDatabase().insertWithOnConflict("prefs", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String get(String key) {
        Cursor cursor = helper.getWritableDatabase().query("prefs", new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
