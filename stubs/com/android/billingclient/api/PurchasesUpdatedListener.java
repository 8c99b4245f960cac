/*
 * Stand-in for com.android.billingclient:billing (PurchasesUpdatedListener). Play Billing is a store service that is
 * not rebuilt here: see BillingClient for what this plain stand-in answers.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
