/*
 * Starts the launcher activity with a scheme extra against the stub server. It expects the
 * launcher to finish only after the contents are installed and the push preference is written. The
 * main screen it starts should carry the same scheme, and starting that main screen should open
 * the web activity on the site's search page for the scheme's keyword.
 */
package net.sytador.common.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import net.sytador.common.StubServerRule;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.qlibrary.contents.ContentsManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommIntroActivityTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void launcherInstallsContentsAndHandsTheSchemeToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, CommIntroActivity.class);
        // This scheme must reach the main screen unchanged and there turn into a search page URL.
        launch.putExtra("scheme_info_param", "styleh://searchtotal?keyword=cap");
        final CommIntroActivity intro = Robolectric.buildActivity(CommIntroActivity.class, launch).setup().get();

        // Volley delivers on the paused main looper, so the looper is run until the intro
        // finishes; the assertion fails if that takes over 10 s.
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return intro.isFinishing();
            }
        }));
        assertTrue(ContentsManager.getInstance().isContestsInstalled());
        // Checks that a "GCM" entry was written to that preferences file during start.
        assertTrue(app.getSharedPreferences("push_service_standin", Context.MODE_PRIVATE).contains("GCM"));

        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(StyleMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("styleh://searchtotal?keyword=cap", main.getStringExtra("scheme_info_param"));

        StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class, main).setup().get();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The main screen may start other activities first, so started intents are skipped until
        // the web activity's.
        while (!StyleWebActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = shadowOf(activity).getNextStartedActivity();
        }
        // The message argument shows the actual URL when the check fails.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/gmkt.inc/Mobile/Search/Default.aspx?keyword=cap"));
    }
}
