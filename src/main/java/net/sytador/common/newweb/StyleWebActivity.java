/*
 * Shows one web page in a QooWebviewController set up with the shared load headers from
 * CommWebviewHoler and the user agent from QstyleUtils, between a header whose title follows the
 * page and a bottom bar whose buttons call back into this activity. When an http or https page
 * finishes, its title goes to the header, its page-log URI to the bottom bar, and a thumbnail with
 * URI and title into PageLogPreference. A broadcast sent after an in-app login reloads the page
 * with the login key added. The receiver is registered in onCreate and unregistered in onDestroy,
 * where the web view is also destroyed.
 */
package net.sytador.common.newweb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.pagelog.data.PageLogData;
import net.sytador.common.pagelog.data.PageLogPreference;
import net.sytador.common.qstyle.activitys.QboxActivity;
import net.sytador.common.qstyle.activitys.ShareActivity;
import net.sytador.common.qstyle.views.BottomNavigationView;
import net.sytador.common.qstyle.views.HeaderNavigationView;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.qlibrary.web.QooWebviewController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The web screen: shows the "url" extra with the app's load headers and user agent, between the
 * sub-screen header and the bottom bar. Every page loaded goes into the page log.
 */
public class StyleWebActivity extends Activity implements BottomNavigationView.ButtonClickListener {

    private QooWebviewController mWebController;
    private HeaderNavigationView mHeaderView;
    private BottomNavigationView mBottomView;

    /**
     * Loads the broadcast's "nextUrl" with its "key" extra appended as a query parameter; for
     * example nextUrl ending in /a?x=1 and key k loads /a?x=1&key=k.
     */
    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri.Builder ub = Uri.parse(intent.getStringExtra("nextUrl")).buildUpon();
            ub.appendQueryParameter("key", intent.getStringExtra("key"));
            mWebController.loadUrl(ub.build().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qstyle_activity_webactivity);
        mHeaderView = (HeaderNavigationView) findViewById(R.id.headerView);
        mBottomView = (BottomNavigationView) findViewById(R.id.bottomNavigation);
        mBottomView.setOnButtonClickListener(this);

        mWebController = new QooWebviewController((WebView) findViewById(R.id.webview));
        mWebController.setWebLoadInfoData(CommWebviewHoler.createWebLoadInfo(this));
        mWebController.setCustomUserAgent(QstyleUtils.getCustomUserAgent(this));
        // The chrome client's title can arrive before the page finishes; onPageFinished sets the
        // title again, falling back to the URL.
        mWebController.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mHeaderView.setTitleTextView(title);
            }
        });
        mWebController.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only URLs starting with "http" are handled, so about:blank or data: loads leave
                // the header, the bottom bar and the page log unchanged.
                if (url.startsWith("http")) {
                    String title = TextUtils.isEmpty(view.getTitle()) ? url : view.getTitle();
                    String pageUri = toPageUri(url);
                    mHeaderView.setTitleTextView(title);
                    mBottomView.setPageUri(pageUri);
                    PageLogPreference.getInstance(StyleWebActivity.this).addPageLog(new PageLogData(pageUri, title, saveThumbnail(view)));
                }
            }
        });

        // Registered before the first load so a login completed while this screen is open reaches
        // it.
        registerReceiver(mLoginReceiver, new IntentFilter("Login_with_App"));
        mWebController.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBottomView.refreshTodayView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; the web view is destroyed
        // before super.onDestroy.
        unregisterReceiver(mLoginReceiver);
        mBottomView.onDestroyView();
        mWebController.destroyWebview();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and closes the screen only when there is none, the same
        // as the bottom bar's back button.
        goBack();
    }

    @Override
    public void goBack() {
        if (mWebController.canGoBack()) {
            mWebController.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void share() {
        JsonObject data = new JsonObject();
        data.addProperty("url", mWebController.getWebviewUrl());
        // The shared title is whatever the header shows, which is the page title or, without one,
        // the URL.
        data.addProperty("title", mHeaderView.getmTitleTextView().getText().toString());
        data.addProperty("image", "http://images.shop.example/share/share_logo.png");
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("type", ShareActivity.TYPE_NORMAL);
        intent.putExtra("data", data.toString());
        startActivity(intent);
    }

    @Override
    public void goQbox() {
        startActivity(new Intent(this, QboxActivity.class));
    }

    @Override
    public void goCart() {
        // Cart and today's-view pages load into this same web view, so back returns to the page
        // shown before.
        mWebController.loadUrl(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Order/Cart.aspx");
    }

    @Override
    public void goTodays() {
        mWebController.loadUrl(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/My/TodaysView.aspx");
    }

    /** The page-log URI of a site page, in the styleh:// forms PageLogPopup restores. */
    private static String toPageUri(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (path.endsWith("/mobile/search/default.aspx") && uri.getQueryParameter("keyword") != null) {
            return new Uri.Builder().scheme("styleh").authority("searchtotal")
                    .appendQueryParameter("keyword", uri.getQueryParameter("keyword")).build().toString();
        } else if (path.endsWith("/mobile/category/default.aspx")) {
            return new Uri.Builder().scheme("styleh").authority("searchcategory")
                    .appendQueryParameter("groupCode", param(uri, "g"))
                    .appendQueryParameter("gdlcCode", param(uri, "gdlc_cd"))
                    .appendQueryParameter("gdmcCode", param(uri, "gdmc_cd"))
                    .appendQueryParameter("gdscCode", param(uri, "gdsc_cd")).build().toString();
        } else if (path.contains("/mobile/bestsellers/")) {
            return "styleh://bestseller";
        }
        // Uri.encode escapes ':' and '/', so the whole page URL survives as a single query value.
        return "styleh://styleweb?url=" + Uri.encode(url);
    }

    private static String param(Uri uri, String name) {
        // Missing parameters become empty strings, so every category URI carries all four keys.
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    /** A small picture of the page for the page log; "" when it cannot be written. */
    private String saveThumbnail(WebView view) {
        // The thumbnail is a square of 100dp; at density 3 that is 300px, and a 1080px-wide view
        // is scaled by 300/1080, so its top 1080x1080px area fills the bitmap and the rest is cut
        // off.
        int size = QstyleUtils.dipToPx(this, 100);
        // RGB_565 takes two bytes per pixel and has no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A view not laid out yet has width 0 and is drawn unscaled, which also avoids dividing by
        // zero.
        if (view.getWidth() > 0) {
            float scale = (float) size / view.getWidth();
            canvas.scale(scale, scale);
        }
        view.draw(canvas);
        // The time in the name gives each thumbnail its own file; PageLogPreference deletes a file
        // when its entry is replaced or dropped.
        File file = new File(getFilesDir(), "pagelog_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The path is what PageLogData keeps; "" is stored on failure, and PageLogPreference
            // skips deleting empty paths.
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
