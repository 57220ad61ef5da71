/*
 * A lazily created singleton whose init passes the application context and the push type's enum
 * name, "GCM" or "GDM", to PushServiceClient.register.
 */
package net.sytador.common.push;

import android.content.Context;

import net.sytador.pushservice.PushServiceClient;

/**
 * Registers the device with the chosen push service, which keeps the registration.
 */
public class SytadorPushServiceRegister {
    public enum PushServiceType { GCM, GDM }

    private static SytadorPushServiceRegister sInstance;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized SytadorPushServiceRegister getInstance() {
        if (sInstance == null) {
            sInstance = new SytadorPushServiceRegister();
        }
        return sInstance;
    }

    public void init(Context context, PushServiceType pushType) {
        // The application context is passed so the push client holds on to no activity.
        PushServiceClient.register(context.getApplicationContext(), pushType.name());
    }
}
