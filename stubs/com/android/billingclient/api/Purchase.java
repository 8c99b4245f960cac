/*
 * Stand-in for com.android.billingclient:billing (Purchase). Play Billing is a store service that is
 * not rebuilt here: see BillingClient for what this plain stand-in answers.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products;
    final String productType;
    private final String purchaseToken;
    private final String orderId;
    private boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, String orderId) {
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    /**
     * Always PURCHASED in this stub, while a purchase from the library can also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    synchronized void acknowledge() {
        acknowledged = true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }
}
