/*
 * Exercises price arithmetic. getDisplayPrice takes retail, sell, discount and a flag that decides
 * whether the discount applies, and discountRateByNation turns two prices into a percentage. Sell
 * and retail are also calculated per goods type from JSON items. The @Before hook stores an
 * exchange rate of 1 so that amounts pass through unchanged unless a test overrides it.
 */
package net.sytador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriceUtilsTest {
    private Context mContext;

    /**
     * Runs before each test; the rate is shared preference state, so without this reset the 8.75
     * written by the timesale test could carry into later tests.
     */
    @Before
    public void noConversion() {
        mContext = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance(mContext).putFloat("currencyExchangeRate", 1f);
    }

    /**
     * Parses a JSON snippet so each test sets only the fields it needs; absent fields keep Gson's
     * defaults.
     */
    private static SytadorSearchAPIResult goods(String json) {
        return new Gson().fromJson(json, SytadorSearchAPIResult.class);
    }

    @Test
    public void discountIsTakenFromSellPrice() {
        // With no retail and flag 0, the sell price 1000 comes back; flag 1 subtracts the 200
        // discount, 1000 - 200 = 800.
        assertEquals(1000, PriceUtils.getDisplayPrice(0, 1000, 200, 0), 0);
        assertEquals(800, PriceUtils.getDisplayPrice(0, 1000, 200, 1), 0);
        // 1000 down to 850 is reported as 15 percent, while the 5 percent drop to 950 is reported
        // as 0.
        assertEquals(15, PriceUtils.discountRateByNation(1000, 850));
        assertEquals(0, PriceUtils.discountRateByNation(1000, 950));
    }

    @Test
    public void retailAboveSellIsShown() {
        // A retail of 1500 above the 1000 sell price is returned, while a retail of 900 below it
        // yields 0.
        assertEquals(1500, PriceUtils.getDisplayPrice(1500, 1000, 0, 0), 0);
        assertEquals(0, PriceUtils.getDisplayPrice(900, 1000, 0, 0), 0);
    }

    @Test
    public void nonPositiveResultShowsZero() {
        // Sell 500 minus discount 600 would be -100; with either flag value the result is clamped
        // to 0.
        assertEquals(0, PriceUtils.getDisplayPrice(1000, 500, 600, 0), 0);
        assertEquals(0, PriceUtils.getDisplayPrice(1000, 500, 600, 1), 0);
    }

    @Test
    public void timesaleSellsAtSellMinusTimeDiscountAfterExchange() {
        // Overrides the @Before rate for this test only; the next @Before puts 1 back.
        PreferenceManager.getInstance(mContext).putFloat("currencyExchangeRate", 8.75f);
        SytadorSearchAPIResult item = goods("{\"sellPrice\":1000,\"timeSaleDiscountPrice\":300,\"retailPrice\":2000}");
        // ceil(1000 x 8.75) - floor(300 x 8.75)
        assertEquals(8750 - 2625, PriceUtils.calculateSellPrice(mContext, item, PriceUtils.GoodsType.timesale), 0);
        // For timesale the retail result is the converted sell price, 1000 x 8.75 = 8750, not the
        // 2000 retailPrice field.
        assertEquals(8750, PriceUtils.calculateRetailPrice(mContext, item, PriceUtils.GoodsType.timesale), 0);
    }

    @Test
    public void dailydealKeepsRetailOnlyWithDiscount() {
        SytadorSearchAPIResult item = goods("{\"retailPrice\":1200,\"discountPrice\":200}");
        // For dailydeal, sell is retail minus discount: 1200 - 200 = 1000.
        assertEquals(1000, PriceUtils.calculateSellPrice(mContext, item, PriceUtils.GoodsType.dailydeal), 0);
        assertEquals(1200, PriceUtils.calculateRetailPrice(mContext, item, PriceUtils.GoodsType.dailydeal), 0);
        // Without a discountPrice, the retail result is 0 even though retailPrice is 1200.
        assertEquals(0, PriceUtils.calculateRetailPrice(mContext, goods("{\"retailPrice\":1200}"), PriceUtils.GoodsType.dailydeal), 0);
    }

    @Test
    public void auctionUsesBidPriceOrHidesIt() {
        SytadorSearchAPIResult open = goods("{\"auctionKind\":\"B\",\"blindTime\":5,\"auctionBenefit\":\"YYY\",\"succBidPossPrice\":700,\"retailPrice\":900}");
        assertTrue(PriceUtils.isAuction(open));
        // An open auction sells at succBidPossPrice 700 and reports its retail as 0.
        assertEquals(700, PriceUtils.calculateSellPrice(mContext, open, PriceUtils.GoodsType.normal), 0);
        assertEquals(0, PriceUtils.calculateRetailPrice(mContext, open, PriceUtils.GoodsType.normal), 0);

        SytadorSearchAPIResult blind = goods("{\"auctionKind\":\"B\",\"blindTime\":-1,\"succBidPossPrice\":700}");
        // With blindTime -1 the sell result is -1 instead of the 700 bid price.
        assertEquals(-1, PriceUtils.calculateSellPrice(mContext, blind, PriceUtils.GoodsType.normal), 0);
        assertFalse(PriceUtils.isAuction(goods("{\"auctionKind\":\"B\",\"blindTime\":5,\"auctionBenefit\":\"YYN\"}")));
    }
}
