/*
 * Checks the text ShareActivity hands to the Android share chooser for a normal share. That text
 * is either the short URL the server returns or, when none comes back, the long URL. sharedText
 * builds the launch intent and waits for the activity to finish itself. It then unwraps the
 * chooser to the inner send intent and returns that intent's text.
 */
package net.sytador.common.qstyle.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.sytador.common.StubServerRule;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    /** The text handed to the share chooser. */
    private String sharedText(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("type", ShareActivity.TYPE_NORMAL)
                .putExtra("data", "{\"url\":\"" + url + "\",\"title\":\"Qstyle\",\"image\":\"https://img.shop.example/a.png\"}");
        final Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The short URL request is asynchronous and the activity finishes once the chooser starts,
        // so finishing is the signal to stop idling.
        StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Qstyle", send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesShortUrlFromServer() throws Exception {
        String url = "https://www.shop.example/gmkt.inc/Mobile/qsquare/brand.aspx?&_ar=Y&jaehuid=AF77";
        // the stub server's short code is derived from the long URL
        assertEquals("https://s.shop.example/" + Integer.toString(url.hashCode() & 0x7fffffff, 36), sharedText(url));
    }

    @Test
    public void sharesLongUrlWhenServerGivesNone() throws Exception {
        // Points the API at local port 9, where the request gets no short URL, so the long URL
        // must be shared unchanged.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setString("openApiUrl", "http://127.0.0.1:9");
        String url = "https://www.shop.example/gmkt.inc/Mobile/Event/Coupon.aspx";
        assertEquals(url, sharedText(url));
    }
}
