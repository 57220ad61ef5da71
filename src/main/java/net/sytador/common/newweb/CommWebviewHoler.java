/*
 * Keeps one process-wide hidden web view controller that loads the site's app-view-today page with
 * the app's headers and user agent, then runs that page's scripts to fetch the login info and the
 * today's-view goods. Answers come back asynchronously: the page calls the registered bridge
 * object, which reposts each answer to the main thread, where onReturned either saves the login
 * info or stores the goods list and hands it to the listeners queued since the last answer. The
 * static controller, listener queue and handler are shared by every caller.
 * executeJavascriptGetLoginInfo does nothing until initWebController or a load has created the
 * controller.
 */
package net.sytador.common.newweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.sytador.common.CommApplication;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.common.utils.managers.TodaysViewDataManager;
import net.sytador.qlibrary.web.QooWebLoadInfoData;
import net.sytador.qlibrary.web.QooWebviewController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's background web view. It keeps the site's app page loaded and asks its scripts for the
 * login info and the today's-view goods; the answers come back through the bridge object.
 */
public class CommWebviewHoler {

    /**
     * The bridge name and return method are passed with every script call, so the page reports
     * each result through ReturnBridge.onReturnValue under this name; renaming either side alone
     * breaks the round trip.
     */
    private static final String BRIDGE_NAME = "QstyleAppBridge";
    private static final String RETURN_METHOD = "onReturnValue";
    private static final String APP_VIEW_TODAY_PATH = "/gmkt.inc/Mobile/App/AppViewToday.aspx";

    /**
     * These IDs travel with each script call and come back in onReturnValue, so onReturned can
     * tell which request an answer belongs to.
     */
    private static final int FUNCTION_LOGIN_INFO = 1;
    private static final int FUNCTION_TODAYS_VIEW = 2;

    static QooWebviewController sController;
    /**
     * Listeners waiting for the next today's-view answer; onReturned empties it each time one
     * arrives, so a single answer serves every request queued before it.
     */
    private static final ArrayList<DataReceivedListener> sTodaysListeners = new ArrayList<DataReceivedListener>();
    /**
     * Bound to the main looper so bridge callbacks, which the web view delivers on a background
     * thread, are handled on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public interface DataReceivedListener {
        void onReceived(String data);
    }

    /** The headers every page of the site is loaded with. */
    public static QooWebLoadInfoData createWebLoadInfo(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", PreferenceManager.getInstance(context).getLanguageType());
        headers.put("X-App-Code", CommApplication.sApplicationInfo.getSytadorAppCode());
        headers.put("X-App-Currency", CommApplication.sApplicationInfo.getCurrencyCode());
        return new QooWebLoadInfoData(headers);
    }

    public static void initWebController(Context context, boolean isAppRunning) {
        // The application context is used so the long-lived static controller holds on to no
        // activity.
        Context appContext = context.getApplicationContext();
        // The controller, its client and the bridge are made once; later calls only refresh the
        // load headers and the user agent.
        if (sController == null) {
            sController = new QooWebviewController(appContext);
            sController.setWebViewClient(new WebViewClient());
            sController.addJavascriptInterface(new ReturnBridge(), BRIDGE_NAME);
        }
        sController.setWebLoadInfoData(createWebLoadInfo(appContext));
        sController.setCustomUserAgent(QstyleUtils.getCustomUserAgent(appContext));
        // With false the controller is only set up; loadAppViewTodayUrl relies on this so the page
        // is not loaded twice.
        if (isAppRunning) {
            loadAppViewTodayUrl(appContext);
        }
    }

    public static void loadAppViewTodayUrl(Context context) {
        if (sController == null) {
            initWebController(context, false);
        }
        sController.loadUrl(CommApplication.sApplicationInfo.getSiteUrl() + APP_VIEW_TODAY_PATH);
    }

    public static void executeJavascriptGetLoginInfo() {
        if (sController != null) {
            sController.excuteJavascriptForReturnValue(FUNCTION_LOGIN_INFO, "getAppLoginInfo()", BRIDGE_NAME, RETURN_METHOD);
        }
    }

    public static void getTodaysViewGoodsList(Context context, DataReceivedListener listener) {
        // Without a controller this creates it and starts loading the page before the script call
        // below is issued.
        if (sController == null) {
            loadAppViewTodayUrl(context);
        }
        // The listener is queued before the script runs so it is in place when the answer is
        // posted back.
        sTodaysListeners.add(listener);
        sController.excuteJavascriptForReturnValue(FUNCTION_TODAYS_VIEW, "getTodaysViewGoodsList()", BRIDGE_NAME, RETURN_METHOD);
    }

    /** The page calls QstyleAppBridge.onReturnValue(functionID, result); the work runs on the main thread. */
    public static class ReturnBridge {
        @JavascriptInterface
        public void onReturnValue(final int functionID, final String value) {
            // Posting moves the work off the bridge thread onto the main thread, where the
            // listener queue and the stored data are handled.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    onReturned(functionID, value);
                }
            });
        }
    }

    private static void onReturned(int functionID, String value) {
        // A local copy is filled and the queue cleared before anyone is notified, so a listener
        // that asks again inside onReceived is queued for the next answer instead of being called
        // with this one.
        ArrayList<DataReceivedListener> listeners = new ArrayList<DataReceivedListener>();
        try {
            if (functionID == FUNCTION_LOGIN_INFO) {
                saveLoginInfo(value);
            } else if (functionID == FUNCTION_TODAYS_VIEW) {
                listeners.addAll(sTodaysListeners);
                sTodaysListeners.clear();
                TodaysViewDataManager.getInstance(CommApplication.sAppContext).setItemList(value);
            }
        } catch (JsonParseException | IllegalStateException e) {
            // the page answered something that is not the expected JSON
            e.printStackTrace();
            // On a parse failure the today's-view listeners already taken from the queue are not
            // called.
            return;
        }
        // Listeners get the raw answer string; for a login-info answer the copy is empty and
        // nobody is called.
        for (DataReceivedListener listener : listeners) {
            listener.onReceived(value);
        }
    }

    /** The page answers {"login_key": "...", "login_info": {...}}; no key means logged out. */
    private static void saveLoginInfo(String value) {
        // A null or empty answer becomes an empty object and so clears the login; JSON that is not
        // an object throws IllegalStateException, which onReturned catches.
        JsonObject result = TextUtils.isEmpty(value) ? new JsonObject() : JsonParser.parseString(value).getAsJsonObject();
        PreferenceLoginManager loginManager = PreferenceLoginManager.getInstance(CommApplication.sAppContext);
        // The login is saved only when both fields exist and the key is not empty; for example
        // {"login_key":"","login_info":{}} clears it. login_info is stored as its JSON text.
        if (result.has("login_key") && result.has("login_info") && !TextUtils.isEmpty(result.get("login_key").getAsString())) {
            loginManager.setLoginInfo(result.get("login_key").getAsString(), result.get("login_info").toString());
        } else {
            loginManager.clearLoginInfo();
        }
    }
}
