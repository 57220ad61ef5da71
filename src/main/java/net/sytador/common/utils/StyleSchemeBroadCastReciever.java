/*
 * Receives broadcasts whose action equals the app package name and passes their
 * "scheme_info_param" string to an anonymous StyleSchemeController. The controller's callbacks
 * decide which screen to open. Because the receiver's context is not an activity, each launch adds
 * FLAG_ACTIVITY_NEW_TASK. Depending on whether the main style activity is running, a target URL
 * goes to the web activity, the main activity or the intro activity. App payment and app login
 * results open the web activity, and card payment results are stored on the shared KcpConstants
 * instance.
 */
package net.sytador.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import net.sytador.common.CommApplication;
import net.sytador.common.activitys.CommIntroActivity;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.newweb.kcp.KcpConstants;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.qlibrary.contents.ContentsManager;

public class StyleSchemeBroadCastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(context.getPackageName())) {
            final String schemeData = intent.getStringExtra("scheme_info_param");
            StyleSchemeController schemeController = new StyleSchemeController() {

                @Override
                public void _search(String keyword) {
                    // The keyword is ignored. An empty URL sends control to the scheme-only branch
                    // of _execute, which reopens the main or intro screen with the original scheme
                    // data.
                    _execute(null, "");
                }

                @Override
                public void _searchCategory(CategoryInfoEntity category) {
                    _execute(null, "");
                }

                @Override
                public void appPay(String appPkg, String appKey, String appCode, String sdkVersion, String appSignature, String callbackUri, String orderNo, String params, String sign) {
                    // Builds the payment URL from the site URL, the fixed payment path, the raw
                    // params and the sign, then adds from_where=APP.
                    String webServerUrl = CommApplication.sApplicationInfo.getSiteUrl();
                    String openUrl = webServerUrl + "/gmkt.inc/Mobile/AppPayment/MobilePayment.aspx";
                    openUrl += ("?" + params + "&sign=" + sign + "&from_where=APP");
                    Intent intent = new Intent(context, StyleWebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // CLEAR_TASK together with NEW_TASK starts the web activity in a fresh task,
                    // replacing any activities already in it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    // The payment fields are also passed as separate extras next to the URL.
                    // appPayFromScheme marks the launch as coming from this path.
                    intent.putExtra("appPkg", appPkg);
                    intent.putExtra("appKey", appKey);
                    intent.putExtra("appCode", appCode);
                    intent.putExtra("sdkVersion", sdkVersion);
                    intent.putExtra("callbackUri", callbackUri);
                    intent.putExtra("appSignature", appSignature);
                    intent.putExtra("orderNo", orderNo);

                    intent.putExtra("url", openUrl);
                    intent.putExtra("appPayFromScheme", true);
                    context.startActivity(intent);
                }

                @Override
                public void appLoginResult(String key, String nextUrl) {
                    Intent webIntent = new Intent(context, StyleWebActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing web activity instance instead
                    // of stacking a new one.
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(webIntent);
                    // The key and next URL travel in a separate "Login_with_App" broadcast, not in
                    // the activity intent. That broadcast is sent after the activity start is
                    // requested.
                    Intent broadCast = new Intent();
                    broadCast.setAction("Login_with_App");
                    broadCast.putExtra("key", key);
                    broadCast.putExtra("nextUrl", nextUrl);
                    context.sendBroadcast(broadCast);
                }

                @Override
                public void _execute(String moveType, String moveUrl) {
                    if (!TextUtils.isEmpty(moveUrl)) {
                        // If the main activity is already running, the URL opens in a new web
                        // activity on top of it.
                        if (QstyleUtils.isActivityRunning(context, context.getPackageName(), "net.sytador.common.qstyle.activitys.StyleMainActivity")) {
                            Intent intent = new Intent(context, StyleWebActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", moveUrl);
                            context.startActivity(intent);
                        } else if (ContentsManager.getInstance().isContestsInstalled()) {
                            Intent intentForPushActionActivity = new Intent(context, StyleMainActivity.class);
                            intentForPushActionActivity.putExtra("pushUrl", moveUrl);
                            intentForPushActionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentForPushActionActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(intentForPushActionActivity);
                        } else {
                            // Otherwise the intro activity gets the raw scheme data, not the URL,
                            // and starts the app from the beginning.
                            Intent intent = new Intent(context, CommIntroActivity.class);
                            intent.putExtra("scheme_info_param", schemeData);
                            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    } else {
                        // With no URL and no scheme data, nothing is launched.
                        if (!TextUtils.isEmpty(schemeData)) {
                            if (QstyleUtils.isActivityRunning(context, context.getPackageName(), "net.sytador.common.qstyle.activitys.StyleMainActivity")) {
                                Intent intent = new Intent(context, StyleMainActivity.class);
                                intent.putExtra("scheme_info_param", schemeData);
                                // A running main activity is brought to the front with the scheme
                                // data rather than being created again.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, CommIntroActivity.class);
                                intent.putExtra("scheme_info_param", schemeData);
                                intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }
                    }
                }

                @Override
                public void kcpCardPay(Uri uri) {
                    KcpConstants kcpConstants = KcpConstants.getInstance();
                    // Only records the card payment result on the shared KcpConstants instance. No
                    // activity is started from here.
                    kcpConstants.b_type = true;
                    kcpConstants.m_uriResult = uri;
                }
            };
            schemeController.init(schemeData);
        }
    }
}
