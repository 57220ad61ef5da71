/*
 * Wraps one Android WebView, configuring it once at construction and then passing page loads,
 * navigation, script calls and teardown on to it. Both constructors set mWebView before
 * initializeWebView runs, which turns on JavaScript, popup windows, zoom and DOM storage, and on
 * Lollipop and later also mixed content and third-party cookies. loadUrl requires a
 * QooWebLoadInfoData to have been set first, and its header map goes with every page request made
 * there. destroyWebview nulls the view, after which the methods that check mWebView for null do
 * nothing.
 */
package net.sytador.qlibrary.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.sytador.qlibrary.Log.Logger;

/**
 * WebView을 컨트롤 하는 class
 */
public class QooWebviewController {

    /**
     * Shared logger; sIsShowLogCat is passed as its second flag in executeJavascriptFunction and
     * nothing in this class sets it to anything but false, while FILTER fills both tag arguments.
     */
    private Logger mLogger = Logger.getInstance();
    private boolean sIsShowLogCat = false;
    private final String FILTER = "QooWebviewController Return Bridge";

    private WebView mWebView;
    /**
     * Browser user agent as it was before the first custom suffix, captured once so later suffixes
     * replace the earlier one instead of piling up.
     */
    private String mOriginUserAgentString;

    /**
     * Supplies the extra request headers for loadUrl; it stays null until setWebLoadInfoData
     * receives a non-null value.
     */
    private QooWebLoadInfoData loadInfo;

    public QooWebviewController(WebView webView) {
        this.mWebView = webView;
        initializeWebView();
    }

    public QooWebviewController(Context con) {
        this.mWebView = new WebView(con);
        initializeWebView();

    }


    public void setWebLoadInfoData(QooWebLoadInfoData qooloadInfo) {
        // A null argument is ignored, so an earlier value survives it.
        if (qooloadInfo != null)
            loadInfo = qooloadInfo;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.mWebView.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        this.mWebView.setWebViewClient(client);
    }

    /**
     * 눌린 서비스 Url 이동
     *
     * @param webURL
     */
    public void loadUrl(String webURL) {
        // A null or empty URL returns at once, without even the loadInfo check below.
        if (!TextUtils.isEmpty(webURL)) {

            if (loadInfo == null) {
                throw new NullPointerException("Must set web load info data before call this method.");
            }

            String loadURL = "";
            String anchor = null;

            // Splits at the first '#' and joins the parts again: "a.html#top" gives webURL
            // "a.html" and anchor "#top", so loadURL becomes "a.html#top" once more.
            if (webURL.contains("#")) {
                anchor = webURL.substring(webURL.indexOf("#"));
                webURL = webURL.substring(0, webURL.indexOf("#"));
            }

            if (!TextUtils.isEmpty(anchor)) {
                loadURL += anchor;
            }

            //헤더 설정
            loadURL = webURL + loadURL;
            // The headers from loadInfo go with this request only; pages reached later by links
            // don't get them from here.
            mWebView.loadUrl(loadURL, loadInfo.getHeaderInfo());

        }
    }

    /**
     * webview post
     *
     * @param url
     * @param value
     */
    public void postUrl(String url, byte[] value) {
        if (mWebView != null) {
            // Sends the bytes as a POST body; loadInfo headers are not used on this path.
            mWebView.postUrl(url, value);
        }
    }

    /**
     * 자바스크립트 인터페이스 추가
     *
     * @param name
     * @param bridge
     */
    public void addJavascriptInterface(Object bridge, String name) {
        // The object shows up in page script as a global named by name, and only once the page is
        // next loaded or reloaded.
        mWebView.addJavascriptInterface(bridge, name);
    }

    /**
     * WebView 설정
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initializeWebView() {


        // Taking focus on press and release gives the view focus as soon as the user touches it.
        this.mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the WebView still handles
                // scrolling, taps and pinch zoom itself.
                return false;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open and target links ask the WebChromeClient
        // for a new window instead of loading in this view.
        mWebView.getSettings().setSupportMultipleWindows(true);

        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        // Scroll bars are drawn over the content, so they take no layout width.
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);

        //For zoom option
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // This keeps pinch zoom from setBuiltInZoomControls but hides the on-screen zoom buttons.
        // The method exists from HONEYCOMB on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mWebView.getSettings().setDisplayZoomControls(false);
        // Together with the wide viewport, pages are laid out at their own viewport width and
        // first shown zoomed out to fit the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);


        //for localstorage option
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        mWebView.setBackgroundColor(Color.WHITE);

        // Mixed-content mode and the third-party cookie switch exist only from Lollipop on, so
        // older devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings ws = mWebView.getSettings();
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // getWebView returns the mWebView already set by the constructor.
            cookieManager.setAcceptThirdPartyCookies(getWebView(), true);
        }

    }

    /**
     * 웹뷰 디버깅 (19이상)
     *
     * @param show
     */
    public void setWebContentsDebuggingEnabled(boolean show) {
        // The static setting covers every WebView in the process, not just this one, and below
        // KitKat the call is skipped.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            WebView.setWebContentsDebuggingEnabled(show);

        }
    }


    public void setCustomUserAgent(String userAgent) {

        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            if (settings != null) {
                // Adds the suffix only when the current agent does not contain it yet. With base
                // "B", passing "X" gives "B X"; passing "Y" next gives "B Y", because the builder
                // starts from the saved base and not from the current string.
                if (!settings.getUserAgentString().contains(userAgent)) {
                    if (TextUtils.isEmpty(mOriginUserAgentString)) {
                        mOriginUserAgentString = settings.getUserAgentString();
                    }

                    StringBuffer builder = new StringBuffer(mOriginUserAgentString);
                    builder.append(" ");
                    builder.append(userAgent);
                    settings.setUserAgentString(builder.toString());
                }
            }
        }
    }

    /**
     * 웹뷰를 파괴 한다.
     */
    public void destroyWebview() {
        if (mWebView != null) {
            // The view is taken out of its parent before destroy, so the layout no longer holds a
            // destroyed view.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.setFocusable(true);
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.destroy();
            // Nulling the field turns the later null-checked calls into no-ops instead of calls on
            // a destroyed view.
            mWebView = null;
        }
    }

    /**
     * 웹뷰 로딩을 중단한다.
     */
    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * back 가능한가?
     *
     * @return boolean
     */
    public boolean canGoBack() {
        // Reports false once the view has been destroyed.
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    /**
     * Go Back
     */
    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    /**
     * forward 가능한가?
     *
     * @return boolean
     */
    public boolean canGoForward() {
        return mWebView != null ? mWebView.canGoForward() : false;
    }

    /**
     * Go Forward
     */
    public void goForward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    /**
     * Reload
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Scroll to Top
     */
    public void scrollToTop() {
        if (mWebView != null) {
            mWebView.scrollTo(0, 0);
        }
    }

    /**
     * History 삭제
     */
    public void clearHistory() {
        if (mWebView != null) {
            mWebView.clearHistory();
        }
    }

    /**
     * 빈하얀화면 로딩
     */
    public void loadWhitePage() {
        if (mWebView != null) {
            // Empty HTML shows a blank page over the white background set at start-up.
            mWebView.loadData("", "text/html; charset=UTF-8", null);
        }
    }

    /**
     * webview에 가장 마지막으로 요청한 URL리턴
     *
     * @return String
     */
    public String getWebviewUrl() {
        // Returns "" once the view is destroyed; otherwise whatever getUrl gives, which may be
        // null before anything has loaded.
        return mWebView != null ? mWebView.getUrl() : "";
    }

    /**
     * WebView의 레이아웃을 바꿔준다.
     *
     * @param params
     */
    public void setWebViewLayoutParams(ViewGroup.LayoutParams params) {
        if (mWebView != null) {
            mWebView.setLayoutParams(params);
        }
    }

    /**
     * 자바스크립트만 실행한다.
     *
     * @param executeJs
     */
    public void executeJavascriptFunction(String executeJs) {
        mLogger.log(false, this.sIsShowLogCat, Log.INFO, FILTER, FILTER,
                "executeJavascriptFunction( " + executeJs + " )");
        if (!TextUtils.isEmpty(executeJs)) {
            // Only this exact string is turned into a native back step; any other string goes to
            // loadUrl, which runs it as script only when it uses the javascript: scheme.
            if (executeJs.equals("javascript:history.go(-1)")) {
                if (mWebView != null) {
                    mWebView.goBack();
                }
            } else {
                if (mWebView != null) {
                    mWebView.loadUrl(executeJs);
                }
            }
        }
    }

    /**
     * async 리턴값 받기 위한 javascript 함수
     *
     * @param functionID
     * @param jsScript
     * @param className
     * @param methodName
     */
    public void excuteJavascriptForReturnValue(final int functionID, String jsScript, String className, String methodName) {

        // For functionID 7, jsScript "getName()", className "Bridge" and methodName "onResult"
        // this builds "javascript: var resultForApp = getName();
        // Bridge.onResult(7,resultForApp);", so className has to be a name registered through
        // addJavascriptInterface.
        final String excuteJS = String.format("javascript: var resultForApp = %s; %s.%s(%s,resultForApp);", jsScript, className, methodName, String.valueOf(functionID));

        // A new Handler binds to the calling thread's Looper, so this thread needs one; the load
        // runs on a later turn of that loop and checks mWebView again, because the view may be
        // destroyed by then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null)
                    mWebView.loadUrl(excuteJS);
            }
        });
    }

    /**
     * return webview
     *
     * @return WebView
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * evaluateJavascript 실행
     * KITKAT버젼 이상에서만 동작한다.
     * @param script
     */
    public void webViewEvaluateJavascript(String script,ValueCallback<String> callback){
        if(mWebView != null) {
            // The callback gets the script's result as a JSON-encoded string; this call exists
            // only from KitKat on.
            mWebView.evaluateJavascript(script, callback);
        }
    }

}
