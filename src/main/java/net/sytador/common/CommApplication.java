/*
 * Sets up process-wide services when the app starts and keeps shared state that activities reach
 * through static members. onCreate runs these steps in order: the resource info object, the image
 * loader, the logger, the contents manager, the Volley queue, and then the locale from the stored
 * or device language. Last, it starts an asynchronous load of bundled contents that can replace
 * sApplicationInfo and the contents manager's API URL. Activities register in a static list whose
 * last index counts as the current one, and the parent and child lookups are derived from that
 * index. After onTerminate drops the list, the stack methods return -1 or null.
 */
package net.sytador.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.sytador.common.jsonentity.AppResourceInfoData;
import net.sytador.common.jsonentity.qstyle.LoginInfoData;
import net.sytador.common.newweb.CommWebviewHoler;
import net.sytador.common.push.SytadorPushServiceRegister;
import net.sytador.common.utils.CommApplicationUtils;
import net.sytador.common.utils.CrashlyticsUtil;
import net.sytador.common.utils.Qoo10ImageLoader;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.WriteAccessLogger;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.common.utils.managers.VolleyRequestManager;
import net.sytador.qlibrary.Log.LogHelperForLib;
import net.sytador.qlibrary.Log.Logger;
import net.sytador.qlibrary.contents.ContentsLoadData;
import net.sytador.qlibrary.contents.ContentsManager;
import net.sytador.qlibrary.contents.ContentsManagerConfiguration;
import net.sytador.qlibrary.contents.OnContentsManagerListener;

public class CommApplication extends MultiDexApplication {
    /**
     * Passed to the contents manager builder as the name of its contents version file.
     */
    private final String contentsFileName_style = "contents_version.json";

    /**
     * Assigned in onCreate, and read by getUniversalImageLoader and initContentsAppResource, so
     * neither works before onCreate has set it.
     */
    public static Context sAppContext;

    /**
     * True when either the style main activity or the intro activity is a base activity; the
     * contents callback reads it to set up the web controller and to decide whether to drop the
     * session cookie.
     */
    public static boolean sIsAppRunning;

    /**
     * Ordered list of registered activities; the last entry is treated as the current activity. It
     * is set to null in onTerminate.
     */
    private static ArrayList<Activity> sActivityStack = new ArrayList<Activity>();

    private static ImageLoaderConfiguration mConfig = null; // 거의 모든 기능 설정은 여기서 담당
    private static Qoo10ImageLoader mImageLoader = null; // universal 기본 이미지로더는 view를 넘겨받는 메소드 위주라 url을 넘겨받는 메소드를 확장한 이 클래스 사용
    private static DisplayImageOptions sOptions = null;

    public static boolean stopTimer = false;
    public static boolean auctioStopTimer = false;

    public static int javaScriptErrorCnt = 0;

    public static int sScriptUncaughtErrorCount = 0;

    /**
     * Starts as an empty object from initAppResourceInfoData; the contents callback swaps it for
     * parsed data. initLogger and initContentsManager read it before that swap.
     */
    public static AppResourceInfoData sApplicationInfo;

    /**
     * Kept in a static field so the contents callback can later change its open API URL.
     */
    private static ContentsManagerConfiguration configuration;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the other setup steps, so crashes in them can reach Crashlytics.
        Fabric.with(this, new Crashlytics());  //FABRIC 크래시로그

        sAppContext = getApplicationContext();
        // Checks both activity class names; either one running as a base activity marks the app as
        // running.
        sIsAppRunning = QstyleUtils.isBaseActivityRunning(this, getPackageName(), "net.sytador.common.qstyle.activitys.StyleMainActivity")
                || QstyleUtils.isBaseActivityRunning(this, getPackageName(), "net.sytador.common.activitys.CommIntroActivity");

        WriteAccessLogger.startAppTime();

        // Must come before initLogger, which dereferences sApplicationInfo with no null check.
        initAppResourceInfoData();
        // Called only for its side effect of building and initialising the loaders; sAppContext is
        // assigned just above.
        getUniversalImageLoader();

        initLogger(); //Logger반드시 컨텐츠 초기화 전에
        // The contents manager receives the Volley queue here, and the queue is only started by
        // the next call.
        initContentsManager(); //컨텐츠 매니저 반드시 volley 초기화전에

        initVolleyManager();

        //Facebook sdk 초기화 [sAppContext를 사용하므로 초기 onCreate 초기화 부분보단 하단에 호출하는걸 추천]
        FacebookSdk.sdkInitialize(sAppContext);

        CrashlyticsUtil.initCrashlytics(sAppContext);

        //Localization Setting
        String lan = PreferenceManager.getInstance(this).getLanguageType();

        // No stored language means first launch: the device language is used and saved so later
        // launches and configuration changes reuse it.
        if (lan == null) { //언어가 아직 지정되지 않았을 경우 기기설정값의 언어 체크
            lan = QstyleUtils.getLangCodeByDeviceSetting(sAppContext);
            PreferenceManager.getInstance(sAppContext).setLanguageType(lan);
        }

        CommApplicationUtils.setLocale(this, lan); //세팅된 언어별로 번역 처리 (Application 단계)

        // Runs last because its callback uses the configuration built in initContentsManager.
        initContentsAppResource();
    }

    /**
     * override and setting locale when forced to configuration change
     * @param newConfig current configuration for change
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the stored language after every configuration change so the system locale
        // does not replace it.
        String lan = PreferenceManager.getInstance(this).getLanguageType();

        // With no stored language the system locale is left as it is.
        if (lan != null) {
            CommApplicationUtils.setLocale(this, lan);
        }
    }

    //app update시 바로가기 초기화 처리
    @SuppressWarnings("unused")
    private void deleteLauncherShortCut() {
        // Broadcasts the launcher's uninstall-shortcut action for the shortcut named after the app
        // that launches the intro activity.
        Intent shortCut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        String appClass = "net.sytador.common.activitys.CommIntroActivity";
        appClass += ".class";
        ComponentName comp = new ComponentName(this.getPackageName(), appClass);
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, (new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(comp)));
        sendBroadcast(shortCut);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        stopVolleyManager();

        clearAllActivityStack();
    }

    /**
     * After this, sActivityStack is null and addStack no longer registers anything.
     */
    private void clearAllActivityStack() {
        if (sActivityStack != null) {
            sActivityStack.clear();
            sActivityStack = null;
        }
    }

    /**
     * Returns the index of the last entry, which is the one just added. For example, with two
     * activities registered, a third call returns 2. A null activity is not added, but the current
     * last index is still returned; an empty or cleared list gives -1.
     */
    public static int addStack(Activity activity) {
        int curIndex = -1;

        if (sActivityStack != null) {
            if (activity != null) {
                sActivityStack.add(activity);
            }

            if (!sActivityStack.isEmpty()) {
                curIndex = sActivityStack.size() - 1;
            }
        }
        return curIndex;
    }

    /**
     * Negative indexes are rejected with an exception, and an index past the end fails inside
     * ArrayList. Removing an entry shifts later entries down, so indexes that addStack returned
     * for them no longer match.
     */
    public static void removeStack(int index) throws Exception {
        if (index < 0) {
            throw new Exception("Activity Stack의 인덱스가 0보다 작을 수 없다.");
        }

        if (sActivityStack != null) {
            sActivityStack.remove(index);
        }
    }

    /**
     * 액티비티 스텍을 관리하는 CommApplication에서 부모의 액티비티 스텍의 인덱스의 액티비티를 리턴한다.
     */
    public static Activity getParentActivity() {
        Activity parentActivity = null;
        // The parent is the entry just below the top. With 3 entries the current index is 2 and
        // the parent is 1; with 1 entry the parent index is -1, so null is returned.
        int parentIndex = getCurrentActivityStackIndex() - 1;
        if (sActivityStack != null && sActivityStack.size() > parentIndex && parentIndex > -1) {
            parentActivity = sActivityStack.get(parentIndex);
        }

        return parentActivity;
    }

    /**
     * 액티비티 스텍을 관리하는 CommApplication에서 하위 액티비티 스텍의 인덱스의 액티비티를 리턴한다.
     */
    public static Activity getChildActivity() {
        Activity childActivity = null;
        // The child index is the top index itself, so the last activity is returned only when at
        // least two are registered (index > 0).
        int childIndex = getCurrentActivityStackIndex();
        if (sActivityStack != null && sActivityStack.size() > childIndex && childIndex > 0) {
            childActivity = sActivityStack.get(childIndex);
        }

        return childActivity;
    }

    /**
     * 액티비티 스텍을 관리하는 CommApplication에서 현재 액티비티 스텍의 인덱스를 리턴한다.
     */
    public static int getCurrentActivityStackIndex() {
        // -1 when the list is empty or cleared, which the callers use to skip the lookup.
        int currIndex = -1;
        if (sActivityStack != null && !sActivityStack.isEmpty()) {
            currIndex = sActivityStack.size() - 1;
        }
        return currIndex;
    }

    /**
     * webFragement로 Activity가 교체되었을때 부모 Activiy를 참조할때 사용.
     */
    public static Activity getParentActivityFromWebFragment() {
        Activity parentActivity = null;
        // Uses the top index without subtracting one: when a web fragment stands in for an
        // activity, the top registered activity is the parent.
        int parentIndex = getCurrentActivityStackIndex();
        if (sActivityStack != null && sActivityStack.size() > parentIndex && parentIndex > -1) {
            parentActivity = sActivityStack.get(parentIndex);
        }

        return parentActivity;
    }

    /**
     * Removes by object match; nothing happens if the activity is not in the list.
     */
    public static void removeStack(Activity activity) {

        sActivityStack.remove(activity);

    }

    /**
     * Creates the object only once, so later calls keep data already loaded from contents.
     */
    public static void initAppResourceInfoData() {
        if (sApplicationInfo == null) {
            sApplicationInfo = new AppResourceInfoData();
        }

    }

    /**
     * Builds the configuration and initialises the loaders on the first call only; every later
     * call returns the same loader.
     */
    public static Qoo10ImageLoader getUniversalImageLoader() {
        if (mImageLoader == null) {
            if (mConfig == null) {
                StorageUtils.getCacheDirectory(sAppContext);
                // Memory cache is an LRU capped at 2 * 1024 * 1024 = 2,097,152 bytes, and keeps
                // only one size of each image in memory.
                mConfig = new ImageLoaderConfiguration.Builder(sAppContext)
                        .imageDownloader(new BaseImageDownloader(sAppContext) {
                            @Override
                            protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                                HttpURLConnection connection = super.createConnection(url, extra);
                                connection.setRequestProperty("User-Agent", QstyleUtils.getCustomUserAgent(sAppContext));
                                return connection;
                            }
                        })
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                        .memoryCacheSize(2 * 1024 * 1024)
                        .memoryCacheSizePercentage(20)
                        .build();
            }
            mImageLoader = Qoo10ImageLoader.getInstance();
            // Both the project's loader and the library's ImageLoader singleton are given the same
            // configuration, so code using either one shares its settings.
            mImageLoader.init(mConfig);
            ImageLoader.getInstance().init(mConfig);
        }
        return mImageLoader;
    }

    public static DisplayImageOptions getUniversalDisplayImageOptions() {

        if (sOptions == null) {
            // Shows the loading drawable for empty URIs and while loading, fades in over 500 ms,
            // caches on disk but not in memory, and decodes as RGB_565, which uses 2 bytes per
            // pixel.
            sOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.qsquare_loading_bg)
                    .showImageOnLoading(R.drawable.qsquare_loading_bg)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return sOptions;
    }

    private void initContentsManager() {
        Context appContext = getApplicationContext();

        LogHelperForLib.setApplicationContext(appContext);

        // Empty strings are the fallbacks used when sApplicationInfo is null.
        String openApiURL = "";
        String apiKey = "";
        String appCode = "";

        if (sApplicationInfo != null) {
            openApiURL = sApplicationInfo.getOpenApiUrl();
            apiKey = sApplicationInfo.getApiKey();
            appCode = sApplicationInfo.getSytadorAppCode();
        }

        // The builder reads the first two comma-separated parts, for example "a,b" gives "a" and
        // "b", so the stored value has to hold at least one comma.
        String[] testData = PreferenceManager.getInstance(getApplicationContext()).getCurrentTestContents().split(",");

        // This is the same queue that initVolleyManager starts later in onCreate.
        RequestQueue requestQueue = VolleyRequestManager.getVolleyRequestQueue();
        configuration = new ContentsManagerConfiguration
                .Builder(appContext, openApiURL, apiKey, appCode, requestQueue)
                .userAgent(QstyleUtils.getCustomUserAgent(appContext))
                .contentsVersionFileName(contentsFileName_style)
                .setTestContents(testData[0], testData[1])
                .build();


        ContentsManager.getInstance().init(configuration, QstyleUtils.getCustomUserAgent(sAppContext));
        // The error-log flag is copied from preferences only at startup.
        ContentsManager.sShowErrorLog = PreferenceManager.getInstance(appContext).getShowErrorLog();
    }

    private void initVolleyManager() {
        RequestQueue requestQueue = VolleyRequestManager.getVolleyRequestQueue();

        // Skipped when VolleyRequestManager returns no queue.
        if (requestQueue != null) {
            requestQueue.start();
        }
    }

    private void stopVolleyManager() {
        RequestQueue requestQueue = VolleyRequestManager.getVolleyRequestQueue();

        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public static void initPushService(Context context, Activity activity) {

        // push service 초기화. 기본 Push Type은 GCM으로 설정했습니다.
        String pushTypeStr = PreferenceManager.getInstance(context).getCurrentPushType();
        // With no stored type, the type from sApplicationInfo is used and saved, so later calls
        // read the saved value.
        if (TextUtils.isEmpty(pushTypeStr)) {
            pushTypeStr = sApplicationInfo.getPushServiceType();
            PreferenceManager.getInstance(context).setCurrentPushType(pushTypeStr);
        }

        // Only the exact string "GDM" selects GDM; any other value, including empty, keeps GCM.
        SytadorPushServiceRegister.PushServiceType pushType = SytadorPushServiceRegister.PushServiceType.GCM;
        if (!TextUtils.isEmpty(pushTypeStr) && pushTypeStr.equals("GDM")) {
            pushType = SytadorPushServiceRegister.PushServiceType.GDM;
        }
        SytadorPushServiceRegister.getInstance().init(context, pushType);
    }

    public void initLogger() {
        // During onCreate this is still the object from initAppResourceInfoData, because the
        // contents load runs afterwards.
        String serverURL = sApplicationInfo.getOpenApiUrl();
        String key = sApplicationInfo.getApiKey();

        String appVersion = "";
        // If the package lookup fails, the version stays an empty string.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String appNo = "98";
        String userAgent = QstyleUtils.getCustomUserAgent(this);

        String userInfo = getUserInfo();

        Logger.getInstance().init(this, "", serverURL, key, appVersion, userInfo,
                appNo, userAgent);

        // Clears the logger's stored data right after it is set up.
        Logger.getInstance().cleanAll();
    }

    /**
     * Builds "[isLogin:NO]" when logged out, or "[isLogin:YES//Name:<name>//Email:<email>]" from
     * the saved login info.
     */
    private String getUserInfo() {
        LoginInfoData loginInfo = PreferenceLoginManager.getInstance(this).getLoginInfoValue();

        StringBuilder value = new StringBuilder();
        value.append("[");
        if (loginInfo == null) {
            value.append("isLogin:NO");
        } else {
            value.append("isLogin:YES");
            value.append("//");
            value.append("Name:");
            value.append(loginInfo.getUserName());
            value.append("//");
            value.append("Email:");
            value.append(loginInfo.getUserEmail());
        }
        value.append("]");

        return value.toString();
    }

    public static void setAuctionStopTimer(boolean timer) {
        auctioStopTimer = timer;
    }

    public static void initContentsAppResource() {
        try {
            String contentsName = "ContentsAppInfo";
            // Deserializes "Contents.json" from the "ContentsAppInfo" contents into
            // AppResourceInfoData and hands the result to the listener below.
            ContentsManager.getInstance().getContentsDeserializeObjectWioutUpdate(
                    sAppContext, contentsName, "Contents.json", AppResourceInfoData.class,
                    new OnContentsManagerListener() {
                        @Override
                        public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parsingObject) {
                            // A null result leaves every shared field unchanged.
                            AppResourceInfoData parsingData = (AppResourceInfoData) parsingObject;
                            if (parsingData != null) {
                                String contentsApiUrl = parsingData.getOpenApiUrl();

                                // Compares against the old sApplicationInfo before it is replaced
                                // below. For example, if the old URL was A and the contents hold
                                // B, the configuration switches to B and B is saved under
                                // "openApiUrl". An empty URL in the contents changes nothing.
                                if (!TextUtils.isEmpty(contentsApiUrl) && !contentsApiUrl.equals(sApplicationInfo.getOpenApiUrl())) {
                                    configuration.updateOpenApiURL(contentsApiUrl); // openapi url이 변경이 될때 업데이트
                                    PreferenceManager.getInstance(sAppContext).setString("openApiUrl", contentsApiUrl);
                                }

                                // The web controller is set up before sApplicationInfo is
                                // replaced, and receives whether the app was already running.
                                CommWebviewHoler.initWebController(sAppContext, sIsAppRunning);
                                sApplicationInfo = parsingData;
                                if (sIsAppRunning) {
                                    // 앱이실행중에 세션 쿠키를 재 생성해야 하는 경우.
                                    CommApplicationUtils.removeSessionCookie();
                                }

                                // The logger's mode now follows the newly loaded data.
                                Logger.getInstance().setMode(sApplicationInfo.getLogMode());
                            }
                        }
                    }
            );
        } catch (Exception initAppResoureExc) {
            // If the load throws, sApplicationInfo and the configuration keep their earlier
            // values.
            initAppResoureExc.printStackTrace();
        }
    }
}
