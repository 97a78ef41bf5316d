/*
 * Holds one screen wake lock for the whole process, created lazily and released on demand.
 */
package quasadex;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while the game activity is started (needs the WAKE_LOCK permission).
 */
public class WakeLockUtil {
    private static PowerManager.WakeLock mWakeLock = null;

    public static void acquireLock(Context context) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "quasadex:game");
        }
        // Wake locks count acquires by default. The isHeld check turns repeated calls into one
        // hold, which a single release undoes.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public static void releaseLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }
}
