package net.sytador.common.newweb;

import android.content.Context;
import android.webkit.CookieManager;

import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.views.CommLoadingDaialog;

/**
 * Signs the user out: clears the stored login and the session cookies behind a loading dialog,
 * then calls logOutFinished.
 */
public abstract class WebLogoutHelper {
    private Context mContext;
    private CommLoadingDaialog mLoadingDialog;

    public WebLogoutHelper(Context context, CommLoadingDaialog loadingDialog) {
        mContext = context;
        mLoadingDialog = loadingDialog;
    }

    public void logout() {
        mLoadingDialog.show();
        PreferenceLoginManager.getInstance(mContext).clearLoginInfo();
        CookieManager.getInstance().removeSessionCookie();
        mLoadingDialog.dismiss();
        logOutFinished();
    }

    public abstract void logOutFinished();
}
