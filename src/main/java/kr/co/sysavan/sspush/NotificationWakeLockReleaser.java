/*
 * Posted with a delay to release a notification wake lock; it does nothing when waking was off or
 * no lock was obtained.
 */
package kr.co.sysavan.sspush;

import android.os.PowerManager;

final class NotificationWakeLockReleaser implements Runnable {
	final boolean wakeOn;
	final PowerManager.WakeLock wakeLock;

	NotificationWakeLockReleaser(boolean wakeOn, PowerManager.WakeLock wakeLock) {
		this.wakeOn = wakeOn;
		this.wakeLock = wakeLock;
	}

	@Override
	public void run() {
		if (this.wakeOn && this.wakeLock != null) {
			this.wakeLock.release();
		}
	}
}
