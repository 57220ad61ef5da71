/*
 * Checks QboxActivity in two cases. A logged-in user's count table shows the stored message, cart
 * and talk counts, and the message box is marked read. A guest is sent to the web login page
 * instead. Counts are seeded in PreferenceManager before the activity is built, since it reads
 * them from there.
 */
package net.sytador.common.qstyle.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QboxActivityTest {

    private static String count(LinearLayout table, int row) {
        // Each row of the count table holds its number in a qbox_count_num view, and rows are read
        // by child index.
        return ((TextView) table.getChildAt(row).findViewById(R.id.qbox_count_num)).getText().toString();
    }

    @Test
    public void showsStoredCountsAndMarksQpostRead() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceLoginManager.getInstance(app).setLoginInfo("stub-user-1", "{\"user_name\":\"Hanako\"}");
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        prefs.setQpostMessageCount(3);
        prefs.setCurrentCartCount(2);
        prefs.setTalkPostCount(5);

        QboxActivity qbox = Robolectric.buildActivity(QboxActivity.class).setup().get();

        LinearLayout table = (LinearLayout) qbox.findViewById(R.id.qbox_count_table);
        // Rows 0, 1 and 2 must match the seeded qpost 3, cart 2 and talk 5, which ties the row
        // order to those counts.
        assertEquals("3", count(table, 0));
        assertEquals("2", count(table, 1));
        assertEquals("5", count(table, 2));
        // Showing the box records a last read date.
        assertNotNull(prefs.getString("qpostLastReadDate"));
    }

    @Test
    public void guestGetsLoginPage() {
        PreferenceLoginManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();

        // Only create runs: the guest check happens in onCreate, which starts the login page and
        // finishes the activity.
        QboxActivity qbox = Robolectric.buildActivity(QboxActivity.class).create().get();

        Intent next = shadowOf(qbox).getNextStartedActivity();
        assertEquals(StyleWebActivity.class.getName(), next.getComponent().getClassName());
        // The login URL is checked by its path only, so the site domain in front of it may vary.
        assertTrue(next.getStringExtra("url").contains("/gmkt.inc/Mobile/Login/Login.aspx"));
        assertTrue(qbox.isFinishing());
    }
}
