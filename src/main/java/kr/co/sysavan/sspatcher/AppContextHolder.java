package kr.co.sysavan.sspatcher;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application that Patcher.setApplication hands in, for the helpers that need a context.
 */
final class AppContextHolder {
    private static Context context = null;

    private AppContextHolder() {
    }

    static void init(Application application) {
        // get returns null until this runs. Holding the application statically keeps no activity
        // alive.
        context = application;
    }

    static Context get() {
        return context;
    }
}
