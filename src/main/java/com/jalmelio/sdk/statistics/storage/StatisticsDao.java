/*
 * Reads and writes event records in the SQLite table statistics, one row per record with the
 * columns id, type, delay_time and content. Each public method opens its own database through a
 * new StatisticsDbHelper, runs its statements and closes the database in finally. Failures are
 * logged and reported through the return value (-1, a partial list or false) rather than thrown.
 * queryDue reads back rows with their ids, and updateTypes and deleteRecords find rows by those
 * ids.
 */
package com.jalmelio.sdk.statistics.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.EventRecord;
import com.jalmelio.sdk.statistics.Logger;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDao {
    /**
     * Renders the ids as a parenthesised, comma-separated list for an SQL IN clause. For example,
     * {3, 7, 9} gives "(3, 7, 9)", and an empty array gives "()".
     */
    private String formatIds(int[] ids) {
        StringBuilder sb = new StringBuilder();

        sb.append("(");
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
            if (i != ids.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Collects getId() from each record as the row id, in list order.
     */
    private String buildIdClause(List<EventRecord> records) {
        int[] ids = new int[records.size()];
        for (int i = 0; i < records.size(); i++) {
            ids[i] = records.get(i).getId();
        }
        return formatIds(ids);
    }

    public int countByType(int type) {
        // The value stays -1 only if the query fails, because count(*) always yields one row.
        int count = -1;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = (new StatisticsDbHelper()).getReadableDatabase();

            String sql = "SELECT count(*) FROM statistics WHERE type = ?";
            cursor = db.rawQuery(sql, new String[]{type + ""});

            if (cursor.moveToNext()) {
                // The column is looked up by its literal result name, count(*).
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        } catch (Exception e) {
            (new Logger()).error("StatisticsDAO.count()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return count;
    }

    /**
     * Returns at most maxCount rows of this type whose delay_time is unset or already in the past,
     * oldest id first. On error it returns whatever was read before the failure, possibly an empty list.
     */
    public List<EventRecord> queryDue(int type, int maxCount) {
        List<EventRecord> groups = new ArrayList<EventRecord>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = (new StatisticsDbHelper()).getReadableDatabase();

            String selection = "type = ? AND (delay_time IS NULL OR delay_time < ?)";
            // The current time in milliseconds is the cut-off, so delay_time is compared in that
            // unit. A row whose delay_time is later is skipped until that moment passes.
            String[] selectionArgs = {type + "", System.currentTimeMillis() + ""};
            String orderBy = "id";
            // The limit is passed as text, so maxCount 50 gives LIMIT 50.
            String limit = maxCount + "";

            cursor = db.query("statistics", null, selection, selectionArgs, null, null, orderBy, limit);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                byte[] content = cursor.getBlob(cursor.getColumnIndex("content"));
                // Each record takes the requested type rather than one read from the row. The two
                // match because of the WHERE clause.
                groups.add(new EventRecord(id, type, content));
            }
        } catch (Exception e) {
            (new Logger()).error("StatisticsDAO.query()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return groups;
    }

    /**
     * Inserts each record with getTime() as delay_time and getData() as content, and leaves id for
     * AUTOINCREMENT to assign. There is no transaction, so an exception part-way returns false
     * while the rows already inserted stay stored.
     */
    public boolean insertRecords(List<EventRecord> records) {
        SQLiteDatabase db = null;

        try {
            db = (new StatisticsDbHelper()).getWritableDatabase();

            for (EventRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("type", record.getType());
                values.put("delay_time", record.getTime());
                values.put("content", record.getData());

                db.insert("statistics", null, values);
            }
        } catch (Exception e) {
            (new Logger()).error("StatisticsDAO.insert()", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    public boolean deleteRecords(List<EventRecord> records) {
        SQLiteDatabase db = null;
        boolean isOk = false;

        try {
            db = (new StatisticsDbHelper()).getWritableDatabase();

            // All listed rows are removed in one statement. For example, ids 4 and 5 give "id IN
            // (4, 5)". The integer ids are written into the SQL text, not bound as arguments.
            String whereClause = String.format("id IN %s", buildIdClause(records));
            db.delete("statistics", whereClause, null);

            // A true result means the statement ran, not that any row matched.
            isOk = true;
        } catch (Exception e) {
            (new Logger()).error("StatisticsDAO.delete()", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isOk;
    }

    /**
     * For each record, sets column type to getType() on the row whose id is getId(). Rows with
     * no match are left alone.
     */
    public boolean updateTypes(List<EventRecord> records) {
        SQLiteDatabase db = null;
        boolean isOk = false;

        try {
            db = (new StatisticsDbHelper()).getWritableDatabase();

            for (EventRecord record: records) {
                ContentValues values = new ContentValues();
                values.put("type", record.getType());

                String whereClause = "id = ?";
                String[] whereArgs = { record.getId() + "" };

                db.update("statistics", values, whereClause, whereArgs);
            }
            // This is set only after every update has run. An exception midway returns false but
            // keeps the updates already applied.
            isOk = true;
        } catch (Exception e) {
            (new Logger()).error("StatisticsDAO.update()", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isOk;
    }
}
