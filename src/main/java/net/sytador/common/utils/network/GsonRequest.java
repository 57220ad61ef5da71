/*
 * A Volley POST request that sends the caller's CommJsonObject plus the API key as form fields and
 * sets a custom User-Agent. On Volley's worker thread it turns the body into either a
 * NoticeInformation or an instance of the result class, then deliverResponse hands that object to
 * the listener.
 */
package net.sytador.common.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.sytador.common.CommApplication;
import net.sytador.common.jsonentity.qstyle.NoticeInformation;
import net.sytador.common.utils.QstyleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the parameters (with the API key) as form fields and parses the JSON answer into the given class; an
 * answer that carries "PMNoticeInfo" is delivered as that NoticeInformation instead.
 */
public class GsonRequest extends Request<Object> {
    private static final String NOTICE_KEY = "PMNoticeInfo";

    private final Gson mGson = new Gson();
    private final Class<?> mResultClass;
    private final CommJsonObject mParams;
    private final Response.Listener<Object> mListener;

    public GsonRequest(String url, Class<?> resultClass, CommJsonObject params, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mResultClass = resultClass;
        mParams = params;
        mListener = listener;
        // Responses are not written to the queue's disk cache.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        // Copies the caller's map so that api_key is not added to it; a caller's own api_key entry
        // is overwritten, and field order is not kept.
        Map<String, String> params = new HashMap<String, String>(mParams.getParams());
        params.put("api_key", CommApplication.sApplicationInfo.getApiKey());
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only User-Agent is set, replacing Volley's empty default header map.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", QstyleUtils.getCustomUserAgent(CommApplication.sAppContext));
        return headers;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8.
            JsonElement json = JsonParser.parseString(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            // An explicit null, as in {"PMNoticeInfo":null}, falls through to parsing as the
            // result class.
            if (json.isJsonObject() && json.getAsJsonObject().has(NOTICE_KEY) && !json.getAsJsonObject().get(NOTICE_KEY).isJsonNull()) {
                return Response.success(mGson.fromJson(json.getAsJsonObject().get(NOTICE_KEY), NoticeInformation.class), null);
            }
            return Response.success(mGson.fromJson(json, mResultClass), null);
        } catch (Exception e) {
            // Malformed JSON or a Gson type mismatch reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        mListener.onResponse(response);
    }
}
