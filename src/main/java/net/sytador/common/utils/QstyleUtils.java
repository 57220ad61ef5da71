/*
 * Stateless static helpers for querying running tasks, building device-specific strings, clearing
 * the cache directory, opening the store, converting units and turning JSON into objects via Gson.
 * getParsingContents picks the JSON source, a downloaded file first and a bundled raw resource
 * second, and parse reads and closes whichever stream it is given.
 */
package net.sytador.common.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import net.sytador.common.BuildConfig;
import net.sytador.common.R;

public class QstyleUtils {

    private QstyleUtils() {
    }

    /** True when one of the app's tasks has the activity at its root. */
    public static boolean isBaseActivityRunning(Context context, String packageName, String activityClassName) {
        return isInTasks(context, new ComponentName(packageName, activityClassName), true);
    }

    /** True when one of the app's tasks has the activity at its root or on top. */
    public static boolean isActivityRunning(Context context, String packageName, String activityClassName) {
        return isInTasks(context, new ComponentName(packageName, activityClassName), false);
    }

    @SuppressWarnings("deprecation")
    private static boolean isInTasks(Context context, ComponentName activity, boolean baseOnly) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks; a base-activity match always counts, and a
        // top-activity match counts only when baseOnly is false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activity.equals(task.baseActivity) || (!baseOnly && activity.equals(task.topActivity))) {
                return true;
            }
        }
        return false;
    }

    /** The language of the device's current setting, e.g. "ja". */
    @SuppressWarnings("deprecation")
    public static String getLangCodeByDeviceSetting(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCustomUserAgent(Context context) {
        // Puts the Android release and device model into a browser-style prefix, then appends the
        // version name, package and version code; GsonRequest sends the result as its User-Agent
        // header.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") Qstyle/"
                + BuildConfig.VERSION_NAME + " (" + context.getPackageName() + "; " + BuildConfig.VERSION_CODE + ")";
    }

    public static void clearApplicationCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
            }
        }
    }

    /**
     * Deletes the children before the file itself, because File.delete removes a directory only
     * when it is empty.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static void movePlayStoreForQShoppingAppDownload(Context context, String packageName) {
        // The market: URI opens the store app; if no activity handles it, the same intent is
        // retried with the store's web page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 4 dp at
        // density 2.625 is 10.5, and adding 0.5 gives 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Badge text: the count, or "99+" above 99. */
    public static String getBadgeCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Reads <contentsDirPath>/<name><suffix> into cls; when that fails, the bundled res/raw/<name>.
     * Returns null when both fail.
     */
    public static <T> T getParsingContents(Context context, Class<T> cls, String contentsDirPath, String name, String suffix) {
        T result = null;
        // The suffix applies only to the downloaded file; the raw resource is looked up by name
        // alone.
        if (contentsDirPath != null) {
            try {
                result = parse(new FileInputStream(new File(contentsDirPath, name + suffix)), cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This branch is also reached when the file parsed to null, for example an empty file,
        // since Gson returns null for empty input.
        if (result == null) {
            try {
                // Reflection on the generated R.raw class, so name must match a raw resource field
                // exactly; an unknown name throws and leaves the result null.
                int resId = R.raw.class.getField(name).getInt(null);
                result = parse(context.getResources().openRawResource(resId), cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static <T> T parse(InputStream in, Class<T> cls) throws Exception {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        try {
            return new Gson().fromJson(reader, cls);
        } finally {
            // Closing the reader also closes the stream passed in, so callers need not close it.
            reader.close();
        }
    }
}
