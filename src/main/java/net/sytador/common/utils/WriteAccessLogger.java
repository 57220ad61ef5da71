package net.sytador.common.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Access log of the app's run: marks when the app started.
 */
public class WriteAccessLogger {
    private static long sAppStartTime;

    public static void startAppTime() {
        sAppStartTime = SystemClock.elapsedRealtime();
        Log.i("WriteAccessLogger", "app start at " + sAppStartTime + " ms since boot");
    }
}
