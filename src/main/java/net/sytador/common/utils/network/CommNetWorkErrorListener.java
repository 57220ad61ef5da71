package net.sytador.common.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A Volley error listener whose users only say what to do on a network error. */
public abstract class CommNetWorkErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        onNetworkError(error);
    }

    public abstract void onNetworkError(VolleyError error);
}
