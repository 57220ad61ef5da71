package net.sytador.qlibrary.Log;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * App logger: keeps the report header (server, key, version, user, app number, user agent) and the lines
 * logged with save=true; writes to logcat when the caller or the log mode asks for it.
 * Log mode (the app info's LogMode): 1 writes every line to logcat, any other value only on request.
 */
public class Logger {
    private static final int MODE_LOGCAT_ALL = 1;

    private static Logger sInstance;

    private String mServerUrl;
    private String mApiKey;
    private String mAppVersion;
    private String mUserInfo;
    private String mAppNo;
    private String mUserAgent;
    private int mMode;
    private final List<String> mSavedLines = new ArrayList<String>();

    public static synchronized Logger getInstance() {
        if (sInstance == null) {
            sInstance = new Logger();
        }
        return sInstance;
    }

    public synchronized void init(Context context, String logDir, String serverURL, String apiKey, String appVersion,
                                  String userInfo, String appNo, String userAgent) {
        mServerUrl = serverURL;
        mApiKey = apiKey;
        mAppVersion = appVersion;
        mUserInfo = userInfo;
        mAppNo = appNo;
        mUserAgent = userAgent;
    }

    public synchronized void setMode(int mode) {
        mMode = mode;
    }

    public synchronized void log(boolean save, boolean showLogCat, int priority, String tag, String filter, String msg) {
        if (showLogCat || mMode == MODE_LOGCAT_ALL) {
            Log.println(priority, tag, "[" + filter + "] " + msg);
        }
        if (save) {
            mSavedLines.add("[app:" + mAppNo + " v" + mAppVersion + "]" + mUserInfo + " " + tag + "/" + filter + ": " + msg);
        }
    }

    public synchronized void cleanAll() {
        mSavedLines.clear();
    }
}
