/*
 * Checks that loading currency contents from the stub server rebuilds the exchange-rate maps and
 * resets the stored rate. A rate of 5 is written first so the test can wait until the load
 * replaces it with 1. That change shows the load has finished before the maps are read.
 */
package net.sytador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sytador.common.CommApplication;
import net.sytador.common.StubServerRule;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CurrencyDataHelperTest {
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    @Test
    public void mapIsRateTimesUnitAndCurrencyWithoutRateGetsOne() throws Exception {
        final PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putFloat("currencyExchangeRate", 5f);
        assertEquals("JPY", CommApplication.sApplicationInfo.getCurrencyCode());

        // The load runs asynchronously, so the idle loop below waits on the preference change
        // rather than on a callback.
        CurrencyDataHelper.getInstance().loadCurrencyContents();

        assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getFloat("currencyExchangeRate") == 1f;
            }
        }));
        // USD_KRW: rate 0.875 x unit 10; JPY has no USD_JPY entry
        assertEquals(8.75f, CurrencyDataHelper.getInstance().getCurrencyMap().get("KRW"), 0f);
        // Together with the stored rate dropping to 1 above, this shows that the active currency
        // without a rate falls back to 1 instead of getting a map entry.
        assertFalse(CurrencyDataHelper.getInstance().getCurrencyMap().containsKey("JPY"));
        assertEquals("원", CurrencyDataHelper.getInstance().getSelCurrencyMap().get("KRW"));
    }
}
