/*
 * Stand-in for the WakefulIntentService library, which no registry here serves: written from the
 * app's calls. Work sent with sendWakefulWork runs in doWakefulWork on the IntentService's worker
 * thread while a partial wake lock keeps the device awake.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock sWakeLock;

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (sWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            sWakeLock.setReferenceCounted(true);
        }
        return sWakeLock;
    }

    /**
     * Takes the wake lock, then starts the service with the intent. The lock is released once
     * doWakefulWork has handled it.
     */
    public static void sendWakefulWork(Context context, Intent intent) {
        getWakeLock(context).acquire();
        context.startService(intent);
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getWakeLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
