package com.peldavia.testsupport;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Stands in for the device clock's SystemClock.sleep on background threads: there it waits in real
 * time as on a device (and, as on a device, an interrupt does not cut the wait short but stays set),
 * where Robolectric only moves its clock, so the app's loops built on it would spin. The main thread
 * keeps Robolectric's behaviour.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }
}
