/*
 * Static wrappers over android.util.Log with one switch for the chatty levels; nothing is buffered
 * or formatted here.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

/**
 * The libraries' log. debug and info reach android.util.Log only while enabled is set; warn and
 * error always do.
 */
public final class Logger {
    /**
     * Global and unsynchronized; changing it affects every later debug and info call in the
     * process.
     */
    public static boolean enabled = false;
    public static final Logger defaultLogger = new Logger();

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.d(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
