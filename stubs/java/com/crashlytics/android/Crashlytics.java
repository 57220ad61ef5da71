/*
 * Stand-in for the Crashlytics kit (crash reporting is an outside service, not served here).
 * It records what it is given (user id, keys, exceptions) in memory and writes it to logcat.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static String sUserIdentifier;
    private static final Map<String, String> sKeys = new HashMap<String, String>();
    private static final List<Throwable> sExceptions = new ArrayList<Throwable>();

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "crash reporting stand-in for " + context.getPackageName());
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
        Log.i(TAG, "user " + identifier);
    }

    public static void setString(String key, String value) {
        sKeys.put(key, value);
        Log.i(TAG, key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        sExceptions.add(throwable);
        Log.w(TAG, "non-fatal " + sKeys, throwable);
    }
}
