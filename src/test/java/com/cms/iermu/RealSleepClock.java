package com.cms.iermu;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device, at a fifth of the time, so the wizard's one-second ticker and
 * its scan passes run at a bounded pace; the screen's clock moves only when a test idles it.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis / 5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
