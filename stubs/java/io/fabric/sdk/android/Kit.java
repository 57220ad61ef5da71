/*
 * Stand-in for the Fabric SDK's kit type (crash reporting is an outside service, not served here).
 * A kit is what Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
