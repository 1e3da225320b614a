package kr.co.sysavan.sspatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of four threads for one download run; ShutdownExecutorRunnable shuts it down.
 */
class DownloadExecutor extends ThreadPoolExecutor {

    DownloadExecutor() {
        // Core and maximum are both four, so extra tasks wait in the unbounded queue, and the zero
        // keep-alive never applies.
        super(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
