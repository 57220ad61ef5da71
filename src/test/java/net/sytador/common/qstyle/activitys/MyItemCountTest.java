/*
 * Checks that opening StyleMainActivity fills the stored cart and unread message counts from the
 * server StubServerRule runs when a user is logged in, and zeroes them for a guest. The counts
 * live in PreferenceManager, so the tests read them back there rather than from views.
 */
package net.sytador.common.qstyle.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.sytador.common.StubServerRule;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyItemCountTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void loggedInUserGetsTheServersCounts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceLoginManager.getInstance(app).setLoginInfo("stub-user-1", "{\"user_name\":\"Hanako\",\"user_email\":\"hanako@shop.example\"}");
        // Sets the last read date that unread messages are counted from.
        PreferenceManager.getInstance(app).setString("qpostLastReadDate", "2024-05-02 00:00:00");
        final PreferenceManager prefs = PreferenceManager.getInstance(app);

        Robolectric.buildActivity(StyleMainActivity.class).setup();

        // The counts arrive asynchronously, so the test idles until the cart count reaches the
        // server's 3; the assertion fails if it never does.
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getCurrentCartCount() == 3;
            }
        }));
        // stub-user-1 has messages on 05-01, 05-03 and 05-04: two after the last read date
        assertEquals(2, prefs.getQpostMessageCount());
    }

    @Test
    public void guestCountsAreZero() {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Nonzero counts are planted first, so the zeroes below prove the activity reset them; no
        // login is set, so the user is a guest.
        prefs.setCurrentCartCount(4);
        prefs.setQpostMessageCount(1);

        Robolectric.buildActivity(StyleMainActivity.class).setup();

        assertEquals(0, prefs.getCurrentCartCount());
        assertEquals(0, prefs.getQpostMessageCount());
    }
}
