/*
 * Tests the right-hand today's-goods drawer of the main activity against a stub server. The
 * floating button opens the end-side drawer and hides itself while the drawer is open. Two goods
 * handed over through AppPage.answer fill the list, and tapping one opens its goods page. For an
 * affiliate user, share on a category tab sends ShareActivity that tab's URL with the affiliate
 * code appended, and the history button shows a popup. Tests call start() and, where needed,
 * openDrawer() before touching the drawer's views.
 */
package net.sytador.common.qstyle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.newweb.AppPage;
import net.sytador.common.qstyle.activitys.ShareActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.managers.PreferenceLoginManager;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TodaysListViewTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    private StyleMainActivity mActivity;
    private TodaysListView mRight;

    private void start() {
        mActivity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        mRight = (TodaysListView) mActivity.findViewById(R.id.rightMenu);
        // A zero-length idle still runs work already posted during setup.
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openDrawer() {
        // The floating button starts opening the end-side drawer.
        mActivity.findViewById(R.id.floatingTodaysView).performClick();
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: run the drawer's per-frame step while the animation time passes
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void floatingButtonOpensTodaysGoodsAndTapOpensGoodsPage() throws Exception {
        start();
        openDrawer();
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.floatingTodaysView).getVisibility());
        // The JSON given to AppPage.answer lists goods 501 and 502, and the list must then show
        // both and hide the no-items text.
        AppPage.answer("{\"item_count\":\"2\",\"item_list\":[{\"gd_no\":\"501\",\"sell_price\":\"980\",\"gd_image\":\"https://img.shop.example/a.png\"},"
                + "{\"gd_no\":\"502\",\"sell_price\":\"1200\",\"gd_image\":\"https://img.shop.example/b.png\"}]}");

        ListView list = (ListView) mRight.findViewById(R.id.today_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, mRight.findViewById(R.id.no_item_text).getVisibility());
        // Position 1 is the second goods item, so its goods code 502 must appear in the opened
        // URL.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Goods/Goods.aspx?goodscode=502", next.getStringExtra("url"));
    }

    @Test
    public void shareOnTabAddsAffiliateCodeAndHistoryShowsPageLog() throws Exception {
        // The stored login marks the user as an affiliate with code AF77, which the share URL must
        // carry.
        PreferenceLoginManager.getInstance(RuntimeEnvironment.getApplication()).setLoginInfo("stub-user-1",
                "{\"user_name\":\"Hanako\",\"is_affiliate_user\":true,\"open_affiliate_code\":\"AF77\"}");
        start();
        // Share starts disabled on the home screen and is used only after the first category tab
        // is shown.
        assertFalse(mRight.findViewById(R.id.btnShare).isEnabled());
        mActivity.findViewById(R.id.all_list_btn1).performClick();
        openDrawer();

        mRight.findViewById(R.id.btnShare).performClick();
        idle(300);
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The type extra defaults to -1 here, so a missing extra fails the check.
        assertEquals(ShareActivity.TYPE_NORMAL, share.getIntExtra("type", -1));
        // The data extra is JSON whose url is the brand tab page with jaehuid=AF77 added.
        assertEquals(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/qsquare/brand.aspx?&_ar=Y&jaehuid=AF77",
                new JSONObject(share.getStringExtra("data")).getString("url"));

        mRight.findViewById(R.id.btnHistory).performClick();
        idle(300);
        // The history button must leave a popup window showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
