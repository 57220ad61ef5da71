package net.sytador.common;

import net.sytador.common.utils.managers.PreferenceManager;

/**
 * Robolectric uses this in place of CommApplication: it points the "openApiUrl" preference at the stub server
 * (system property "stub.url", set by StubServerRule) before the app starts.
 */
public class TestCommApplication extends CommApplication {
    @Override
    public void onCreate() {
        String stubUrl = System.getProperty("stub.url");
        if (stubUrl != null) {
            PreferenceManager.getInstance(this).setString("openApiUrl", stubUrl);
        }
        super.onCreate();
    }
}
