/*
 * Takes a scheme string, checks that it is a hierarchical styleh URI, picks the action from its
 * host and reads that action's query parameters. It then calls at most one of the abstract hooks a
 * subclass implements, or none when the action is unknown or a required parameter is missing.
 * Scheme and action names are compared without regard to case; parameter names are read exactly as
 * written.
 */
package net.sytador.common.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Parses the app's scheme (styleh://action?parameters) and calls the one matching action.
 */
public abstract class SchemeActionController {
    private static final String SCHEME = "styleh";

    public abstract void execute(String moveType, String moveUrl);

    public abstract void moveTab(String tabKey, String moveUrl);

    public abstract void search(String keyword);

    public abstract void searchCategory(CategoryInfoEntity category);

    public abstract void executeScanQR();

    public abstract void appLoginResult(String key, String nextUrl);

    public abstract void appPay(String appPkg, String appKey, String appCode, String sdkVersion, String appSignature,
                                String callbackUri, String orderNo, String params, String sign);

    public abstract void kcpCardPay(Uri uri);

    public void init(String schemeData) {
        if (TextUtils.isEmpty(schemeData)) {
            return;
        }
        Uri uri = Uri.parse(schemeData.trim());
        // Opaque URIs such as styleh:foo have no host, so this check also keeps them away from
        // getQueryParameter, which throws on them.
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return;
        }
        String action = uri.getHost().toLowerCase();
        if (action.equals("movetab")) {
            String tab = uri.getQueryParameter("tab");
            if (!TextUtils.isEmpty(tab)) {
                moveTab(tab, uri.getQueryParameter("url"));
            }
        } else if (action.equals("move")) {
            String type = uri.getQueryParameter("type");
            String url = uri.getQueryParameter("url");
            // Either parameter is enough, so execute may receive a null type or a null url.
            if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(url)) {
                execute(type, url);
            }
        } else if (action.equals("styleweb")) {
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                // Uses the same hook as move, but with no type.
                execute(null, url);
            }
        } else if (action.equals("searchtotal")) {
            String keyword = uri.getQueryParameter("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                search(keyword);
            }
        } else if (action.equals("searchcategory")) {
            String group = uri.getQueryParameter("groupCode");
            if (!TextUtils.isEmpty(group)) {
                // Only groupCode is required; the other three codes and the keyword may be null.
                searchCategory(new CategoryInfoEntity(new String[]{group, uri.getQueryParameter("gdlcCode"),
                        uri.getQueryParameter("gdmcCode"), uri.getQueryParameter("gdscCode")},
                        uri.getQueryParameter("keyword")));
            }
        } else if (action.equals("scanqr")) {
            // scanqr and kcpcardpay run without any parameter checks; kcpCardPay receives the
            // whole parsed URI.
            executeScanQR();
        } else if (action.equals("applogin")) {
            String key = uri.getQueryParameter("key");
            String nextUrl = uri.getQueryParameter("nextUrl");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(nextUrl)) {
                appLoginResult(key, nextUrl);
            }
        } else if (action.equals("apppay")) {
            String params = uri.getQueryParameter("params");
            String sign = uri.getQueryParameter("sign");
            // Only params and sign are required; the seven other values are passed as found,
            // possibly null.
            if (!TextUtils.isEmpty(params) && !TextUtils.isEmpty(sign)) {
                appPay(uri.getQueryParameter("appPkg"), uri.getQueryParameter("appKey"), uri.getQueryParameter("appCode"),
                        uri.getQueryParameter("sdkVersion"), uri.getQueryParameter("appSignature"),
                        uri.getQueryParameter("callbackUri"), uri.getQueryParameter("orderNo"), params, sign);
            }
        } else if (action.equals("kcpcardpay")) {
            kcpCardPay(uri);
        }
    }

    public static class CategoryInfoEntity {
        private final String[] categoryCodes;
        private final String keyword;

        public CategoryInfoEntity(String[] categoryCodes, String keyword) {
            // Stores the caller's array itself, so later changes to that array show through
            // getCategoryCodes.
            this.categoryCodes = categoryCodes;
            this.keyword = keyword;
        }

        /** [0] group, [1] gdlc, [2] gdmc, [3] gdsc; an absent code is null. */
        public String[] getCategoryCodes() {
            return categoryCodes;
        }

        public String getKeyword() {
            return keyword;
        }
    }
}
