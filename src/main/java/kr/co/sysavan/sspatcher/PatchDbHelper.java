package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notices' exposure state: how often each was shown, when last, and whether OK was pressed.
 */
class PatchDbHelper extends SQLiteOpenHelper {

    PatchDbHelper(Context context) {
        // Schema version 1; changing the table needs a higher number and code in onUpgrade.
        super(context, "sspatcher.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // event_id is the key, so each notice has at most one row; the defaults let an insert give
        // only the id.
        db.execSQL("CREATE TABLE notice_expose(event_id TEXT PRIMARY KEY, show_count INTEGER NOT NULL DEFAULT 0, "
                + "last_shown INTEGER NOT NULL DEFAULT 0, ok_clicked INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
