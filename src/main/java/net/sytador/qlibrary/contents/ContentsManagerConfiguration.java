/*
 * Holds the context, server address, credentials, request queue and file names that
 * ContentsManager reads at each request. Instances are created only through the nested Builder.
 */
package net.sytador.qlibrary.contents;

import android.content.Context;

import com.android.volley.RequestQueue;

public class ContentsManagerConfiguration {
    private Context context;
    private String openApiURL;
    private String apiKey;
    private String appCode;
    private RequestQueue requestQueue;
    /**
     * Empty defaults mean no user agent and no pinned test contents; the version file name is used
     * both in the server URL and on disk.
     */
    private String userAgent = "";
    private String contentsVersionFileName = "contents_version.json";
    private String testContentsName = "";
    private String testContentsVersion = "";

    /**
     * Private, so instances come only from Builder.
     */
    private ContentsManagerConfiguration() {
    }

    /**
     * The URL is read again for every request, so later version checks and downloads use the new
     * address.
     */
    public void updateOpenApiURL(String openApiURL) {
        this.openApiURL = openApiURL;
    }

    /**
     * Getters are package-private, so only code in this package can read the settings.
     */
    Context getContext() {
        return context;
    }

    String getOpenApiURL() {
        return openApiURL;
    }

    String getApiKey() {
        return apiKey;
    }

    String getAppCode() {
        return appCode;
    }

    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    String getUserAgent() {
        return userAgent;
    }

    String getContentsVersionFileName() {
        return contentsVersionFileName;
    }

    String getTestContentsName() {
        return testContentsName;
    }

    String getTestContentsVersion() {
        return testContentsVersion;
    }

    public static class Builder {
        /**
         * One instance per builder; build returns this same object, so builder calls made after
         * build still change it.
         */
        private final ContentsManagerConfiguration config = new ContentsManagerConfiguration();

        public Builder(Context context, String openApiURL, String apiKey, String appCode, RequestQueue requestQueue) {
            config.context = context;
            config.openApiURL = openApiURL;
            config.apiKey = apiKey;
            config.appCode = appCode;
            config.requestQueue = requestQueue;
        }

        public Builder userAgent(String userAgent) {
            config.userAgent = userAgent;
            return this;
        }

        public Builder contentsVersionFileName(String fileName) {
            config.contentsVersionFileName = fileName;
            return this;
        }

        /** Pins contents testName to the server's version testVersion; an empty name pins nothing. */
        public Builder setTestContents(String testName, String testVersion) {
            config.testContentsName = testName;
            config.testContentsVersion = testVersion;
            return this;
        }

        public ContentsManagerConfiguration build() {
            return config;
        }
    }
}
