package net.sytador.qlibrary.Log;

import android.content.Context;

/**
 * Holds the application context for the library classes.
 */
public class LogHelperForLib {
    private static Context sAppContext;

    public static void setApplicationContext(Context context) {
        sAppContext = context;
    }
}
