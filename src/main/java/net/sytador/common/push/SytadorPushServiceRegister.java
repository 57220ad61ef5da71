package net.sytador.common.push;

import android.content.Context;

import net.sytador.pushservice.PushServiceClient;

/**
 * Registers the device with the chosen push service and keeps the registration.
 */
public class SytadorPushServiceRegister {
    public enum PushServiceType { GCM, GDM }

    private static SytadorPushServiceRegister sInstance;

    private PushServiceType mPushType;
    private String mRegistrationId;

    public static synchronized SytadorPushServiceRegister getInstance() {
        if (sInstance == null) {
            sInstance = new SytadorPushServiceRegister();
        }
        return sInstance;
    }

    public void init(Context context, PushServiceType pushType) {
        mRegistrationId = PushServiceClient.register(context.getApplicationContext(), pushType.name());
        mPushType = pushType;
    }

    public PushServiceType getPushType() {
        return mPushType;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
