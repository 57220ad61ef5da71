/*
 * Drives the main activity's side drawer against a stub server: the profile area for guests and
 * logged-in reviewers, the event and curator menu contents, the category button, and signing in
 * and out. Every test starts as a guest because login data is cleared before it. A test that needs
 * a user stores login info before start(), because the drawer reads the login state when the
 * activity is built. After the activity starts, pages are opened through StyleWebActivity with a
 * url extra, and nextWebUrl() reads that extra.
 */
package net.sytador.common.qstyle.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.jsonentity.qstyle.SideNavigationData;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.managers.PreferenceLoginManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SideDrawerTest {
    /**
     * One stub server serves all tests in the class.
     */
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    private StyleMainActivity mActivity;
    private View mSide;

    @Before
    public void guest() {
        // Clearing the stored login before every test keeps login state from leaking between
        // tests.
        PreferenceLoginManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(StyleMainActivity.class).setup().get();
        mSide = mActivity.findViewById(R.id.sideMenu);
        idle(0);
    }

    private void login() {
        // The profile JSON's reviewer_panname value is what the pen-name view is expected to show.
        PreferenceLoginManager.getInstance(RuntimeEnvironment.getApplication()).setLoginInfo("stub-user-1",
                "{\"user_name\":\"Hanako\",\"reviewer_grade\":\"GOLD\",\"reviewer_panname\":\"hana_style\"}");
    }

    private void idle(long millis) {
        // idleFor advances the clock and runs tasks that fall due, then idle runs whatever those
        // tasks posted for the current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button loginButton() {
        // the drawer list scrolls down to its last row, the sign-in/out button
        ((RecyclerView) ((ViewGroup) mSide).getChildAt(2)).scrollToPosition(3);
        idle(0);
        return (Button) mSide.findViewById(R.id.login_out_btn);
    }

    private String nextWebUrl() {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch, and it must be a StyleWebActivity.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StyleWebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void guestProfileShowsSignIn() {
        start();
        assertEquals(View.VISIBLE, mSide.findViewById(R.id.sign_in_text).getVisibility());
        assertEquals(View.GONE, mSide.findViewById(R.id.penname_text).getVisibility());
    }

    @Test
    public void reviewerProfileShowsPenName() {
        login();
        start();
        TextView name = (TextView) mSide.findViewById(R.id.penname_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("hana_style", name.getText().toString());
    }

    @Test
    public void eventsAndCuratorMenuShowAfterOpenAndOpenTheirPages() throws Exception {
        // with the server's contents installed first, no later update replaces the list given below
        StubServerRule.installAllContents();
        start();
        // The side button starts opening the start-side drawer.
        mActivity.findViewById(R.id.btnSide).performClick();
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: run the drawer's per-frame step while the slide-in animation time passes
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        LinearLayout events = (LinearLayout) mSide.findViewById(R.id.event_linear);
        // Three events are shown, with a divider after every row but the last.
        assertEquals(3, events.getChildCount());
        assertEquals(View.VISIBLE, events.getChildAt(0).findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, events.getChildAt(2).findViewById(R.id.divider).getVisibility());
        // The grid starts with five curator entries; after changeData with two titles it must hold
        // two, so the grid is rebuilt rather than appended to.
        assertEquals(5, ((ViewGroup) mSide.findViewById(R.id.side_menu_grid)).getChildCount());
        RecyclerView list = (RecyclerView) ((ViewGroup) mSide).getChildAt(2);
        ((SideAdapter) list.getAdapter()).changeData(new Gson().fromJson("{\"curator_menu_list\":[{\"title\":\"Sale\"},{\"title\":\"New\"}]}", SideNavigationData.class));
        idle(16);
        assertEquals(2, ((ViewGroup) mSide.findViewById(R.id.side_menu_grid)).getChildCount());

        // Tapping the second event's text must open that event's coupon page; the 300 ms idle
        // covers a delayed launch.
        events.getChildAt(1).findViewById(R.id.event_text).performClick();
        idle(300);
        assertEquals("https://www.shop.example/gmkt.inc/Mobile/Event/Coupon.aspx?eid=310", nextWebUrl());
    }

    @Test
    public void categoryButtonSwitchesTabAndHighlightsIt() {
        start();
        // The side drawer's market button must switch the main screen to the first category tab
        // and deselect the all button.
        mSide.findViewById(R.id.btnMarket).performClick();
        idle(300);
        assertTrue(mActivity.findViewById(R.id.all_list_btn1).isSelected());
        assertFalse(mActivity.findViewById(R.id.all_btn).isSelected());
        // The highlight shows as an image on the chosen button and none on the home button.
        assertNotNull(((ImageButton) mSide.findViewById(R.id.btnMarket)).getDrawable());
        assertNull(((ImageButton) mSide.findViewById(R.id.btnHome)).getDrawable());
    }

    @Test
    public void signInOpensLoginPage() {
        start();
        loginButton().performClick();
        idle(300);
        assertTrue(nextWebUrl().endsWith("/gmkt.inc/Mobile/Login/Login.aspx"));
    }

    @Test
    public void signOutClearsLoginAndShowsGuestState() {
        login();
        start();
        Button button = loginButton();
        // With a user stored before start, the last drawer row offers sign-out.
        assertEquals(mActivity.getString(R.string.sign_out), button.getText().toString());

        button.performClick();
        // After sign-out the stored login must be gone and the profile back to its guest state.
        idle(100);

        assertFalse(PreferenceLoginManager.getInstance(mActivity).isLogin());
        assertEquals(View.VISIBLE, mSide.findViewById(R.id.sign_in_text).getVisibility());
        // The button is looked up again after scrolling, and it must now read sign-in.
        assertEquals(mActivity.getString(R.string.sign_in),
                loginButton().getText().toString());
    }
}
