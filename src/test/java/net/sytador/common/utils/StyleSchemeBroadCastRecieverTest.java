/*
 * Sends the app's own broadcast carrying a scheme string and checks which screen the receiver
 * starts. The outcome depends on state set beforehand: a running main-screen task, contents
 * installed from the stub server, or neither. In the last case the intro screen gets the raw
 * scheme. Pay and login schemes open the web screen directly, and login also broadcasts
 * Login_with_App.
 */
package net.sytador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.sytador.common.CommApplication;
import net.sytador.common.StubServerRule;
import net.sytador.common.activitys.CommIntroActivity;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.qlibrary.contents.ContentsManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StyleSchemeBroadCastRecieverTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    /**
     * The target URL is encoded so its colon and slashes survive as a single url parameter.
     */
    private static final String WEB_SCHEME = "styleh://styleweb?url=" + Uri.encode("http://m.shop.example/goods/2");

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent send(String scheme) {
        // The action string is the package name, and setPackage keeps the broadcast inside this
        // app.
        Intent broadcast = new Intent(app.getPackageName());
        broadcast.setPackage(app.getPackageName());
        broadcast.putExtra("scheme_info_param", scheme);
        app.sendBroadcast(broadcast);
        // Robolectric delivers the broadcast on the main looper, so idling it runs the receiver
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver started nothing, which makes assertStarted fail on
        // getComponent.
        return shadowOf(app).getNextStartedActivity();
    }

    private void setMainScreenRunning() {
        // Fakes a task whose base and top activity are StyleMainActivity, so a check of the
        // running tasks finds the main screen already up.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app.getPackageName(), StyleMainActivity.class.getName());
        task.topActivity = task.baseActivity;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static void assertStarted(Class<?> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
    }

    @Test
    public void urlWithMainScreenRunningOpensTheWebScreen() {
        // With the main screen running, the decoded url goes straight to the web screen as its url
        // extra.
        setMainScreenRunning();
        Intent started = send(WEB_SCHEME);
        assertStarted(StyleWebActivity.class, started);
        assertEquals("http://m.shop.example/goods/2", started.getStringExtra("url"));
    }

    @Test
    public void urlWithContentsInstalledOpensTheMainScreenWithPushUrl() throws Exception {
        // With contents installed but no running task, the main screen is started and gets the url
        // as pushUrl.
        StubServerRule.installAllContents();
        assertTrue(ContentsManager.getInstance().isContestsInstalled());

        Intent started = send(WEB_SCHEME);
        assertStarted(StyleMainActivity.class, started);
        assertEquals("http://m.shop.example/goods/2", started.getStringExtra("pushUrl"));
    }

    @Test
    public void otherwiseTheIntroGetsTheScheme() {
        // With no contents and no task, the intro screen is started and gets the scheme undecoded.
        assertFalse(ContentsManager.getInstance().isContestsInstalled());
        Intent started = send(WEB_SCHEME);
        assertStarted(CommIntroActivity.class, started);
        assertEquals(WEB_SCHEME, started.getStringExtra("scheme_info_param"));

        // Once the main screen runs, a non-web scheme such as searchtotal reaches the main screen
        // unchanged in scheme_info_param.
        setMainScreenRunning();
        String search = "styleh://searchtotal?keyword=cap";
        started = send(search);
        assertStarted(StyleMainActivity.class, started);
        assertEquals(search, started.getStringExtra("scheme_info_param"));
    }

    @Test
    public void appPayOpensThePaymentPage() {
        // params arrives decoded as a=1&b=2 and is appended to the payment page path under the
        // site URL, followed by sign and from_where=APP; callbackUri and orderNo travel as
        // separate extras.
        Intent started = send("styleh://apppay?appPkg=com.example.shop&appKey=K&appCode=C&sdkVersion=2&appSignature=SIG"
                + "&callbackUri=cb%3A%2F%2Fdone&orderNo=77&params=" + Uri.encode("a=1&b=2") + "&sign=S1");
        assertStarted(StyleWebActivity.class, started);
        assertEquals(CommApplication.sApplicationInfo.getSiteUrl()
                + "/gmkt.inc/Mobile/AppPayment/MobilePayment.aspx?a=1&b=2&sign=S1&from_where=APP", started.getStringExtra("url"));
        assertEquals("cb://done", started.getStringExtra("callbackUri"));
        assertEquals("77", started.getStringExtra("orderNo"));
    }

    @Test
    public void appLoginResultOpensTheWebScreenAndSendsLoginWithApp() {
        Intent started = send("styleh://applogin?key=LK&nextUrl=" + Uri.encode("http://m.shop.example/my"));
        assertStarted(StyleWebActivity.class, started);
        // The login broadcast is sent after the test's own scheme broadcast, so the final entry is
        // the one read.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent login = sent.get(sent.size() - 1);
        assertEquals("Login_with_App", login.getAction());
        assertEquals("LK", login.getStringExtra("key"));
        assertEquals("http://m.shop.example/my", login.getStringExtra("nextUrl"));
    }
}
