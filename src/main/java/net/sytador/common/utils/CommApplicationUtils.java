/*
 * Static helpers for app-wide tasks: two exit confirmations that, on confirm, register a restart
 * alarm through GDMServiceRestarter and then call requestKillProcess; removing session cookies and
 * asking the web holder for login info again; reading and overriding the resources' locale; and
 * wiping a WebView's history, caches and database files. The class holds no state, and its private
 * constructor keeps it from being instantiated.
 */
package net.sytador.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

import net.sytador.common.R;
import net.sytador.common.newweb.CommWebviewHoler;
import net.sytador.common.push.GDMServiceRestarter;
import net.sytador.common.views.RoundedDrawable;

public class CommApplicationUtils {

    private CommApplicationUtils() {
    }

    /**
     * Shows a plain confirm dialog. OK registers the restart alarm before the activity and process
     * are ended, so the alarm is scheduled while the process is still running. Cancel only
     * dismisses the dialog.
     */
    public static void showExitDialog(final Activity act) {
        new AlertDialog.Builder(act).setMessage(R.string.style_quit_message).setPositiveButton(R.string.ok_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GDMServiceRestarter.registerRestartAlram(act);
                        act.finish();

                        // Ends the process; the steps taken depend on the API level, as set out in
                        // requestKillProcess.
                        requestKillProcess(act);
                    }
                }).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds a title-less custom dialog from the ad layout. The banner image and its click handler
     * are set only when exitBannerBit is non-null; otherwise the image view keeps its layout
     * default. A banner click dismisses the dialog first and then passes the clicked view on to
     * listener.
     */
    public static void showExitDialogWithAd(final Activity act, Bitmap exitBannerBit, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(act);
        View contentView = inflater.inflate(R.layout.shopping_view_exit_dialog_ad, null, true);
        final Dialog exitDialog = new Dialog(act);

        if (exitBannerBit != null) {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.contentImageView);

            RoundedDrawable drawable = new RoundedDrawable(exitBannerBit, 10, 0);

            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    listener.onClick(v);
                }
            });
        }

        Button leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        Button rightButton = (Button) contentView.findViewById(R.id.btnRight);

        leftButton.setText(R.string.cancel_text);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        rightButton.setText(R.string.ok_text);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showExitDialog, this path does not call finish itself and leaves ending
                // the activity to requestKillProcess.
                GDMServiceRestarter.registerRestartAlram(act);
                requestKillProcess(act);
            }
        });

        // Color 0 is fully transparent, so only the inflated layout shows and the default dialog
        // window background does not.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // requestWindowFeature must come before setContentView, or the framework throws an
        // AndroidRuntimeException.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(contentView);
        exitDialog.show();
    }

    /**
     * 세션 쿠키를 지우고 로그인 정보를 다시 가져옴.
     */
    public static void removeSessionCookie() {
        // Any exception from the cookie manager or the web holder is only printed, so callers
        // never see a failure.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie("앱의 쿠키도메인");
            cookieManager.removeSessionCookie();

            // Runs only after the session cookies have been removed, so the login info request
            // follows the cleared session.
            CommWebviewHoler.executeJavascriptGetLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below FROYO it only asks ActivityManager to kill this package's background processes. From
     * FROYO up it moves the task to the back, finishes the activity and kills its own pid, then
     * makes the same background-process request.
     */
    public static void requestKillProcess(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            ActivityManager am = (ActivityManager) act.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(act.getPackageName());
        } else {
            act.moveTaskToBack(true);
            act.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            ActivityManager am = (ActivityManager) act.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(act.getPackageName());
        }

    }

    /**
     * Replaces only the language and keeps the current country. For example, a ko_KR configuration
     * with lan "en" becomes en_KR. The new locale is set as the JVM default and pushed into the
     * context's resources, so later resource lookups use it.
     */
    public static void setLocale(Context con, String lan) {
        // 현재 국가코드는 그대로 유지
        String countryCode = con.getResources().getConfiguration().locale.getCountry();
        Locale locale = new Locale(lan, countryCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        con.getResources().updateConfiguration(config, con.getResources().getDisplayMetrics());
    }

    /**
     * Reads the language from the resources' configuration, so it reflects the last setLocale call
     * made on the same resources.
     */
    public static String getLanguage(Context con) {
        return con.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 웹뷰 캐쉬 지움...
     *
     * @param webView 지울 웹뷰
     */
    public static void clearWebViewCache(WebView webView) {
        // A null webView is ignored. Otherwise the history, the caches including disk files and
        // the shown content are cleared, and the two WebView database files are deleted by name
        // from the context's database directory.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.getContext().deleteDatabase("webview.db");
            webView.getContext().deleteDatabase("webviewCache.db");

        }
    }
}
