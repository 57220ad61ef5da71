/*
 * Stand-in for the Facebook SDK (an outside service, not served here). sdkInitialize only logs
 * the application it was given.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static synchronized void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
