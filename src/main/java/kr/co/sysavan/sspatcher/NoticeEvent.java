/*
 * Holds one notice's fields and decides whether to show it now, from its date window and its
 * stored exposure counters. shouldShow reads the notice_expose row for eventId. markShown and
 * markOkClicked create that row on first use and update it, so calling markShown after each
 * display is what advances the Period and Times rules.
 */
package kr.co.sysavan.sspatcher;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One notice of version.json with its exposure rule. How often it was shown, and whether its OK
 * was pressed, is kept in PatchDbHelper's table.
 */
public class NoticeEvent {
    public String eventId;
    public String startDate;
    public String endDate;
    public String url;
    public String checkScheme;
    public String installed;
    public String paid;
    public boolean urlInApp;
    public boolean runInstalledApp;
    public NoticeDialog dialog;
    public ExposeType exposeType;
    public int exposeValue;

    public NoticeEvent() {
    }

    /** yyyyMMddHHmmss in the default zone, shortened dates padded with zeros; -1 if it fails. */
    private static long parseDate(String date) {
        // Non-digits are stripped and zeros appended, so a date given only as year, month and day
        // becomes midnight of that day; null or empty becomes all zeros.
        StringBuilder digits = new StringBuilder(date == null ? "" : date.replaceAll("[^0-9]", ""));
        while (digits.length() < 14) {
            digits.append('0');
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        try {
            return format.parse(digits.toString()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public boolean shouldShow(long now, boolean force) {
        long start = parseDate(startDate);
        long end = parseDate(endDate);
        // Both ends of the window are inclusive. An unparsable start or end hides the notice, even
        // when forced.
        if (start < 0 || end < 0 || now < start || now > end) {
            return false;
        }
        // force skips only the counters, never the date window; a notice without an exposeType is
        // always eligible.
        if (force || exposeType == null) {
            return true;
        }
        int showCount = 0;
        long lastShown = 0;
        int okClicked = 0;
        SQLiteDatabase db = Patcher.getInstance().getDatabase(true);
        try (Cursor c = db.rawQuery("SELECT show_count, last_shown, ok_clicked FROM notice_expose WHERE event_id = ?", new String[] {eventId})) {
            // With no row yet, all counters stay zero. A notice never shown therefore passes
            // Period and UntilOk, and passes Times when exposeValue is above zero.
            if (c.moveToFirst()) {
                showCount = c.getInt(0);
                lastShown = c.getLong(1);
                okClicked = c.getInt(2);
            }
        }
        switch (exposeType) {
        case Period:
            // exposeValue counts hours: a value of 24 needs 86,400,000 ms since last_shown, and
            // zero or less shows every time.
            return showCount == 0 || exposeValue <= 0 || now - lastShown >= exposeValue * 3600000L;
        case Times:
            // An exposeValue of 3 allows three showings, counted by markShown.
            return showCount < exposeValue;
        default:
            // UntilOk, and any other type, shows the notice until markOkClicked has set
            // ok_clicked.
            return okClicked == 0;
        }
    }

    private void update(String set, Object[] args) {
        SQLiteDatabase db = Patcher.getInstance().getDatabase(false);
        // Makes sure the row exists so the UPDATE below always has a row to change; an existing
        // row is left as is.
        db.execSQL("INSERT OR IGNORE INTO notice_expose(event_id) VALUES(?)", new Object[] {eventId});
        // args must end with eventId to match the last placeholder, after the ones in set.
        db.execSQL("UPDATE notice_expose SET " + set + " WHERE event_id = ?", args);
    }

    public void markShown() {
        // The time comes first and eventId second, matching the placeholders in order.
        update("show_count = show_count + 1, last_shown = ?", new Object[] {System.currentTimeMillis(), eventId});
    }

    public void markOkClicked() {
        update("ok_clicked = 1", new Object[] {eventId});
    }

    public void dismiss() {
        Logger.debug("sspatcher", String.format("notice dismissed(%s)", eventId));
    }
}
