package net.sytador.common.newweb.kcp;

import android.net.Uri;

/**
 * Hands the result of the KCP card-payment scheme over to the web payment screen.
 */
public class KcpConstants {
    private static final KcpConstants sInstance = new KcpConstants();

    public boolean b_type;
    public Uri m_uriResult;

    public static KcpConstants getInstance() {
        return sInstance;
    }
}
