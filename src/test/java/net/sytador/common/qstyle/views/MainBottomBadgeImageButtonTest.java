/*
 * Checks the main screen's bottom buttons. One test logs in a user whose counts were appended to
 * the stub server's users.properties and expects the cart and Qbox badges to show those counts,
 * formatted as QstyleUtils.getBadgeCount formats them. A stored cart count of zero must hide the
 * cart badge. The other test expects the ranking, reward and cart buttons to open their site pages
 * in StyleWebActivity, and the Qbox button to open QboxActivity. The badge test must append to the
 * data file and log in before the activity is built.
 */
package net.sytador.common.qstyle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.TestCommApplication;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.QboxActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

/**
 * The tests run under TestCommApplication instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCommApplication.class)
public class MainBottomBadgeImageButtonTest {

    @ClassRule
    public static StubServerRule stub = StubServerRule.withDataCopy();

    private static TextView badge(StyleMainActivity activity, int buttonId) {
        return (TextView) activity.findViewById(buttonId).findViewById(R.id.count_text);
    }

    @Test
    public void badgesShowTheServerCountsOfTheLoggedInUser() throws Exception {
        // The leading newline keeps the first added property on its own line; badge-user gets two
        // messages entries, a cart count of 120 and a log count of 0.
        Files.write(new File(StubServerRule.dataDir(), "api/users.properties").toPath(),
                "\nbadge-user.messages=2024-05-01 09:00:00,2024-05-02 09:00:00\nbadge-user.cart_count=120\nbadge-user.log_count=0\n".getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        PreferenceLoginManager.getInstance(RuntimeEnvironment.getApplication()).setLoginInfo("badge-user", "{\"user_name\": \"Badge\"}");
        final StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        // The badge counts arrive after setup, so the test waits until the cart badge becomes
        // visible.
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(activity, R.id.cart_badge).getVisibility() == View.VISIBLE;
            }
        }));
        // Expected text comes from QstyleUtils.getBadgeCount, so the check holds however large
        // counts such as 120 are shortened.
        assertEquals(QstyleUtils.getBadgeCount(120), badge(activity, R.id.cart_badge).getText().toString());
        assertEquals(View.VISIBLE, badge(activity, R.id.qbox_badge).getVisibility());
        // The Qbox badge is expected to show 2, the number of messages entries.
        assertEquals(QstyleUtils.getBadgeCount(2), badge(activity, R.id.qbox_badge).getText().toString());

        PreferenceManager.getInstance(activity).setCurrentCartCount(0);
        // The wait's result is not asserted; the assertion after it decides the test.
        StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(activity, R.id.cart_badge).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, badge(activity, R.id.cart_badge).getVisibility());
    }

    @Test
    public void bottomTabsOpenTheirPages() {
        StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        String site = CommApplication.sApplicationInfo.getSiteUrl();
        // Launches made during setup are drained, so each getNextStartedActivity in the loop
        // returns the intent of its own click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // buttons[i] pairs with paths[i], and each expected URL is the site URL plus that path.
        int[] buttons = {R.id.ranking_badge, R.id.reward_bagde, R.id.cart_badge};
        String[] paths = {"/gmkt.inc/Mobile/ShoppingTalk/Sub/Ranking.aspx", "/gmkt.inc/mobile/selleraffiliate/default.aspx",
                "/gmkt.inc/Mobile/Order/Cart.aspx"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(StyleWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(site + paths[i], intent.getStringExtra("url"));
        }
        // The Qbox button is the only one checked for a native activity instead of a web page.
        activity.findViewById(R.id.qbox_badge).performClick();
        assertEquals(QboxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
