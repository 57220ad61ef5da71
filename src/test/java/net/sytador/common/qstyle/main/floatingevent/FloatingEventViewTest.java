/*
 * Checks the floating event banner on the main screen against the server's event contents. Only
 * running events are paged. The close button shrinks the banner, a tap on the page enlarges it
 * again, and a tap on the enlarged page opens the event URL. TestCommApplication is the
 * application here. Each page's tag carries its event URL, which lets the test both identify
 * events and check the opened URL.
 */
package net.sytador.common.qstyle.main.floatingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.TestCommApplication;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCommApplication.class)
public class FloatingEventViewTest {

    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void bannerShowsRunningServerEventsShrinksEnlargesAndOpensTheEvent() throws Exception {
        StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        View coinPager = activity.findViewById(R.id.coin_pager);
        final NonScrollablePager pager = (NonScrollablePager) coinPager.findViewById(R.id.event_view_pager);
        // the stub server's event contents (event_no 2xxx) replace the bundled ones
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the first page's tag names an event_no starting with 200, showing
                // the server contents have taken over.
                return pager.getChildCount() > 0 && ((String) pager.getChildAt(0).getTag()).contains("event_no=200");
            }
        }));
        assertEquals(View.VISIBLE, coinPager.getVisibility());
        // the 1901 event has ended
        assertEquals(2, pager.getAdapter().getCount());
        // Either page may be current, so the counter is checked as 1 / 2 or 2 / 2.
        assertTrue(((TextView) coinPager.findViewById(R.id.count_navi)).getText().toString().matches("[12] / 2"));

        View close = coinPager.findViewById(R.id.eventview_close_btn);
        View page = pager.getChildAt(0);
        // Close shrinks the banner and hides its own button, and tapping the page restores it.
        close.performClick();
        assertEquals(View.GONE, close.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, close.getVisibility());

        // Drains any activities started so far, so the next entry must come from the following
        // tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        page.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StyleWebActivity.class.getName(), intent.getComponent().getClassName());
        // The opened URL is the page's tag, unchanged.
        assertEquals(page.getTag(), intent.getStringExtra("url"));
    }
}
