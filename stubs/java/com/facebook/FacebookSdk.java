/*
 * Stand-in for the Facebook SDK (an outside service, not served here). sdkInitialize only
 * remembers the application context and logs it.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static Context sContext;

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialized for " + sContext.getPackageName());
    }
}
