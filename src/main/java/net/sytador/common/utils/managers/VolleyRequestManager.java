/*
 * Holds one process-wide Volley RequestQueue tied to the current application context, builds open
 * API URLs from the application info, and wraps GsonRequest creation for callers.
 */
package net.sytador.common.utils.managers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import net.sytador.common.CommApplication;
import net.sytador.common.utils.network.CommJsonObject;
import net.sytador.common.utils.network.GsonRequest;

import org.json.JSONObject;

import java.io.File;

/**
 * The app's one Volley queue (created unstarted; CommApplication starts it) and the open API requests.
 */
public class VolleyRequestManager {
    private static final VolleyRequestManager sInstance = new VolleyRequestManager();

    private static RequestQueue sRequestQueue;
    private static Context sQueueContext;

    public static VolleyRequestManager getInstance() {
        return sInstance;
    }

    /** One queue per application instance. */
    public static synchronized RequestQueue getVolleyRequestQueue() {
        Context context = CommApplication.sAppContext;
        // The queue is rebuilt when CommApplication.sAppContext differs from the context it was
        // made with, and the old queue is stopped first.
        if (sRequestQueue == null || sQueueContext != context) {
            if (sRequestQueue != null) {
                sRequestQueue.stop();
            }
            // The disk cache lives under cacheDir/volley, which QstyleUtils.clearApplicationCache
            // also empties.
            sRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            sQueueContext = context;
        }
        return sRequestQueue;
    }

    public static String getOpenAPIFullUrl(String apiName) {
        // Plain concatenation: a base of X and an apiName of Login give X/Login, while a base
        // ending in a slash gives a double slash.
        return CommApplication.sApplicationInfo.getOpenApiUrl() + "/" + apiName;
    }

    /** The listener receives an instance of resultClass, or a NoticeInformation. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public GsonRequest createJsonRequest(String url, Class<?> resultClass, CommJsonObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The raw cast lets a JSONObject listener be passed as GsonRequest's Object listener; at
        // run time the listener is handed whatever parseNetworkResponse produced.
        return new GsonRequest(url, resultClass, params, (Response.Listener) listener, errorListener);
    }
}
