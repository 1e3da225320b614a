/*
 * Stores string values in a small SQLite table keyed by key and owner, where owner is the process
 * name plus the installed version code. getValue and setValue touch only the caller's own row,
 * while getAllValues returns the value of every owner. Each call opens the database, makes the
 * table if it does not exist, runs one statement and closes it.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Values that every process of the app (and every installed version of it) can read: one row per
 * key and owner, the owner being this process and version.
 */
public final class SSInterProcessDataProvider {

    private SSInterProcessDataProvider() {
    }

    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("ss_interprocess.db", Context.MODE_PRIVATE, null);
        // Runs on every open, so the first call from any process creates the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS records(key TEXT, owner TEXT, value TEXT, PRIMARY KEY(key, owner))");
        return db;
    }

    private static String owner(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.debug("sspatcher", e.toString());
        }
        // Example: process name main with version code 12 gives owner main:12.
        return context.getApplicationInfo().processName + ":" + versionCode;
    }

    public static String getValue(Context context, String key, String def) {
        SQLiteDatabase db = open(context);
        try (Cursor c = db.rawQuery("SELECT value FROM records WHERE key = ? AND owner = ?", new String[] {key, owner(context)})) {
            // Returns def when this owner has no row for key.
            return c.moveToFirst() ? c.getString(0) : def;
        } finally {
            db.close();
        }
    }

    public static void setValue(Context context, String key, String value) {
        SQLiteDatabase db = open(context);
        try {
            // The primary key makes this an upsert: a second write for the same key and owner
            // replaces the first.
            db.execSQL("INSERT OR REPLACE INTO records(key, owner, value) VALUES(?, ?, ?)", new Object[] {key, owner(context), value});
        } finally {
            db.close();
        }
    }

    public static List<InterProcessRecord> getAllValues(Context context, String key) {
        List<InterProcessRecord> records = new ArrayList<InterProcessRecord>();
        SQLiteDatabase db = open(context);
        // There is no ORDER BY, so the order is whatever SQLite returns; an unknown key yields an
        // empty list, not null.
        try (Cursor c = db.rawQuery("SELECT value FROM records WHERE key = ?", new String[] {key})) {
            while (c.moveToNext()) {
                records.add(new InterProcessRecord(c.getString(0)));
            }
        } finally {
            db.close();
        }
        return records;
    }
}
