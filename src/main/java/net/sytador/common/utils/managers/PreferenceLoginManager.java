/*
 * Stores the login key and the login info JSON in the same preferences file as PreferenceManager
 * and announces changes over EventBus. Each getInstance call builds a new manager, but all of them
 * read and write the same stored values, and no login state is held in memory.
 */
package net.sytador.common.utils.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.sytador.common.jsonentity.qstyle.LoginInfoData;
import net.sytador.common.utils.EventBusUtils;
import net.sytador.qlibrary.eventbus.EventBus;

/**
 * The stored login: the login key and the login info JSON. Logged in means both are stored and the JSON parses;
 * every getter answers from that one rule.
 */
public class PreferenceLoginManager {
    private static final String KEY_LOGIN_KEY = "loginKey";
    private static final String KEY_LOGIN_INFO = "loginInfo";

    private final SharedPreferences mPrefs;

    private PreferenceLoginManager(Context context) {
        mPrefs = context.getSharedPreferences(PreferenceManager.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceLoginManager getInstance(Context context) {
        return new PreferenceLoginManager(context);
    }

    /** Null when logged out. */
    public LoginInfoData getLoginInfoValue() {
        String key = mPrefs.getString(KEY_LOGIN_KEY, "");
        String json = mPrefs.getString(KEY_LOGIN_INFO, "");
        // A key without info, or info without a key, counts as logged out.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Unparseable JSON, or the JSON literal null for which Gson returns null, also reads
            // as logged out.
            return new Gson().fromJson(json, LoginInfoData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isLogin() {
        return getLoginInfoValue() != null;
    }

    /** "" when logged out. */
    public String getLoginKeyValue() {
        return isLogin() ? mPrefs.getString(KEY_LOGIN_KEY, "") : "";
    }

    /** "" when logged out. */
    public String getLoginInfoJson() {
        return isLogin() ? mPrefs.getString(KEY_LOGIN_INFO, "") : "";
    }

    public void setLoginInfo(String loginKey, String loginInfoJson) {
        boolean changed = !TextUtils.equals(loginKey, mPrefs.getString(KEY_LOGIN_KEY, ""))
                || !TextUtils.equals(loginInfoJson, mPrefs.getString(KEY_LOGIN_INFO, ""));
        // Writes both values even when they are unchanged; commit is synchronous, so readers see
        // the new values before the event is posted.
        mPrefs.edit().putString(KEY_LOGIN_KEY, loginKey).putString(KEY_LOGIN_INFO, loginInfoJson).commit();
        if (changed) {
            // The event is posted only when either value differed, so clearing an already cleared
            // login posts nothing.
            EventBus.getDefault().post(new EventBusUtils.QstyleEventObj("Refresh_Login_info"));
        }
    }

    public void clearLoginInfo() {
        setLoginInfo("", "");
    }
}
