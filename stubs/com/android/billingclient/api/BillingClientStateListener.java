/*
 * Stand-in for com.android.billingclient:billing (BillingClientStateListener). Play Billing is a store service that is
 * not rebuilt here: see BillingClient for what this plain stand-in answers.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
