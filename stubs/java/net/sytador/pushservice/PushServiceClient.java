package net.sytador.pushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * STAND-IN for the push services (GCM and GDM), which are not served here. It does the registration
 * bookkeeping locally: one registration id per service, made on first register and kept in the app's
 * preferences. No network.
 */
public class PushServiceClient {
    private static final String PREFS = "push_service_standin";

    public static void register(Context context, String service) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(service, null);
        if (id == null) {
            id = service + ":" + UUID.randomUUID().toString();
            prefs.edit().putString(service, id).apply();
        }
        Log.i("PushServiceClient", "registered with " + service + ": " + id);
    }
}
