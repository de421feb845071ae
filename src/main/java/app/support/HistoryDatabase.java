package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.speech.core.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved speech notes. A note saved with its text alone gets the defaults: spoken in en-US, no
 * note text, stamped with the time it was saved.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    private static final String COLUMNS = "_id, speech_text, note_text, language, country, timestamp";
    private static HistoryDatabase instance;
    private final Context context;

    private HistoryDatabase(Context context) {
        super(context, "history.db", null, 1);
        this.context = context;
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        // A new application context (a test's, say) gets a helper of its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "speech_text TEXT NOT NULL DEFAULT '', "
                + "note_text TEXT NOT NULL DEFAULT '', "
                + "language TEXT NOT NULL DEFAULT 'en', "
                + "country TEXT NOT NULL DEFAULT 'US', "
                + "timestamp TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The record with this id, or an empty one when there is none. */
    public HistoryRecord getRecord(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + COLUMNS + " FROM tbl_records WHERE _id = ?", new String[]{id})) {
            return cursor.moveToFirst() ? read(cursor) : new HistoryRecord();
        }
    }

    public List<HistoryRecord> getAllRecords() {
        List<HistoryRecord> records = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + COLUMNS + " FROM tbl_records ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                records.add(read(cursor));
            }
        }
        return records;
    }

    /**
     * Updates the rows that match; where none does, inserts the values as a new row. Returns the
     * number of rows updated, or 1 for a row inserted (0 if the insert failed).
     */
    public int upsert(String table, String nullColumnHack, ContentValues values, String whereClause,
                      String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int updated = db.update(table, values, whereClause, whereArgs);
        if (updated > 0) {
            return updated;
        }
        return db.insert(table, nullColumnHack, values) == -1 ? 0 : 1;
    }

    private static HistoryRecord read(Cursor cursor) {
        return new HistoryRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5));
    }
}
