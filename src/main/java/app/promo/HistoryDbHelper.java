/*
 * Creates the single history table in history.db at version 1, holding an autoincrement id, the
 * scanned text, its format, type and display text, a myfavorite integer and a timestamp.
 */
package app.promo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind HistoryDatabase. The column order matches HistoryDatabase's allColumns.
 */
public final class HistoryDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 1;

    public HistoryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, format TEXT, "
                + "type TEXT, display TEXT, myfavorite INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all saved history is lost before the schema is
        // rebuilt.
        db.execSQL("DROP TABLE IF EXISTS history");
        onCreate(db);
    }
}
