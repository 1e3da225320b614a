package kr.co.sysavan.sspatcher;

import java.util.concurrent.ThreadPoolExecutor;


/**
 * The one pool that requests share; it is made on first use and never shut down.
 */
final class SharedExecutor {
    private static ThreadPoolExecutor executor = null;

    private SharedExecutor() {
    }

    /**
     * Synchronized, so two first callers never build two pools.
     */
    static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new DownloadExecutor();
        }
        return executor;
    }
}
