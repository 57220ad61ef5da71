/*
 * Stand-in for the Fabric SDK (crash reporting is an outside service, not served here).
 * with() starts each kit it is given once per process and logs it; nothing leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Class<?>> sStarted = new ArrayList<Class<?>>();

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (!sStarted.contains(kit.getClass())) {
                sStarted.add(kit.getClass());
                kit.onStart(context.getApplicationContext());
                Log.i("Fabric", "started " + kit.getClass().getSimpleName());
            }
        }
    }
}
