/*
 * Formats amounts as grouped whole-number strings and computes sell prices, retail prices and
 * discount rates for goods, auctions and deals. The calculate methods read the exchange rate that
 * changeCurrencyInfo stores in preferences under "currencyExchangeRate". A rate of 0 or 1 means no
 * conversion. Otherwise each price is multiplied by the rate and rounded through
 * priceCuttingCurrency: prices round up and discounts round down. getDisplayPrice is the shared
 * rule for which retail and sell pair to show, and the formatters append the currency string held
 * in the application info.
 */
package net.sytador.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import net.sytador.common.CommApplication;
import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;
import net.sytador.common.utils.managers.PreferenceManager;

public class PriceUtils {

    /**
     * Picks the retail and sell pair to show and returns the retail value when type is 0,
     * otherwise the sell value. With retail 100, sell 80 and discount 10 it returns 100 or 70.
     * With retail 0 in that case, the retail falls back to the sell price of 80.
     */
    public static double getDisplayPrice(double retailPrice, double sellPrice, double discountPrice, int type) {
        double displayRetailPrice;
        double displaySellPrice;
        // Without a discount, a retail price is kept only if it is above the sell price. So retail
        // 50 with sell 80 shows retail 0 and sell 80.
        if (discountPrice > 0) {
            displayRetailPrice = retailPrice != 0 ? retailPrice : sellPrice;
            displaySellPrice = sellPrice - discountPrice;
        } else if (retailPrice > 0 && retailPrice > sellPrice) {
            displayRetailPrice = retailPrice;
            displaySellPrice = sellPrice;
        } else {
            displayRetailPrice = 0;
            displaySellPrice = sellPrice;
        }

        // A discount that reaches or passes the sell price forces both values to 0, overriding
        // every branch above.
        if (sellPrice - discountPrice <= 0) {
            displayRetailPrice = 0;
            displaySellPrice = 0;
        }
        return type == 0 ? displayRetailPrice : displaySellPrice;
    }

    /**
     * Uses the ja_JP currency format with an empty currency symbol and no fraction digits, so
     * 1234.6 becomes "1,235", and the app currency string is then added as a suffix.
     */
    public static String getCurrencyPrice(Context ctx, double priceData) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

        Locale locale = new Locale("ja", "JP");
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        // Fraction digits are dropped here, so the amount is rounded to a whole number when
        // formatted.
        numberFormat.setMaximumFractionDigits(0);

        ((DecimalFormat) numberFormat).setDecimalFormatSymbols(symbols);

        String price = numberFormat.format(priceData);

        // The currency is appended after the number, so the result reads as "1,235" followed by
        // the currency string.
        price += CommApplication.sApplicationInfo.getCurrency();

        return price;
    }

    /**
     * Same formatting as the double overload, but the string is first turned into a number with
     * QMathUtils.parseDouble.
     */
    public static String getCurrencyPrice(Context ctx, String priceData) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

        Locale locale = new Locale("ja", "JP");
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        numberFormat.setMaximumFractionDigits(0);

        ((DecimalFormat) numberFormat).setDecimalFormatSymbols(symbols);

        priceData = numberFormat.format(QMathUtils.parseDouble(priceData));
        priceData += CommApplication.sApplicationInfo.getCurrency();

        return priceData;
    }

    /**
     * Type 1 rounds down with floor and any other type rounds up with ceil, so 12.3 gives 12 or
     * 13. The callers pass 1 for discounts and 2 for prices.
     */
    public static double priceCuttingCurrency(double price, String nationCode, int type) {
        double cutted_price = 0;

        if (type == 1) {
            cutted_price = Math.floor(price);
        } else {
            cutted_price = Math.ceil(price);
        }
        return cutted_price;
    }

    /**
     * Same grouped whole-number format as getCurrencyPrice, but without appending the currency
     * string.
     */
    public static String getPriceWithOutCurrency(double priceData) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

        Locale locale = new Locale("ja", "JP");
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        numberFormat.setMaximumFractionDigits(0);

        ((DecimalFormat) numberFormat).setDecimalFormatSymbols(symbols);

        String price = numberFormat.format(priceData);
        return price;
    }

    /**
     * Returns the rounded percentage off the retail price, so retail 100 with sell 85 gives 15. A
     * retail price of 0 or below leaves the rate at 0.
     */
    public static int discountRateByNation(double retailPrice, double sellPrice) {
        int discountRate = 0;

        try {
            if (retailPrice > 0) {
                double discountRateTemp = (retailPrice - sellPrice) / retailPrice * 100;
                discountRate = (int) Math.round(discountRateTemp);
            }

            // Rates under 10 are reported as 0, so retail 100 with sell 95 gives 0 rather than 5.
            if (discountRate < 10) {
                discountRate = 0;
            }
        } catch (Exception e) {
            discountRate = 0;
            e.printStackTrace();
        }

        return discountRate;
    }

    /**
     * static goodType에 따라 판매가 계산
     */
    private static double calculateSellPrice(Context ctx, PriceUtils.GoodsType type, String calSellPrice, String calDiscountPrice, double finalPrice, double oldRetailPrice, double oldSellPrice, double oldDiscountPrice, double timeDiscountPrice, int blindTime, double succPicPosPrice, boolean isAuction) {
        double sellPrice = 0;
        String nationCode = CommApplication.sApplicationInfo.getCurrencyCode();
        // A missing or stored rate of 0 or 1 disables conversion in every step below.
        float exchangeRate = PreferenceManager.getInstance(ctx).getFloat("currencyExchangeRate");

        // Auction final prices are left unconverted. For other goods the converted final price is
        // the fallback if parsing calSellPrice fails.
        if (exchangeRate != 1 && exchangeRate != 0 && !isAuction) {
            finalPrice = PriceUtils.priceCuttingCurrency(finalPrice * exchangeRate, nationCode, 2);
        }

        // A non-empty precomputed sell price takes priority over every type-specific rule. Its
        // discounts are summed and converted by getTotalDiscountPrice, even for auctions.
        if (!TextUtils.isEmpty(calSellPrice)) {
            try {
                double calculate_cash_sell = Double.parseDouble(calSellPrice);
                double calculate_cash_discount = getTotalDiscountPrice(calDiscountPrice, exchangeRate, nationCode);

                if (exchangeRate != 1 && exchangeRate != 0 && !isAuction) {
                    calculate_cash_sell = PriceUtils.priceCuttingCurrency(calculate_cash_sell * exchangeRate, nationCode, 2);
                }
                sellPrice = calculate_cash_sell - calculate_cash_discount;

            } catch (Exception e) {
                e.printStackTrace();
                sellPrice = finalPrice;
            }
        } else {
            // For an auction, a blindTime of 0 or more returns the converted successful-bid price.
            // A negative blindTime returns -1, so callers must treat negative results specially.
            if (isAuction) {
                if (blindTime >= 0) {
                    if (exchangeRate != 1 && exchangeRate != 0) {
                        sellPrice = PriceUtils.priceCuttingCurrency(succPicPosPrice * exchangeRate, nationCode, 2);
                    } else {
                        sellPrice = succPicPosPrice;
                    }
                } else {
                    sellPrice = -1;
                }
            } else {
                // isfinalPrice가 있는 것들(auction 제외)
                if (finalPrice > 0) {
                    sellPrice = finalPrice;
                }
                // temp 타임세일
                else if (type == GoodsType.timesale) {
                    // A time sale uses the sell price as its base and the time-sale discount as
                    // its discount. With a sell price of 100 and a discount of 20, the result is
                    // 80 before conversion.
                    oldRetailPrice = oldSellPrice;
                    oldDiscountPrice = timeDiscountPrice;

                    if (exchangeRate != 1 && exchangeRate != 0) {
                        oldRetailPrice = PriceUtils.priceCuttingCurrency(oldRetailPrice * exchangeRate, nationCode, 2);
                        oldDiscountPrice = PriceUtils.priceCuttingCurrency(oldDiscountPrice * exchangeRate, nationCode, 1);
                    }

                    sellPrice = oldRetailPrice - oldDiscountPrice;
                }
                // dailydeal
                else if (type == GoodsType.dailydeal) {

                    // With no positive discount the retail base is zeroed, so the result is just 0
                    // minus that discount.
                    if (oldDiscountPrice <= 0) {
                        oldRetailPrice = 0;
                    }

                    if (exchangeRate != 1 && exchangeRate != 0) {
                        oldRetailPrice = PriceUtils.priceCuttingCurrency(oldRetailPrice * exchangeRate, nationCode, 2);
                        oldDiscountPrice = PriceUtils.priceCuttingCurrency(oldDiscountPrice * exchangeRate, nationCode, 1);
                    }

                    sellPrice = oldRetailPrice - oldDiscountPrice;
                }
                // normal
                else {
                    // Every field is converted and rounded before getDisplayPrice compares them,
                    // so its comparisons use the converted values.
                    if (exchangeRate != 1 && exchangeRate != 0) {
                        oldRetailPrice = PriceUtils.priceCuttingCurrency(oldRetailPrice * exchangeRate, nationCode, 2);
                        oldSellPrice = PriceUtils.priceCuttingCurrency(oldSellPrice * exchangeRate, nationCode, 2);
                        oldDiscountPrice = PriceUtils.priceCuttingCurrency(oldDiscountPrice * exchangeRate, nationCode, 1);
                    }

                    sellPrice = PriceUtils.getDisplayPrice(oldRetailPrice, oldSellPrice, oldDiscountPrice, 1);
                }
            }
        }
        return sellPrice;
    }

    /**
     * Sums a comma-separated discount list, converting and rounding each entry down, so "10,5"
     * gives 15 at a rate of 1. Any entry that fails to parse, including an empty string, resets
     * the whole total to 0.
     */
    private static double getTotalDiscountPrice(String calDiscountPrice, float exchangeRate, String nationCode) {
        double totalDiscount = 0;
        try {
            String[] discount = calDiscountPrice.split(",");
            for (int i = 0; i < discount.length; i++) {
                double tmpdiscount = Double.parseDouble(discount[i]);

                if (exchangeRate != 1 && exchangeRate != 0) {
                    tmpdiscount = PriceUtils.priceCuttingCurrency(tmpdiscount * exchangeRate, nationCode, 1);
                }
                totalDiscount += tmpdiscount;
            }
        } catch (Exception e) {
            totalDiscount = 0;
            e.printStackTrace();
        }
        return totalDiscount;
    }

    /**
     * 일반형으로 판매가 계산
     */
    public static double calculateSellPrice(Context ctx, String calSellPrice, String calDiscountPrice, double finalPrice) {
        double sellPrice = 0;
        String nationCode = CommApplication.sApplicationInfo.getCurrencyCode();
        float exchangeRate = PreferenceManager.getInstance(ctx).getFloat("currencyExchangeRate");

        // Same flow as the private overload for non-auction goods, but with no type-specific
        // fallback. It returns 0 when calSellPrice is empty and the converted final price is not
        // positive.
        if (exchangeRate != 1 && exchangeRate != 0) {
            finalPrice = PriceUtils.priceCuttingCurrency(finalPrice * exchangeRate, nationCode, 2);
        }

        if (!TextUtils.isEmpty(calSellPrice)) {
            try {
                double calculate_cash_sell = Double.parseDouble(calSellPrice);
                double calculate_cash_discount = getTotalDiscountPrice(calDiscountPrice, exchangeRate, nationCode);

                if (exchangeRate != 1 && exchangeRate != 0) {
                    calculate_cash_sell = PriceUtils.priceCuttingCurrency(calculate_cash_sell * exchangeRate, nationCode, 2);
                }
                sellPrice = calculate_cash_sell - calculate_cash_discount;

            } catch (Exception e) {
                e.printStackTrace();
                sellPrice = finalPrice;
            }
        } else {
            if (finalPrice > 0) {
                sellPrice = finalPrice;
            }
        }
        return sellPrice;
    }

    /**
     * Chooses the fallback rule used by calculateSellPrice and calculateRetailPrice when no
     * precomputed price is present.
     */
    public enum GoodsType {
        timesale, dailydeal, normal
    }

    public static double calculateSellPrice(Context ctx, SytadorSearchAPIResult result, GoodsType type) {
        // Unpacks the search result into the private overload and decides auction handling through
        // isAuction.
        return calculateSellPrice(ctx, type, result.getCalSellPrice(), result.getCalDiscountPrice(), result.getFinalPrice(), result.getRetailPrice(), result.getSellPrice(), result.getDiscountPrice(), result.getTimeSaleDiscountPrice(), result.getBlindTime(), result.getSuccBidPossPrice(), isAuction(result));
    }

    /**
     * static goodsType에 따라 소비자가 계산
     */
    private static double calculateRetailPrice(Context ctx, PriceUtils.GoodsType type, String calDealPrice, double oldRetailPrice, double oldSellPrice, double oldDiscountPrice, String auctionKind) {
        double retailPrice = 0;
        // Auction items, which have a non-blank auctionKind, always get a retail price of 0 and
        // skip conversion.
        if (TextUtils.isEmpty(auctionKind) || TextUtils.isEmpty(auctionKind.trim())) {
            String nationCode = CommApplication.sApplicationInfo.getCurrencyCode();
            float exchangeRate = PreferenceManager.getInstance(ctx).getFloat("currencyExchangeRate");

            // A precomputed deal price overrides the type rules. If it cannot be parsed, the
            // retail price stays 0.
            if (!TextUtils.isEmpty(calDealPrice)) {
                try {
                    retailPrice = Double.parseDouble(calDealPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (type == GoodsType.timesale) {
                    retailPrice = oldSellPrice;
                } else if (type == GoodsType.dailydeal) {
                    retailPrice = oldDiscountPrice > 0 ? oldRetailPrice : 0;
                } else {
                    retailPrice = getDisplayPrice(oldRetailPrice, oldSellPrice, oldDiscountPrice, 0);
                }
            }

            // Conversion is applied once, after a branch is chosen, and rounds up. So a deal price
            // of 10.2 at a rate of 1.5 gives 16.
            if (exchangeRate != 1 && exchangeRate != 0) {
                retailPrice = PriceUtils.priceCuttingCurrency(retailPrice * exchangeRate, nationCode, 2);
            }
        }
        return retailPrice;
    }

    /**
     * 일반형으로 소비자가 계산
     */
    public static double calculateRetailPrice(Context ctx, SytadorSearchAPIResult item, GoodsType type) {
        // Passes the item's deal, retail, sell and discount prices and its auction kind to the
        // private overload.
        return calculateRetailPrice(ctx, type, item.getCalDealPrice(), item.getRetailPrice(), item.getSellPrice(), item.getDiscountPrice(), item.getAuctionKind());
    }

    /**
     * 누구나 block 경매 방식인지 여부 확인
     */
    public static boolean isAuction(final SytadorSearchAPIResult mResultData) {
        // An item counts as an auction only if auctionKind has non-blank text.
        boolean auctionMode = (!TextUtils.isEmpty(mResultData.getAuctionKind())) && (!TextUtils.isEmpty(mResultData.getAuctionKind().trim()));

        if (auctionMode) {
            // A negative blindTime confirms auction mode directly. Otherwise the third character
            // of the auction benefit decides.
            if (mResultData.getBlindTime() < 0) {
                auctionMode = true;
            } else {
                int benefitLength = mResultData.getAuctionBenefit().length();
                // A benefit of "YYY" keeps auction mode. "YYN" turns it off, and so does any value
                // shorter than three characters.
                if (benefitLength >= 3 && (!mResultData.getAuctionBenefit().substring(2, 3).equals("N"))) {
                    auctionMode = true;
                } else {
                    auctionMode = false;
                }
            }
        }

        return auctionMode;
    }

    /**
     * 가격표시. 환율 적용 후 통화가 붙어서 표시되는 형식
     */
    public static String getExchangePrice(Context context, String targetPrice) {
        // Converts the numeric string with the stored rate, rounding up, and formats it with the
        // currency suffix.
        try {
            String nationCode = CommApplication.sApplicationInfo.getCurrencyCode();
            double afterPrice = Double.parseDouble(targetPrice);
            float exchangeRate = PreferenceManager.getInstance(context).getFloat("currencyExchangeRate");
            if (exchangeRate != 1 && exchangeRate != 0) {
                afterPrice = PriceUtils.priceCuttingCurrency(afterPrice * exchangeRate, nationCode, 2);
            }

            targetPrice = PriceUtils.getCurrencyPrice(context, afterPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return targetPrice;
    }

    /**
     * Stores the rate for the chosen currency code and sets the code and currency string in the
     * application info. The calculate and format methods read these values.
     */
    public static void changeCurrencyInfo(Context ctx, CurrencyDataHelper dataHelper, String selectedCurrencyCode, String currency) {
        HashMap<String, String> currencyMap = dataHelper.getSelCurrencyMap();
        HashMap<String, Float> currencyRate = dataHelper.getCurrencyMap();
        float exchangeRate = 1;

        // If either map is missing, nothing is changed, so the previous rate and currency stay in
        // effect.
        if (currencyMap == null || currencyRate == null) {
            return;
        }

        // A code with no rate entry keeps the default of 1, which disables conversion.
        if (currencyRate.get(selectedCurrencyCode) != null) {
            exchangeRate = currencyRate.get(selectedCurrencyCode);
        }

        PreferenceManager.getInstance(ctx).putFloat("currencyExchangeRate", exchangeRate);
        CommApplication.sApplicationInfo.setCurrencyCode(selectedCurrencyCode);
        // An empty currency argument falls back to the string mapped to the selected code.
        if (TextUtils.isEmpty(currency)) {
            currency = currencyMap.get(selectedCurrencyCode);
        }
        CommApplication.sApplicationInfo.setCurrency(currency);
    }
}
