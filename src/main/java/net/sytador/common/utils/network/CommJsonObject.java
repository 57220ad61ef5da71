package net.sytador.common.utils.network;

import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters of an open API request, posted as form fields. */
public class CommJsonObject {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /** A null value is sent empty. */
    public void insert(String key, String value) {
        mParams.put(key, value == null ? "" : value);
    }

    Map<String, String> getParams() {
        return mParams;
    }
}
