/*
 * A process-wide singleton that turns events into JSON strings and queues them in a synchronized
 * list until flush. init must run before getVersionString can read the package. logEvent stamps
 * each event with the current time and with the session set by setSession.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects usage events as JSON. There is no stats server: flush writes the pending events to the
 * debug log and empties the list.
 */
public final class StatsTracker {
    private static final StatsTracker instance = new StatsTracker();

    /**
     * The synchronized wrapper covers single adds, but iteration still needs the list's own lock,
     * which flush takes.
     */
    final List<String> pending = Collections.synchronizedList(new ArrayList<String>());
    private Context context = null;
    private String cmsId = null;
    private String marketId = null;
    private String flags = null;
    private int session = 0;

    private StatsTracker() {
    }

    public static StatsTracker getInstance() {
        return instance;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public void init(Context context, String cmsId, String marketId, String flags) {
        this.context = context;
        this.cmsId = cmsId;
        this.marketId = marketId;
        this.flags = flags;
    }

    /** The installed versionName, or def before init or when there is none. */
    public String getVersionString(String def) {
        if (context == null) {
            return def;
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? def : name;
        } catch (Exception e) {
            return def;
        }
    }

    public void logEvent(String type, String action, String label) {
        try {
            // Keys are put in the order event, action, time, session, so an action named time or
            // session is overwritten. For example, logEvent("patch", "result", "ok") before any
            // setSession gives event patch, result ok, the current time and session 0.
            JSONObject event = new JSONObject();
            event.put("event", type);
            event.put(action, label);
            event.put("time", currentTime());
            event.put("session", session);
            track(event.toString());
        } catch (JSONException e) {
            Logger.error("sspatcher", "", e);
        }
    }

    public void track(String json) {
        pending.add(json);
    }

    public void flush() {
        // Holding the list's lock stops other threads from adding between the loop and clear, so
        // no event is cleared without being logged.
        synchronized (pending) {
            for (String json : pending) {
                Logger.debug("sspatcher_stats", json);
            }
            pending.clear();
        }
    }

    public void setSession(int session) {
        this.session = session;
    }
}
