/*
 * Opens the in-app web activity on site URLs and checks loading, page logging and the bars'
 * buttons. Robolectric's web view loads nothing, so page ends are driven by calling the registered
 * WebViewClient by hand. The first test expects the URL to be loaded with CommWebviewHoler's
 * headers and custom user agent. After two finished pages, the newest log entry is a styleweb
 * scheme with the encoded URL and a saved image file, the older one maps the search page to a
 * searchtotal scheme, and the title bar shows the current URL. The second test expects Cart to
 * load in place, Qbox and Today to start their activities, back_button to open the main screen and
 * btnBack to finish.
 */
package net.sytador.common.newweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.pagelog.data.PageLogData;
import net.sytador.common.pagelog.data.PageLogPreference;
import net.sytador.common.qstyle.activitys.QboxActivity;
import net.sytador.common.qstyle.activitys.ShareActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.QstyleUtils;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StyleWebActivityTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    /**
     * The keyword holds an encoded space, which the logged searchtotal scheme keeps as
     * "red%20shoes".
     */
    private static final String SEARCH_PATH = "/gmkt.inc/Mobile/Search/Default.aspx?keyword=red%20shoes";

    private StyleWebActivity mActivity;
    private WebView mWeb;

    /**
     * The URL goes in the "url" extra that the activity loads on setup.
     */
    private void start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleWebActivity.class).putExtra("url", url);
        mActivity = Robolectric.buildActivity(StyleWebActivity.class, intent).setup().get();
        mWeb = (WebView) mActivity.findViewById(R.id.webview);
    }

    /**
     * Stands in for a real page end, which is when the activity logs the page and updates its
     * title.
     */
    private void pageFinished(String url) {
        shadowOf(mWeb).getWebViewClient().onPageFinished(mWeb, url);
    }

    /**
     * Idles the main looper so starts posted to it are recorded, checks the started class, and
     * returns the ShareActivity "data" extra or otherwise the "url" extra.
     */
    private String nextStarted(Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next.getStringExtra(cls == ShareActivity.class ? "data" : "url");
    }

    @Test
    public void loadsUrlWithHeadersAndLogsEachPage() {
        String searchUrl = CommApplication.sApplicationInfo.getSiteUrl() + SEARCH_PATH;
        start(searchUrl);
        ShadowWebView web = shadowOf(mWeb);
        assertEquals(searchUrl, web.getLastLoadedUrl());
        // The additional headers must equal those of a freshly built load info for this activity.
        assertEquals(CommWebviewHoler.createWebLoadInfo(mActivity).getHeaderInfo(), web.getLastAdditionalHttpHeaders());
        assertTrue(mWeb.getSettings().getUserAgentString().endsWith(QstyleUtils.getCustomUserAgent(mActivity)));

        pageFinished(searchUrl);
        // a link on the page leads on
        String other = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Goods/Goods.aspx?goodscode=501";
        mWeb.loadUrl(other);
        pageFinished(other);

        // The list is newest first: index 0 is the goods page, index 1 the search page.
        PageLogData first = PageLogPreference.getInstance(mActivity).getPageLogList().get(0);
        PageLogData second = PageLogPreference.getInstance(mActivity).getPageLogList().get(1);
        assertEquals("styleh://styleweb?url=" + android.net.Uri.encode(other), first.getUri());
        assertEquals("styleh://searchtotal?keyword=red%20shoes", second.getUri());
        assertEquals(searchUrl, second.getTitle());
        assertTrue(new File(first.getImagePath()).isFile());
        assertEquals(other, ((TextView) mActivity.findViewById(R.id.title_textview)).getText().toString());
    }

    @Test
    public void bottomBarAndHeaderButtonsDoTheirParts() throws Exception {
        start(CommApplication.sApplicationInfo.getSiteUrl() + SEARCH_PATH);

        mActivity.findViewById(R.id.btnCart).performClick();
        // Cart loads in the same web view rather than starting an activity.
        assertEquals(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Order/Cart.aspx", shadowOf(mWeb).getLastLoadedUrl());

        mActivity.findViewById(R.id.btnQbox).performClick();
        nextStarted(QboxActivity.class);

        mActivity.findViewById(R.id.btnToday).performClick();
        // The share data is JSON whose "url" is the page currently shown.
        JSONObject share = new JSONObject(nextStarted(ShareActivity.class));
        assertEquals(mWeb.getUrl(), share.getString("url"));

        mActivity.findViewById(R.id.back_button).performClick();
        nextStarted(StyleMainActivity.class);

        mActivity.findViewById(R.id.btnBack).performClick();
        assertTrue(mActivity.isFinishing());
    }
}
