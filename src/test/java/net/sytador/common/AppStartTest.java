/*
 * Checks that Robolectric builds the application from the manifest as a CommApplication, then
 * follows the launcher to the main screen against the stub server and expects the top navigation,
 * category bar and feed to be visible.
 */
package net.sytador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.sytador.common.qstyle.activitys.StyleMainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void startsFromTheManifestAndShowsTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CommApplication);

        StyleMainActivity activity = AppLaunch.startFromLauncher();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.topNavigation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_bar).getVisibility());
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertTrue(feed.isShown());
        // The feed has items loaded from the stub server and at least one row laid out.
        assertTrue(feed.getAdapter().getItemCount() > 0);
        assertTrue(feed.getChildCount() > 0);
    }
}
