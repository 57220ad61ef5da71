/*
 * Drives the background web view's page bridge through AppPage, which runs the last injected
 * script's return call with a given result. The first test asks for the recently viewed goods
 * list, answers with one item and expects the listener and the stored list to be updated, while a
 * non-JSON answer changes neither. The second feeds a login answer, expects the stored key and
 * user name and the side menu's pen name, then feeds an empty key and expects the guest state.
 */
package net.sytador.common.newweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.TodaysViewDataManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommWebviewHolerTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void todaysListRoundTripThroughReturnBridge() throws Exception {
        final ArrayList<String> received = new ArrayList<String>();
        // Collects each answer the holder passes on, so the test can count calls.
        CommWebviewHoler.DataReceivedListener listener = new CommWebviewHoler.DataReceivedListener() {
            @Override
            public void onReceived(String data) {
                received.add(data);
            }
        };
        CommWebviewHoler.getTodaysViewGoodsList(RuntimeEnvironment.getApplication(), listener);
        // AppPage.answer reads the bridge object, method and number from this exact text by regex
        // and calls that method with the number and the result.
        assertEquals("javascript: var resultForApp = getTodaysViewGoodsList(); QstyleAppBridge.onReturnValue(2,resultForApp);",
                AppPage.lastScript());

        // One item whose gd_no "501" is checked in the stored list below.
        String list = "{\"item_count\":\"1\",\"item_list\":[{\"gd_no\":\"501\",\"sell_price\":\"980\",\"gd_image\":\"https://img.shop.example/a.png\"}]}";
        AppPage.answer(list);
        assertEquals(1, received.size());
        assertEquals("501", TodaysViewDataManager.getInstance(RuntimeEnvironment.getApplication()).getItemList().getFirstItem().getGd_no());

        // a page answer that is no JSON changes nothing
        CommWebviewHoler.getTodaysViewGoodsList(RuntimeEnvironment.getApplication(), listener);
        // The page's script can yield "undefined"; the listener must not be called and the stored
        // list must still hold item 501.
        AppPage.answer("undefined");
        assertEquals(1, received.size());
        assertEquals("501", TodaysViewDataManager.getInstance(RuntimeEnvironment.getApplication()).getItemList().getFirstItem().getGd_no());
    }

    @Test
    public void loginInfoFromPageShowsUserAndLogoutShowsGuest() throws Exception {
        PreferenceLoginManager login = PreferenceLoginManager.getInstance(RuntimeEnvironment.getApplication());
        // Start logged out so the later checks see only this test's answers.
        login.clearLoginInfo();
        ActivityController<StyleMainActivity> controller = Robolectric.buildActivity(StyleMainActivity.class).setup();
        View side = controller.get().findViewById(R.id.sideMenu);

        CommWebviewHoler.executeJavascriptGetLoginInfo();
        AppPage.answer("{\"login_key\":\"stub-user-1\",\"login_info\":{\"user_name\":\"Hanako\"}}");
        assertEquals("stub-user-1", login.getLoginKeyValue());
        assertEquals("Hanako", login.getLoginInfoValue().getUserName());
        // Pausing and resuming makes the main screen reread the login state before the pen name is
        // read.
        controller.pause().resume();
        assertEquals("Hanako", ((TextView) side.findViewById(R.id.penname_text)).getText().toString());

        CommWebviewHoler.executeJavascriptGetLoginInfo();
        // An empty login_key is expected to log out; the sign-in text is checked without a pause
        // and resume.
        AppPage.answer("{\"login_key\":\"\"}");
        assertFalse(login.isLogin());
        assertTrue(side.findViewById(R.id.sign_in_text).getVisibility() == View.VISIBLE);
    }
}
