// Stand-in for Play Billing's BillingResult (com.android.billingclient.api), which the app knows by
// its shrunk name d_2: a response code and a debug message.
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;
    private final String debugMessage;

    public d_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
