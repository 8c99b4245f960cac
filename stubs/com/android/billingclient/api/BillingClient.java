/*
 * Stand-in for com.android.billingclient:billing (BillingClient). Play Billing is a store service
 * that is not rebuilt here, so this plain stand-in answers unpaid:
 * - startConnection always connects (OK);
 * - queryProductDetailsAsync gives one ProductDetails per asked product, priced in the currency of
 *   the default locale (US dollars where the locale has none): a one-time product at 4.99, a
 *   subscription with one base offer of one pricing phase at 1.99;
 * - queryPurchasesAsync lists no purchase, launchBillingFlow opens nothing and reports the flow as
 *   cancelled by the user (USER_CANCELED) to the PurchasesUpdatedListener;
 * - only a test's own call to recordTestPurchase owns a product: the purchase is then delivered to
 *   the listeners of the clients built so far, listed by queryPurchasesAsync, and can be
 *   acknowledged.
 * As in the real library, every listener is called on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final long ONE_TIME_PRICE_MICROS = 4990000L;
    private static final long SUBSCRIPTION_PRICE_MICROS = 1990000L;

    /** Purchases recorded by tests; nothing else adds to it. */
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<WeakReference<BillingClient>> clients = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is dropped here, while the library's builder keeps it and its build throws when
     * no context was given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Records nothing in this stub, so build succeeds without it, unlike the library, whose
         * build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            BillingClient client = new BillingClient(listener);
            synchronized (clients) {
                clients.add(new WeakReference<>(client));
            }
            return client;
        }
    }

    /**
     * Setup never fails here and onBillingServiceDisconnected is never called, while the library
     * calls it when the connection to the Play Store service is lost.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(ok());
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        Currency currency;
        try {
            currency = Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance("USD");
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            long price = ProductType.SUBS.equals(product.productType) ? SUBSCRIPTION_PRICE_MICROS : ONE_TIME_PRICE_MICROS;
            details.add(new ProductDetails(product.productId, product.productType, price, currency));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(ok(), details);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.productType.equals(params.productType)) owned.add(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(ok(), owned);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "no store here: the purchase was not paid"), null);
            }
        });
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        boolean found = false;
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledge();
                    found = true;
                }
            }
        }
        final BillingResult result = found ? ok() : new BillingResult(5, "Invalid purchase token");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /**
     * For tests only: records a paid purchase of the product and delivers it, as the store would
     * after a completed purchase, to the PurchasesUpdatedListener of every client built so far.
     */
    public static Purchase recordTestPurchase(String productId, String productType) {
        final Purchase purchase = new Purchase(productId, productType, UUID.randomUUID().toString(),
                "TEST." + UUID.randomUUID());
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
        final List<BillingClient> live = new ArrayList<>();
        synchronized (clients) {
            for (WeakReference<BillingClient> ref : clients) {
                if (ref.get() != null) live.add(ref.get());
            }
        }
        for (final BillingClient client : live) {
            client.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    client.listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
                }
            });
        }
        return purchase;
    }

    /** For tests only: forgets the purchases recorded by recordTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
