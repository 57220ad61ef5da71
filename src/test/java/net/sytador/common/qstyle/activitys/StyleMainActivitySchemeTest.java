package net.sytador.common.qstyle.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.newweb.kcp.KcpConstants;
import net.sytador.common.qstyle.views.KeywordSearchView;
import net.sytador.common.views.DoubleDrawerLayout;
import net.sytador.qlibrary.eventbus.EventBus;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StyleMainActivitySchemeTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    private StyleMainActivity start(String scheme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleMainActivity.class);
        intent.putExtra("scheme_info_param", scheme);
        // setup runs create through resume, so the scheme is handled as on a real launch.
        StyleMainActivity activity = Robolectric.buildActivity(StyleMainActivity.class, intent).setup().get();
        // Scheme handling may be posted to the main looper; idling runs it before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted(StyleMainActivity activity, Class<?> cls) {
        // Started activities queue up in order. Entries for other classes are skipped and dropped,
        // and null comes back once the queue is empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static String nextWebUrl(StyleMainActivity activity) {
        // If no StyleWebActivity was started, nextStarted returns null and this line throws,
        // failing the test.
        return nextStarted(activity, StyleWebActivity.class).getStringExtra("url");
    }

    private static boolean tabSelected(StyleMainActivity activity, int tabId) {
        return activity.findViewById(tabId).isSelected();
    }

    @Test
    public void tabMoveSwitchesTheTab() {
        StyleMainActivity activity = start("styleh://movetab?tab=2");
        // tab=2 selects the second list button, all_list_btn2.
        assertTrue(tabSelected(activity, R.id.all_list_btn2));
    }

    @Test
    public void urlOpensTheWebScreen() {
        StyleMainActivity activity = start("styleh://styleweb?url=" + Uri.encode("http://m.shop.example/goods/1"));
        assertEquals("http://m.shop.example/goods/1", nextWebUrl(activity));
    }

    @Test
    public void searchOpensTheResultsPage() {
        StyleMainActivity activity = start("styleh://searchtotal?keyword=" + Uri.encode("red bag"));
        // Uri.encode turns the space into %20 and the page URL keeps it, so red bag becomes
        // keyword=red%20bag after the site domain.
        assertEquals(CommApplication.sApplicationInfo.getSiteDomain() + "/gmkt.inc/Mobile/Search/Default.aspx?keyword=red%20bag",
                nextWebUrl(activity));
    }

    @Test
    public void categorySearchOpensTheCategoryPage() {
        StyleMainActivity activity = start("styleh://searchcategory?groupCode=7&gdlcCode=100&gdscCode=300&keyword=cap");
        // Scheme parameters are renamed for the page: groupCode becomes g, gdlcCode becomes
        // gdlc_cd and gdscCode becomes gdsc_cd, while keyword passes through.
        assertEquals(CommApplication.sApplicationInfo.getSiteDomain()
                + "/gmkt.inc/Mobile/Category/Default.aspx?g=7&gdlc_cd=100&gdsc_cd=300&keyword=cap", nextWebUrl(activity));
    }

    @Test
    public void qboxOpensQboxActivity() {
        StyleMainActivity activity = start("styleh://move?type=Qbox");
        assertNotNull(nextStarted(activity, QboxActivity.class));
    }

    @Test
    public void kcpCardPayStoresTheResult() {
        // KcpConstants is a singleton that outlives the test, so the flag is reset first to prove
        // this scheme sets it.
        KcpConstants.getInstance().b_type = false;
        start("styleh://kcpcardpay?res_cd=0000&approval=Y");
        assertTrue(KcpConstants.getInstance().b_type);
        // m_uriResult keeps the scheme URI, so its query still carries res_cd=0000.
        assertEquals("0000", KcpConstants.getInstance().m_uriResult.getQueryParameter("res_cd"));
    }

    /** Robolectric draws nothing by itself, and the drawer only slides while it is drawn. */
    private static void settle(StyleMainActivity activity, DoubleDrawerLayout drawer) {
        // The loop is bounded at 40 steps of 50 ms, two seconds of looper time. A drawer that
        // never closes ends the loop, and the caller's assertion then fails instead of the test
        // hanging.
        for (int i = 0; i < 40 && drawer.isDrawerVisible(Gravity.START); i++) {
            // Each draw lets the drawer animation step, and the looper time that follows runs its
            // posted callbacks.
            activity.getWindow().getDecorView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void closedMainScreenLeavesNoViewOnTheEventBus() throws Exception {
        ActivityController<StyleMainActivity> controller = Robolectric.buildActivity(StyleMainActivity.class).setup();
        StyleMainActivity activity = controller.get();
        // The side menu and both navigation bars are kept, so the subscriber list can be checked
        // for them after destroy.
        View[] views = {activity.findViewById(R.id.sideMenu), activity.findViewById(R.id.topNavigation), activity.findViewById(R.id.bottomNavigation)};
        controller.pause().stop().destroy();

        // The private mSubscribers list is read by reflection; renaming or retyping that field
        // breaks this test.
        Field subscribers = EventBus.class.getDeclaredField("mSubscribers");
        subscribers.setAccessible(true);
        List<?> registered = (List<?>) subscribers.get(EventBus.getDefault());
        for (View view : views) {
            assertFalse(registered.contains(view));
        }
    }

    @Test
    public void backClosesDrawerThenSearchThenTabThenShowsExitDialog() {
        // Starting on list tab 1 gives the third back press a list tab to leave.
        StyleMainActivity activity = start("styleh://movetab?tab=1");
        DoubleDrawerLayout drawer = (DoubleDrawerLayout) activity.findViewById(R.id.drawer_layout);
        KeywordSearchView search = (KeywordSearchView) activity.findViewById(R.id.keywordSearch);

        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // First press: only the drawer closes, and the tab stays on list tab 1.
        activity.onBackPressed();
        settle(activity, drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(tabSelected(activity, R.id.all_list_btn1));

        search.startSearchView();
        // One second lets the search view's show animation finish before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(search.isShown());
        // Second press closes search without changing the tab; two seconds cover the hide
        // animation.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(search.isShown());
        assertTrue(tabSelected(activity, R.id.all_list_btn1));

        // Third press goes from the list tab back to all_btn without any dialog; the null check
        // relies on no dialog having been shown earlier in this test.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabSelected(activity, R.id.all_btn));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Fourth press, with nothing left to close, shows the exit dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        Button quit = exit.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = exit.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.main_quit_ok), quit.getText().toString());
        assertEquals(activity.getString(R.string.main_quit_cancel), cancel.getText().toString());
        int[] quitAt = new int[2];
        int[] cancelAt = new int[2];
        quit.getLocationOnScreen(quitAt);
        cancel.getLocationOnScreen(cancelAt);
        // Quit must have a real width and end at or before cancel's left edge, so it sits on the
        // left. For example, quit at x=0 with width 100 needs cancel at x of 100 or more.
        assertTrue(quit.getWidth() > 0 && quitAt[0] + quit.getWidth() <= cancelAt[0]);
        // Cancel only dismisses the dialog; the activity keeps running.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Another back press brings up a fresh dialog, and its positive button finishes the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
