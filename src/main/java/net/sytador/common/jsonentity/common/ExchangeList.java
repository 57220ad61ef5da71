/*
 * Gson can parse a JSON array straight into this list, since it extends ArrayList of ExchangeItem;
 * each item pairs an exchange code with its rate and target unit, and absent numbers stay 0.
 */
package net.sytador.common.jsonentity.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Exchange rates of the currency contents, one item per code such as "USD_JPY".
 */
public class ExchangeList extends ArrayList<ExchangeList.ExchangeItem> {

    public static class ExchangeItem {
        @SerializedName("exchange_code")
        private String exchangecode;

        @SerializedName("exchange_rate")
        private double exchangeRate;

        @SerializedName("target_unit")
        private double targetUnit;

        public String getExchangecode() {
            return exchangecode;
        }

        public double getExchangeRate() {
            return exchangeRate;
        }

        public double getTargetUnit() {
            return targetUnit;
        }
    }
}
