/*
 * Runnable that releases the given wake lock when run. SSLocalPush posts it with a delay, and a
 * null lock is skipped.
 */
package kr.co.sysavan.sspush;

import android.os.PowerManager;

class WakeLockReleaser implements Runnable {

    final SSLocalPush owner;
    final PowerManager.WakeLock wakeLock;

    WakeLockReleaser(SSLocalPush owner, PowerManager.WakeLock wakeLock) {
        this.owner = owner;
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
