// Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient.api): told how
// connecting to the billing service went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
