/*
 * Keeps at most one lock in a static field: acquire releases any lock still held before creating
 * and taking a new one, and release drops it and clears the field.
 */
package com.am.donor;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that wakes the device when a push message comes in.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Clearing the field means a second release call does nothing.
		wakeLock = null;
	}
}
