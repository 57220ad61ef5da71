/*
 * Fills the page log with five scheme URIs, the first being the current page, and opens the page
 * log popup for that current page. The list is expected to show the other four, newest first, and
 * each tap should start an activity whose "url" extra is the site page the scheme stands for.
 * Tapping dismisses the popup, and its close button dismisses it too when shown again.
 */
package net.sytador.common.pagelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.pagelog.data.PageLogData;
import net.sytador.common.pagelog.data.PageLogPreference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PageLogPopupTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void listsPagesExceptCurrentAndTapReopensEachKind() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String site = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile";
        String goods = site + "/Goods/Goods.aspx?goodscode=501";
        String current = "styleh://styleweb?url=" + Uri.encode(site + "/Order/Cart.aspx");
        String[] uris = {current, "styleh://styleweb?url=" + Uri.encode(goods), "styleh://bestseller",
                "styleh://searchcategory?groupCode=3&gdlcCode=100&gdmcCode=&gdscCode=", "styleh://searchtotal?keyword=red%20shoes"};
        for (String uri : uris) {
            // Each URI is used as both of the first two constructor arguments, with an empty
            // third.
            PageLogPreference.getInstance(activity).addPageLog(new PageLogData(uri, uri, ""));
        }

        final PageLogPopup popup = new PageLogPopup(activity, current);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        final HorizontalListView list = (HorizontalListView) popup.getContentView().findViewById(R.id.listView);
        // Four, not five: the entry equal to the current page is left out.
        StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });

        // Reverse order of addition; searchtotal maps to the search page with its keyword,
        // searchcategory with groupCode 3 and gdlcCode 100 maps to g=3&gdlc_cd=100 with the empty
        // codes dropped, bestseller to the best sellers page, and styleweb to its decoded URL.
        String[] restored = {site + "/Search/Default.aspx?keyword=red%20shoes", site + "/Category/Default.aspx?g=3&gdlc_cd=100",
                site + "/BestSellers/Default.aspx", goods};
        for (int i = 0; i < restored.length; i++) {
            // Taps position i, with i as the row id; the view argument is null.
            list.performItemClick(null, i, i);
            assertEquals(restored[i], shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
        // The popup closes after a tap.
        assertFalse(popup.isShowing());

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
    }
}
