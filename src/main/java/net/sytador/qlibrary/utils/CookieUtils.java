package net.sytador.qlibrary.utils;

import android.webkit.CookieManager;

public class CookieUtils {

    /** Writes the web views' cookies to storage. */
    public static void syncCookie() {
        CookieManager.getInstance().flush();
    }
}
