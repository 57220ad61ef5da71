/*
 * Keeps named sets of server-published files installed on local storage and hands them to callers
 * as a folder path or as a Gson-parsed object. Each lookup first answers from what is installed
 * now. It then fetches the server's version list and, if the version differs, downloads and
 * installs the zip and answers a second time. Installed versions live in a JSON map on disk;
 * install rewrites it, and install and the reader of that map share this instance's lock. Network
 * work goes through the configured Volley queue, so init must run before any other call.
 */
package net.sytador.qlibrary.contents;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.sytador.common.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Contents are folders of files published by the server under &lt;openApiUrl&gt;/contents/&lt;name&gt;/&lt;version&gt; (a zip);
 * &lt;openApiUrl&gt;/contents/&lt;version file&gt; lists the current version of each. They are installed into
 * &lt;filesDir&gt;/contents/&lt;name&gt;/, and the version file there records the installed versions.
 */
public class ContentsManager {
    /**
     * Only gates logError; failures are otherwise silent.
     */
    public static boolean sShowErrorLog = false;

    private static final String TAG = "ContentsManager";
    /**
     * Version reported for a name that is absent from the installed map.
     */
    private static final String NOT_INSTALLED = "0";
    private static final String MAIN_FILE = "Contents.json";
    private static final String MULTI_LANG = "ContentsMultiLang";
    private static final long MULTI_LANG_CACHE_MS = 10 * 60 * 1000;

    /**
     * Raw resources read when a name listed here has no installed Contents.json, so those contents
     * can be parsed before their first download.
     */
    private static final Map<String, Integer> BUNDLED = new HashMap<String, Integer>();

    static {
        BUNDLED.put("ContentsAppInfo", R.raw.contents_app_info);
        BUNDLED.put("ShoppingTalkSideNavigation", R.raw.shopping_talk_side_navigation_json);
        BUNDLED.put("ContentsCurrency", R.raw.contents_currency_json);
        BUNDLED.put("ContentsEventInfo3", R.raw.contents_event_info3_json);
        BUNDLED.put(MULTI_LANG, R.raw.contents_multi_lang_json);
    }

    private static ContentsManager sInstance;

    private final Gson mGson = new Gson();
    private ContentsManagerConfiguration mConfig;
    private String mUserAgent;
    /**
     * Time of the last multi-language check; init resets it to 0 so the first call after init
     * always checks.
     */
    private long mMultiLangCheckedTime;

    public static synchronized ContentsManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContentsManager();
        }
        return sInstance;
    }

    public void init(ContentsManagerConfiguration config, String userAgent) {
        mConfig = config;
        // An explicit userAgent wins; a null or empty one falls back to the configuration's, which
        // defaults to empty.
        mUserAgent = TextUtils.isEmpty(userAgent) ? config.getUserAgent() : userAgent;
        mMultiLangCheckedTime = 0;
    }

    public boolean isContestsInstalled() {
        return !readInstalledVersions().isEmpty();
    }

    /** Installs every contents whose server version differs from the installed one; onDone runs on the main thread. */
    public void installAllContents(final Runnable onDone) {
        requestServerVersions(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String text) {
                Map<String, String> installed = readInstalledVersions();
                final Map<String, String> pending = new HashMap<String, String>();
                // Example: server {A: 3, B: 5} and installed {A: 3} leave pending {B: 5}; a name
                // missing locally always differs.
                for (Map.Entry<String, String> entry : serverVersions(text).entrySet()) {
                    if (!entry.getValue().equals(installed.get(entry.getKey()))) {
                        pending.put(entry.getKey(), entry.getValue());
                    }
                }
                // With nothing to install, onDone runs right away and the loop below has no
                // entries.
                if (pending.isEmpty()) {
                    onDone.run();
                }
                for (Map.Entry<String, String> entry : pending.entrySet()) {
                    final String name = entry.getKey();
                    // Both success and failure end here, since logAnd passes null to this
                    // listener, so onDone runs once after every download has finished either way.
                    Response.Listener<String> finished = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String version) {
                            pending.remove(name);
                            if (pending.isEmpty()) {
                                onDone.run();
                            }
                        }
                    };
                    mConfig.getRequestQueue().add(new ZipRequest(name, entry.getValue(), finished, logAnd(finished)));
                }
            }
        }, logAnd(new Response.Listener<String>() {
            @Override
            public void onResponse(String ignored) {
                // If the version list itself cannot be fetched, onDone still runs once and nothing
                // is installed.
                onDone.run();
            }
        }));
    }

    public void getContentsDirPath(Object owner, String contentsName, String fileName, OnContentsManagerListener listener) {
        // The first delivery (not latest, call count 1) reflects what is installed now;
        // checkUpdate may deliver again with call count 2.
        deliver(false, 1, contentsName, fileName, null, listener);
        checkUpdate(owner, contentsName, fileName, null, listener);
    }

    public <T> void getContentsDeserializeObject(Object owner, String contentsName, String fileName, Class<T> cls, OnContentsManagerListener listener) {
        deliver(false, 1, contentsName, fileName, cls, listener);
        checkUpdate(owner, contentsName, fileName, cls, listener);
    }

    public <T> void getContentsDeserializeObjectWioutUpdate(Context context, String contentsName, String fileName, Class<T> cls, OnContentsManagerListener listener) {
        // Answers only from installed or bundled files and never contacts the server.
        deliver(false, 1, contentsName, fileName, cls, listener);
    }

    /** Brings the multi-language contents up to date; the installed copy serves for ten minutes before the server is asked again. */
    public void updateMultiLangWithCache() {
        long now = System.currentTimeMillis();
        if (now - mMultiLangCheckedTime > MULTI_LANG_CACHE_MS) {
            // The time is stored before the request, so a failed check also waits the full ten
            // minutes.
            mMultiLangCheckedTime = now;
            // With no listener, this check only installs a newer zip; nothing is delivered.
            checkUpdate(this, MULTI_LANG, MAIN_FILE, null, null);
        }
    }

    private void deliver(boolean isLastVersionContents, int callCount, String name, String fileName, Class<?> cls, OnContentsManagerListener listener) {
        if (listener == null) {
            return;
        }
        // Version and folder are read from disk at call time, so after an install they reflect the
        // new files; the object is parsed only when a class is given.
        ContentsLoadData data = new ContentsLoadData(installedVersion(name), getContentsDir(name).getPath());
        listener.onContentsLoaded(isLastVersionContents, callCount, data, cls == null ? null : parse(name, fileName, cls));
    }

    private void checkUpdate(final Object owner, final String name, final String fileName, final Class<?> cls, final OnContentsManagerListener listener) {
        final Response.Listener<String> installed = new Response.Listener<String>() {
            @Override
            public void onResponse(String version) {
                deliver(true, 2, name, fileName, cls, listener);
            }
        };
        requestServerVersions(owner, new Response.Listener<String>() {
            @Override
            public void onResponse(String text) {
                String serverVersion = serverVersions(text).get(name);
                // A name the server does not list, or a matching version, counts as current, and
                // the second delivery then reports the installed files.
                if (serverVersion == null || serverVersion.equals(installedVersion(name))) {
                    installed.onResponse(serverVersion);
                } else {
                    // On a failed download or version request the error is only logged, so the
                    // listener keeps just the first delivery.
                    Request<String> request = new ZipRequest(name, serverVersion, installed, logAnd(null));
                    // This download and the version request both carry the owner as their tag, so
                    // the caller can cancel them together through the queue.
                    request.setTag(owner);
                    mConfig.getRequestQueue().add(request);
                }
            }
        }, logAnd(null));
    }

    private void requestServerVersions(Object tag, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = mConfig.getOpenApiURL() + "/contents/" + mConfig.getContentsVersionFileName();
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        // Every check goes to the server instead of Volley's response cache.
        request.setShouldCache(false);
        request.setTag(tag);
        mConfig.getRequestQueue().add(request);
    }

    private Map<String, String> serverVersions(String text) {
        Map<String, String> versions = mGson.fromJson(text, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // A configured test name adds or overrides that entry, so its pinned version is the one
        // compared and downloaded.
        if (!TextUtils.isEmpty(mConfig.getTestContentsName())) {
            versions.put(mConfig.getTestContentsName(), mConfig.getTestContentsVersion());
        }
        return versions;
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", mUserAgent);
        headers.put("ApiKey", mConfig.getApiKey());
        headers.put("AppCode", mConfig.getAppCode());
        return headers;
    }

    /** An error listener that logs the error, then tells the given listener (if any). */
    private Response.ErrorListener logAnd(final Response.Listener<String> then) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError("contents request failed", error);
                if (then != null) {
                    then.onResponse(null);
                }
            }
        };
    }

    private void logError(String message, Exception e) {
        if (sShowErrorLog) {
            Log.e(TAG, message, e);
        }
    }

    private File getRootDir() {
        return new File(mConfig.getContext().getFilesDir(), "contents");
    }

    private File getContentsDir(String name) {
        return new File(getRootDir(), name);
    }

    private String installedVersion(String name) {
        String version = readInstalledVersions().get(name);
        return version == null ? NOT_INSTALLED : version;
    }

    /**
     * Shares the instance lock with install, so this object never reads the version file while
     * rewriting it. A missing or unreadable file yields an empty map, and each call returns a new
     * map.
     */
    private synchronized Map<String, String> readInstalledVersions() {
        Map<String, String> versions = null;
        File file = new File(getRootDir(), mConfig.getContentsVersionFileName());
        if (file.exists()) {
            try {
                versions = mGson.fromJson(read(new FileInputStream(file)), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                logError("unreadable " + file, e);
            }
        }
        return versions == null ? new HashMap<String, String>() : versions;
    }

    private Object parse(String name, String fileName, Class<?> cls) {
        // Lookup order: the installed file, then the bundled resource (only for Contents.json of a
        // name in BUNDLED), else null; a read or parse error also yields null.
        File file = new File(getContentsDir(name), fileName);
        try {
            InputStream in;
            if (file.exists()) {
                in = new FileInputStream(file);
            } else if (MAIN_FILE.equals(fileName) && BUNDLED.containsKey(name)) {
                in = mConfig.getContext().getResources().openRawResource(BUNDLED.get(name));
            } else {
                return null;
            }
            return mGson.fromJson(read(in), cls);
        } catch (Exception e) {
            logError("cannot parse " + name + "/" + fileName, e);
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        // Reads until read returns no more characters; closing the reader also closes the
        // underlying stream.
        while ((n = reader.read(buffer)) > 0) {
            text.append(buffer, 0, n);
        }
        reader.close();
        return text.toString();
    }

    /** Unzips into a fresh folder, swaps it in for the old one and records the version. Runs on a Volley thread. */
    private synchronized void install(String name, String version, byte[] zip) throws IOException {
        File dir = getContentsDir(name);
        File tmp = new File(getRootDir(), name + ".tmp");
        // Removes any .tmp folder left from an earlier install before unzipping.
        deleteAll(tmp);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            File file = new File(tmp, entry.getName());
            // Creates the folders implied by a nested entry name such as a/b.json.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        in.close();
        // The old folder is removed only after the whole zip has unpacked, so a broken archive
        // leaves the previous version in place; the version is recorded only after the rename
        // succeeds.
        deleteAll(dir);
        if (!tmp.renameTo(dir)) {
            throw new IOException("cannot install " + dir);
        }
        // Rereads the map under the same lock and changes only this name, keeping the other
        // recorded versions.
        Map<String, String> versions = readInstalledVersions();
        versions.put(name, version);
        OutputStream out = new FileOutputStream(new File(getRootDir(), mConfig.getContentsVersionFileName()));
        out.write(mGson.toJson(versions).getBytes("UTF-8"));
        out.close();
    }

    private static void deleteAll(File file) {
        // Depth first, so each folder is empty when it is deleted; a missing file has no children,
        // and its delete does nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Downloads one version of one contents and installs it; delivers the version. */
    private class ZipRequest extends Request<String> {
        private final String mName;
        private final String mVersion;
        private final Response.Listener<String> mListener;

        ZipRequest(String name, String version, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Example: name ContentsCurrency and version 5 request
            // <openApiUrl>/contents/ContentsCurrency/5.
            super(Method.GET, mConfig.getOpenApiURL() + "/contents/" + name + "/" + version, errorListener);
            mName = name;
            mVersion = version;
            mListener = listener;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Volley calls this on its network thread, so unpacking and file writes stay off
                // the delivery thread; an IOException becomes the request's error and reaches the
                // error listener.
                install(mName, mVersion, response.data);
                // A null cache entry keeps the response out of Volley's cache.
                return Response.success(mVersion, null);
            } catch (IOException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String version) {
            mListener.onResponse(version);
        }
    }
}
