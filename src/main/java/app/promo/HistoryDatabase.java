/*
 * Stores scan results in a "history" table and reads them back as HistoryItem objects. Every
 * method builds a fresh HistoryDbHelper from the stored activity, opens the database, does one
 * statement, and closes everything in finally. No connection is kept between calls. Errors are
 * swallowed: writes silently do nothing, updateFavorite and exists report 0 or false, and query
 * returns whatever rows it read before the failure.
 */
package app.promo;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public final class HistoryDatabase {
    /**
     * query reads columns by position 0 to 6. Reordering this array changes which value lands in
     * each HistoryItem field.
     */
    private static final String[] allColumns = {"id", "text", "format", "type", "display", "myfavorite", "timestamp"};
    /**
     * A single aggregate column whose int value exists compares against zero.
     */
    private static final String[] countColumn = {"COUNT(1)"};
    private static final String[] idColumn = {"id"};
    private final Activity activity;


    public HistoryDatabase(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closes whichever of the two is non-null, cursor first. Write methods pass a null cursor.
     */
    private static void closeQuietly(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null) {
            cursor.close();
        }

        if (database != null) {
            database.close();
        }

    }

    /**
     * Adds one row for a decoded result. The favourite flag starts at 0, and the timestamp is the
     * current wall-clock time in milliseconds, not the Result's own timestamp.
     */
    public void insert(Result result, String type, String display) {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("format", result.getBarcodeFormat().toString());
        values.put("type", type);
        values.put("display", display);
        values.put("myfavorite", 0);
        values.put("timestamp", System.currentTimeMillis());
        SQLiteOpenHelper helper = new HistoryDbHelper(this.activity);
        SQLiteDatabase database = null;

        try {
            database = helper.getWritableDatabase();
            // "timestamp" is the null-column hack, used only for an empty ContentValues. Six
            // values are always put here.
            database.insert("history", "timestamp", values);
        } catch (Exception ex) {
            // Do nothing
        } finally {
            // If opening or inserting fails, the row is simply not saved and the caller is not
            // told.
            closeQuietly(null, database);
        }
    }

    /**
     * Returns items newest first by timestamp. With favoritesOnly set, only rows whose myfavorite
     * is "1" are returned.
     */
    public List query(boolean favoritesOnly) {

        SQLiteOpenHelper helper = new HistoryDbHelper(this.activity);
        List items = new ArrayList();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = helper.getReadableDatabase();
            if (favoritesOnly) {
                cursor = database.query("history", allColumns, "myfavorite=?", new String[]{"1"}, null, null,
                        "timestamp DESC");
            } else {
                cursor = database.query("history", allColumns, null, null, null, null, "timestamp DESC");
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String text = cursor.getString(1);
                String format = cursor.getString(2);
                String type = cursor.getString(3);
                String display = cursor.getString(4);
                int myfavorite = cursor.getInt(5);
                // Any stored flag other than 1 is normalised to 0, so callers only ever see 0 or
                // 1. For example, 2 becomes 0.
                if (myfavorite != 1) {
                    myfavorite = 0;
                }

                long timestamp = cursor.getLong(6);
                // Rebuilds a Result with no raw bytes or points, and the stored timestamp becomes
                // its timestamp. A format name that BarcodeFormat.valueOf does not know throws,
                // which ends reading at that row.
                Result result = new Result(text, null, null, BarcodeFormat.valueOf(format), timestamp);
                // Items loaded from storage always start unselected.
                items.add(new HistoryItem(result, id, myfavorite, type, display, false));
            }

            return items;
        } catch (Exception ex) {
            // Return whatever was read before the failure
            return items;
        } finally {
            closeQuietly(cursor, database);
        }
    }

    /**
     * Removes the row with this id. Any failure is ignored.
     */
    public void delete(int id) {
        SQLiteOpenHelper helper = new HistoryDbHelper(this.activity);
        SQLiteDatabase database = null;

        try {
            database = helper.getWritableDatabase();
            database.delete("history", "id=" + String.valueOf(id), null);
        } catch (Exception ex) {
            // Do nothing
        } finally {
            closeQuietly(null, database);
        }
    }

    /**
     * True when at least one row has exactly this text. An error yields false.
     */
    public boolean exists(String text) {
        SQLiteOpenHelper helper = new HistoryDbHelper(this.activity);
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = helper.getReadableDatabase();
            cursor = database.query("history", countColumn, "text=?", new String[]{text}, null, null, null);
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } catch (Exception ex) {
            return false;
        } finally {
            closeQuietly(cursor, database);
        }
    }

    /**
     * Sets display on every row whose text matches exactly, which may be several rows or none.
     */
    public void updateDisplay(String text, String display) {
        SQLiteOpenHelper helper = new HistoryDbHelper(this.activity);
        SQLiteDatabase database = null;

        try {
            database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("display", display);
            database.update("history", values, "text=?", new String[]{text});
        } catch (Exception ex) {
            // Do nothing
        } finally {
            closeQuietly(null, database);
        }
    }

    /**
     * Returns the number of rows changed: 0 when no row has this id or when any error occurs.
     * Callers treat a value above 0 as success.
     */
    public int updateFavorite(int id, int myfavorite) {
        SQLiteOpenHelper helper = new HistoryDbHelper(this.activity);
        SQLiteDatabase database = null;

        try {
            database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("myfavorite", myfavorite);
            int result = database.update("history", values, "id=" + String.valueOf(id), null);
            return result;
        } catch (Exception ex) {
            return 0;
        } finally {
            closeQuietly(null, database);
        }
    }
}
