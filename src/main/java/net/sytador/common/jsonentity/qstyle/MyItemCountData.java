/*
 * Three counters, messages, cart items and log entries, bound to the answer's MessageCount,
 * CartCount and LogCount keys; an absent key leaves its count at 0.
 */
package net.sytador.common.jsonentity.qstyle;

import com.google.gson.annotations.SerializedName;

/** Answer of the open API method GetMyItemCount3. */
public class MyItemCountData {
    @SerializedName("MessageCount")
    private int messageCount;
    @SerializedName("CartCount")
    private int cartCount;
    @SerializedName("LogCount")
    private int logCount;

    public int getMessageCount() {
        return messageCount;
    }

    public int getCartCount() {
        return cartCount;
    }

    public int getLogCount() {
        return logCount;
    }
}
