/*
 * Wraps one private SharedPreferences file, also used by PreferenceLoginManager, with typed
 * getters and setters for settings and counters. Each getInstance call returns a new wrapper over
 * that file. Every write uses commit, so the value is on disk when the setter returns. The cart
 * and Qpost message counters go through putCount and post EventBus badge events only when the
 * stored number actually changes.
 */
package net.sytador.common.utils.managers;

import android.content.Context;
import android.content.SharedPreferences;

import net.sytador.common.utils.EventBusUtils;
import net.sytador.qlibrary.eventbus.EventBus;

/**
 * The app's stored settings and counters (SharedPreferences).
 */
public class PreferenceManager {
    /**
     * Package-private so that PreferenceLoginManager opens the same file.
     */
    static final String PREFERENCE_NAME = "qstyle_preference";

    private static final String KEY_TRACKING_CODE = "trackingCode";
    private static final String KEY_TRACKING_VALUE = "trackingValue";
    private static final String KEY_QPOST_MESSAGE_COUNT = "qpostMessageCount";
    private static final String KEY_CART_COUNT = "currentCartCount";
    private static final String KEY_TALK_POST_COUNT = "talkPostCount";
    private static final String KEY_LANGUAGE_TYPE = "languageType";
    private static final String KEY_TEST_CONTENTS = "currentTestContents";
    private static final String KEY_SHOW_ERROR_LOG = "showErrorLog";
    private static final String KEY_PUSH_TYPE = "currentPushType";
    private static final String KEY_DEVELOPER_MODE = "developerMode";
    private static final String KEY_LATEST_VERSION = "latestVersion";

    /** "<contents name>,<version>"; an empty name means no test contents. */
    private static final String DEFAULT_TEST_CONTENTS = ",0";

    private final SharedPreferences mPrefs;

    private PreferenceManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceManager getInstance(Context context) {
        return new PreferenceManager(context);
    }

    /**
     * Reads any key of the shared file, including those the named accessors and
     * PreferenceLoginManager use; returns null when the key is absent.
     */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * Returns 0 when the key is absent, the same as a stored 0.
     */
    public float getFloat(String key) {
        return mPrefs.getFloat(key, 0f);
    }

    public void putFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).commit();
    }

    public void setTrackingData(String code, String value) {
        // Both tracking values go in one commit, so they are stored together.
        mPrefs.edit().putString(KEY_TRACKING_CODE, code).putString(KEY_TRACKING_VALUE, value).commit();
    }

    public int getQpostMessageCount() {
        return mPrefs.getInt(KEY_QPOST_MESSAGE_COUNT, 0);
    }

    public void setQpostMessageCount(int count) {
        if (putCount(KEY_QPOST_MESSAGE_COUNT, count)) {
            EventBus.getDefault().post(new EventBusUtils.QstyleEventObj("event_action_qbox_badge_change"));
        }
    }

    public int getCurrentCartCount() {
        return mPrefs.getInt(KEY_CART_COUNT, 0);
    }

    public void setCurrentCartCount(int count) {
        if (putCount(KEY_CART_COUNT, count)) {
            EventBus.getDefault().post(new EventBusUtils.QstyleEventObj("event_action_cart_badge_change"));
        }
    }

    public int getTalkPostCount() {
        return mPrefs.getInt(KEY_TALK_POST_COUNT, 0);
    }

    public void setTalkPostCount(int count) {
        // Uses the same change check as the other counters, but no event follows.
        putCount(KEY_TALK_POST_COUNT, count);
    }

    /** Returns whether the stored value changed. */
    private boolean putCount(String key, int count) {
        // Compares against a default of 0, so setting 0 on an absent key writes nothing and
        // returns false; with 3 stored, setting 3 returns false, and setting 5 writes and returns
        // true.
        if (mPrefs.getInt(key, 0) == count) {
            return false;
        }
        mPrefs.edit().putInt(key, count).commit();
        return true;
    }

    public String getLanguageType() {
        return mPrefs.getString(KEY_LANGUAGE_TYPE, null);
    }

    public void setLanguageType(String languageType) {
        mPrefs.edit().putString(KEY_LANGUAGE_TYPE, languageType).commit();
    }

    public String getCurrentTestContents() {
        // Falls back to the empty-name default when nothing is stored.
        return mPrefs.getString(KEY_TEST_CONTENTS, DEFAULT_TEST_CONTENTS);
    }

    public boolean getShowErrorLog() {
        return mPrefs.getBoolean(KEY_SHOW_ERROR_LOG, false);
    }

    public String getCurrentPushType() {
        return mPrefs.getString(KEY_PUSH_TYPE, null);
    }

    public void setCurrentPushType(String pushType) {
        mPrefs.edit().putString(KEY_PUSH_TYPE, pushType).commit();
    }

    public boolean isDeveloperMode() {
        return mPrefs.getBoolean(KEY_DEVELOPER_MODE, false);
    }

    public String getLatestVersion() {
        return mPrefs.getString(KEY_LATEST_VERSION, null);
    }

    public void setLatestVersion(String version) {
        mPrefs.edit().putString(KEY_LATEST_VERSION, version).commit();
    }
}
