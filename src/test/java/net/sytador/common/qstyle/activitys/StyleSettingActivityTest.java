/*
 * Follows a currency change end to end. StyleMainActivity loads exchange rates from the server,
 * and StyleSettingActivity lets the user pick KRW. The choice is stored as a rate in
 * PreferenceManager, with the code and unit in CommApplication.sApplicationInfo. Main is paused
 * while settings is open and resumed afterwards, matching the real order. Prices formatted by
 * PriceUtils then follow the new rate.
 */
package net.sytador.common.qstyle.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioGroup;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.StubServerRule;
import net.sytador.common.utils.CurrencyDataHelper;
import net.sytador.common.utils.PriceUtils;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StyleSettingActivityTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void chosenCurrencyAppliesRateAndUnitAndPricesFollow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final PreferenceManager prefs = PreferenceManager.getInstance(app);
        ActivityController<StyleMainActivity> main = Robolectric.buildActivity(StyleMainActivity.class).setup();
        // the exchange rates arrive from the server's currency contents
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CurrencyDataHelper.getInstance().getCurrencyMap().containsKey("KRW");
            }
        }));
        // Pausing main before settings opens mirrors the activity stack, so the later resume runs
        // main's onResume.
        main.pause();

        StyleSettingActivity settings = Robolectric.buildActivity(StyleSettingActivity.class).setup().get();
        RadioGroup currencies = (RadioGroup) settings.findViewById(R.id.listLayout);
        // The currency list has four choices, each a child view tagged with its currency code.
        assertEquals(4, currencies.getChildCount());
        currencies.findViewWithTag("KRW").performClick();
        settings.finish();

        assertEquals(8.75f, prefs.getFloat("currencyExchangeRate"), 0f);
        assertEquals("KRW", CommApplication.sApplicationInfo.getCurrencyCode());
        assertEquals("원", CommApplication.sApplicationInfo.getCurrency());

        // The rate is overwritten with 1, so the wait below proves onResume loaded 8.75 again
        // rather than keeping the old value.
        prefs.putFloat("currencyExchangeRate", 1f);
        main.resume();
        // StyleMainActivity.onResume sees the new code and reloads the rate for it
        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getFloat("currencyExchangeRate") == 8.75f;
            }
        }));
        // 1000 at rate 8.75 gives 8750, printed with a thousands comma and the unit after the
        // number.
        assertEquals("8,750원", PriceUtils.getExchangePrice(app, "1000"));
    }
}
