/*
 * Checks how the app-info answer from the stub server shows on the main screen: notice alerts,
 * exit notices, an update dialog, an event banner, and a five-minute limit on repeat requests.
 * Each test first writes the answer file the stub serves. It then clears AppInformationManager's
 * static singleton and last-request time by reflection, so a freshly built activity sends a new
 * request. Alerts are found by scanning the window manager's views for the alert text view.
 * Results are awaited with StubServerRule.idleUntil because the request is asynchronous.
 */
package net.sytador.common.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCommApplication.class)
public class AppInformationManagerTest {

    @ClassRule
    public static StubServerRule stub = StubServerRule.withDataCopy();

    /**
     * The date range is wide enough that the event counts as current; the JSON lacks braces so it
     * can be spliced into larger answers.
     */
    private static final String EVENT = "\"EventInfo\": {\"event_url\": \"https://www.shop.example/event/77\","
            + " \"event_banner_image_url\": \"https://img.shop.example/e77.png\", \"event_close_hide_hour\": \"24\","
            + " \"event_start_date\": \"2020-01-01\", \"event_end_date\": \"2099-12-31\", \"event_type\": \"banner\"}";

    /**
     * The order matters: building the activity triggers the request, so the answer file must be
     * written and both statics reset before it.
     */
    private StyleMainActivity start(String appInfo) throws Exception {
        writeAppInfo(appInfo);
        // Clearing the singleton keeps an instance from an earlier test from being reused, and
        // zeroing the time keeps the five-minute limit from suppressing the request.
        setStatic("sInstance", null);
        setStatic("sLastRequestedTime", 0L);
        return Robolectric.buildActivity(StyleMainActivity.class).setup().get();
    }

    private static void writeAppInfo(String json) throws Exception {
        // This path under the data directory is what the stub serves for the app-info request.
        Files.write(new File(StubServerRule.dataDir(), "api/apps/STYLE_JP.json").toPath(), json.getBytes("UTF-8"));
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = AppInformationManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static long lastRequestedTime() throws Exception {
        Field field = AppInformationManager.class.getDeclaredField("sLastRequestedTime");
        field.setAccessible(true);
        return field.getLong(null);
    }

    private static View alert(Context context) {
        // Dialog windows added through the window manager appear here even though they are not in
        // the activity's layout; the one holding tv_contentText is the custom alert.
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.tv_contentText) != null) {
                return view;
            }
        }
        // A null result means no alert is showing; tests use it after OK to confirm the alert was
        // dismissed.
        return null;
    }

    private static View awaitAlert(final Context context) throws Exception {
        // idleUntil returns false if the alert never appears, which fails the test here.
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert(context) != null;
            }
        }));
        return alert(context);
    }

    private static Intent lastStarted(StyleMainActivity activity) {
        Intent last = null;
        // Drains the started-activity queue and keeps the last intent. Calling it once before a
        // click discards intents from setup, so the next call sees only what the click started.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    @Test
    public void noticeShowsTheAlertAndOkCloses() throws Exception {
        StyleMainActivity activity = start("{\"AppVersion\": \"3.6.0\", \"NoticeType\": \"Notice\", \"NoticeMessage\": \"Maintenance tonight\"}");
        View alert = awaitAlert(activity);
        assertEquals("Maintenance tonight", ((TextView) alert.findViewById(R.id.tv_contentText)).getText().toString());
        alert.findViewById(R.id.btn_okay).performClick();
        assertNull(alert(activity));
    }

    @Test
    public void noticeAfterTheScreenIsRecreatedShowsOnTheNewScreen() throws Exception {
        writeAppInfo("{\"AppVersion\": \"3.6.0\", \"NoticeType\": \"Notice\", \"NoticeMessage\": \"Maintenance tonight\"}");
        setStatic("sInstance", null);
        setStatic("sLastRequestedTime", 0L);
        ActivityController<StyleMainActivity> controller = Robolectric.buildActivity(StyleMainActivity.class).setup();
        awaitAlert(controller.get());
        // Zeroing the time again lets the recreated screen send its own request; the check below
        // requires the alert's context to be the new activity, not the destroyed one.
        setStatic("sLastRequestedTime", 0L);
        final StyleMainActivity recreated = controller.recreate().get();
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert(recreated) != null && alert(recreated).getContext() == recreated;
            }
        }));
    }

    @Test
    public void noticeWithNextUrlOpensItOnOk() throws Exception {
        StyleMainActivity activity = start("{\"AppVersion\": \"3.6.0\", \"NoticeType\": \"Notice\", \"NoticeMessage\": \"New sale\","
                + " \"NoticeUrl\": \"https://www.shop.example/sale\"}");
        View alert = awaitAlert(activity);
        // Discards intents queued during setup so the click's intent is the last one.
        lastStarted(activity);
        alert.findViewById(R.id.btn_okay).performClick();
        Intent intent = lastStarted(activity);
        assertEquals(StyleWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.shop.example/sale", intent.getStringExtra("url"));
        assertNull(alert(activity));
    }

    @Test
    public void exitNoticeClosesTheAppOnOk() throws Exception {
        StyleMainActivity activity = start("{\"AppVersion\": \"3.6.0\", \"NoticeType\": \"Exit\", \"NoticeMessage\": \"Service ended\"}");
        awaitAlert(activity).findViewById(R.id.btn_okay).performClick();
        // An Exit notice finishes the activity instead of only closing the alert.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseNoUpdateButtonCloses() throws Exception {
        // With AppVersion 3.10 an update dialog appears, whereas the 3.6.0 answers in the other
        // tests show none.
        final StyleMainActivity activity = start("{\"AppVersion\": \"3.10\", \"NoticeMessage\": \"\", " + EVENT + "}");
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.home_version_release_new_version), shadowOf(dialog).getMessage().toString());
        // The negative button is the no-update choice; idling the looper lets the dismissal run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appInfoEventShowsOpensAndStaysHiddenAfterClosing() throws Exception {
        StyleMainActivity activity = start("{\"AppVersion\": \"3.6.0\", " + EVENT + "}");
        final View coin = activity.findViewById(R.id.api_coin);
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coin.getVisibility() == View.VISIBLE;
            }
        }));
        // With version 3.6.0 only the banner shows and no update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        lastStarted(activity);
        // Clicking the banner opens its event_url in a new screen.
        coin.findViewById(R.id.eventview_btn).performClick();
        assertEquals("https://www.shop.example/event/77", lastStarted(activity).getStringExtra("url"));

        coin.findViewById(R.id.eventview_close_btn).performClick();
        assertEquals(View.GONE, coin.getVisibility());
        // Resetting the time lets the forced request go out; a nonzero sLastRequestedTime shows it
        // was sent, and the banner must still stay hidden.
        setStatic("sLastRequestedTime", 0L);
        AppInformationManager.getInstance(activity).requestAppInfoData(true);
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return lastRequestedTime() != 0;
            }
        }));
        assertEquals(View.GONE, coin.getVisibility());
    }

    @Test
    public void secondRequestWithinFiveMinutesIsNotSent() throws Exception {
        final StyleMainActivity activity = start("{\"AppVersion\": \"3.6.0\", " + EVENT + "}");
        final View coin = activity.findViewById(R.id.api_coin);
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coin.getVisibility() == View.VISIBLE;
            }
        }));
        // This different answer would show a notice if a second request were sent.
        writeAppInfo("{\"AppVersion\": \"3.6.0\", \"NoticeType\": \"Notice\", \"NoticeMessage\": \"Second answer\"}");
        AppInformationManager.getInstance(activity).requestAppInfoData(true);
        // The result is ignored on purpose: the wait is expected to run out, giving any second
        // request time to complete before the check below.
        StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert(activity) != null;
            }
        });
        assertNull(alert(activity));
    }
}
