/*
 * Drives the drawer's single sign-in/sign-out button. changeState stores the login flag and sets
 * the label. A click either runs a web logout, calling refreshView when it finishes, or opens the
 * site's login page through startWebActivity.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.newweb.WebLogoutHelper;
import net.sytador.common.views.CommLoadingDaialog;

public abstract class LogInOutHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private Button mSignInOutBtn;

    /**
     * Stays false until changeState is called, so an unbound row acts as a sign-in button.
     */
    private Boolean isLogin = false;

    public LogInOutHolder(View itemView) {
        super(itemView);
        this.mContext = itemView.getContext();
        mSignInOutBtn = (Button) itemView.findViewById(R.id.login_out_btn);
        init();
    }

    private void init() {
        mSignInOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLogin) {
                    // The helper gets a loading dialog on the same context. refreshView runs from
                    // its logOutFinished callback, not right after logout() returns.
                    WebLogoutHelper webLogoutHelper = new WebLogoutHelper(mContext, new CommLoadingDaialog(mContext)) {
                        @Override
                        public void logOutFinished() {
                            refreshView();
                        }
                    };
                    webLogoutHelper.logout();
                } else {
                    // The login page address is built on the secure site base from the application
                    // info.
                    String signInUrl = CommApplication.sApplicationInfo.getSiteSSLUrl() + "/gmkt.inc/Mobile/Login/Login.aspx";
                    startWebActivity(signInUrl);
                }
            }
        });
    }

    public void changeState(boolean isLogin) {
        // The flag and the label are set together here, so the click behaviour matches the text
        // shown.
        this.isLogin = isLogin;
        setLoginText(isLogin);
    }

    private void setLoginText(boolean isLogin) {
        if(isLogin) {
            mSignInOutBtn.setText(mContext.getResources().getString(R.string.sign_out));
        } else {
            mSignInOutBtn.setText(mContext.getResources().getString(R.string.sign_in));
        }
    }

    public abstract void startWebActivity(String linkUrl);

    public abstract void refreshView();
}
