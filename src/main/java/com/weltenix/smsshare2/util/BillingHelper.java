/*
 * Tracks whether the user owns the one-time premium product or the subscription through the Play
 * Billing client, and starts the purchase flows for them. The ownership flags are kept in
 * SecurePreferences and tied to the device's Android ID. The constructor restores the stored
 * flags, then connects and loads product details for the in-app IDs and for "subscription" before
 * it queries existing purchases. Live purchase updates and queryPurchases both end in setPremium
 * and setSubscribed, which save any change and announce it as a BillingEvent to registered
 * listeners and to the default EventBus. Call init or initialize first, because getInstance
 * returns null until then.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.weltenix.smsshare2.App;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.securepreferences.SecurePreferences;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class BillingHelper {

    /**
     * The single shared instance. Every init or initialize call replaces it and builds a new
     * billing client.
     */
    private static BillingHelper instance;

    public enum STATE {LOADING, AVAILABLE, ERROR}
    /**
     * LOADING until the first setup callback, AVAILABLE after a successful setup, and ERROR after
     * a failed setup, a disconnect or a failed product-details query.
     */
    public STATE state = STATE.LOADING;

    /**
     * Default in-app IDs used by init. connectThen checks index 1 to decide whether a connection
     * is needed, and purchasePremium picks index 0 or 1.
     */
    private static final String[] productIds = new String[] {"premium", "premium2"};

    private String orderId;
    private String subOrderId;
    private Set<BillingEventListener> eventListeners;

    /**
     * Listener to messages from the billing client.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        // Receives the results of launched billing flows. Errors here are always reported because
        // the user started the flow.
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            handlePurchasesUpdate(billingResult, purchases, true);
        }
    };

    /**
     * An OK result with a null purchase list falls through every branch and does nothing. CANCELED
     * and ERROR events are sent only when notifyErrors is true.
     */
    private void handlePurchasesUpdate(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases, boolean notifyErrors) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase: purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if (notifyErrors)
                dispatchEvent(new BillingEvent(BillingEvent.Action.CANCELED));
        } else if (notifyErrors) {
            // Handle any other error codes.
            BillingEvent event = new BillingEvent(BillingEvent.Action.ERROR);
            event.message  = "onPurchasesUpdated error " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
            event.debugMessage = billingResult.getDebugMessage();
            event.result = billingResult;
            dispatchEvent(event);
        }
    }

    /**
     * The products queried as INAPP. This may differ from the static productIds when initialize is
     * called directly.
     */
    private final String[] productIdList;
    /**
     * A purchase containing this ID or "premium" sets the premium flag in handlePurchase.
     */
    private String primaryProductId;
    private final BillingClient billingClient;
    private final Context context;
    /**
     * Maps each product ID to its details and price, filled by queryProductDetails. Later queries
     * update the entries in place.
     */
    private Map<String, ProductInfo> productDetailsMap = new HashMap<>();
    private boolean premiumOwned = false;
    private boolean subscriptionOwned = false;
    private boolean ready = false;
    /**
     * Blocks overlapping queryPurchases calls. It is cleared only in that query's completion
     * callback.
     */
    private boolean queryInProgress = false;

    /**
     * Default setup with the bundled product IDs, "premium2" as the primary product and no
     * listener.
     */
    public static void init(Application app) {
        initialize(app, productIds, "premium2", null);
    }

    public static void initialize(Application app, String[] products, String primaryPurchase, BillingEventListener listener) {
        instance = new BillingHelper(app, products, primaryPurchase, listener);
    }

    /**
     * Returns true only when the Play Store package is installed and its label is not "Market". A
     * missing package gives false.
     */
    public static boolean isPlayStoreAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) pi.applicationInfo.loadLabel(pm);
            return (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * The stored flags are restored before the client is built, so hasPremium answers from the
     * cache while the connection and purchase query are still pending. The startup connection
     * passes notifyErrors false, so its failures stay silent.
     */
    private BillingHelper(Application app, String[] productIds, String primaryProductId, BillingEventListener listener) {
        context = app;
        this.productIdList = productIds;
        this.primaryProductId = primaryProductId;
        eventListeners = new HashSet<>();
        if (listener != null)
            eventListeners.add(listener);
        restorePremiumState();
        restoreSubscriptionState();
        billingClient = BillingClient.newBuilder(app)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        connectThen(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        }, false);
    }

    /**
     * Premium counts as owned only when the stored value equals this device's key. A value saved
     * under a different Android ID therefore reads as not owned. Any exception leaves the current
     * flag unchanged.
     */
    private void restorePremiumState() {
        try {
            SharedPreferences prefs = getPreferences();
            String key = getDeviceKey();
            String value = prefs.getString("premium", "");
            if (TextUtils.isEmpty(key)) {
                premiumOwned = false;
            } else {
                premiumOwned = !TextUtils.isEmpty(value) && value.equals(key);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Uses the same matching rule as restorePremiumState, without the empty-key check.
     */
    private void restoreSubscriptionState() {
        try {
            SharedPreferences prefs = getPreferences();
            String key = getDeviceKey();
            String value = prefs.getString("subscribed", "");
            subscriptionOwned = !TextUtils.isEmpty(value) && value.equals(key);
        } catch (Exception ignored) {}
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructed
     * the helper.
     */
    private final Handler handler = new Handler();

    /**
     * Listeners run later through the handler, while EventBus subscribers get the event at once on
     * the calling thread. The two paths may therefore see events at different times.
     */
    private void dispatchEvent(final BillingEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BillingEventListener listener: eventListeners)
                    listener.onBillingEvent(event);
            }
        });
        EventBus.getDefault().post(event);
    }

    /**
     * Stores the device key as the owned marker and an empty string for not owned.
     * restorePremiumState depends on this form.
     */
    private void savePremiumState() {
        SecurePreferences prefs = getPreferences();
        SecurePreferences.Editor editor = prefs.edit();
        String key = getDeviceKey();
        editor.putString("premium", premiumOwned ? key : "");
        editor.apply();
    }

    private void saveSubscriptionState() {
        SecurePreferences prefs = getPreferences();
        SecurePreferences.Editor editor = prefs.edit();
        String key = getDeviceKey();
        editor.putString("subscribed", subscriptionOwned ? key : "");
        editor.apply();
    }

    /**
     * Writes to the default preferences and updates the in-memory copy that getOrderId returns.
     */
    private void saveOrderId(String orderId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("orderId", orderId);
        editor.apply();
        this.orderId = orderId;
    }

    private void saveSubOrderId(String orderId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sub_orderId", orderId);
        editor.apply();
        this.subOrderId = orderId;
    }

    /**
     * Writes and announces only on a change, so repeated calls with the same value fire no events.
     * The first time premium becomes true, "is_first_purchase" is committed synchronously before
     * PURCHASED is sent. That event and the analytics call therefore happen once per preference
     * store. The Crashlytics key is updated on every call.
     */
    private void setPremium(boolean premium) {
        if (premium != premiumOwned) {
            premiumOwned = premium;
            savePremiumState();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (premiumOwned && prefs.getBoolean("is_first_purchase", true)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_first_purchase", false);
                editor.commit();
                dispatchEvent(new BillingEvent(BillingEvent.Action.PURCHASED));
                AnalyticsTracker.onFirstPurchase();
            }
            dispatchEvent(new BillingEvent(BillingEvent.Action.PREMIUM_CHANGED));
        }
        FirebaseCrashlytics.getInstance().setCustomKey("isPremium", premium);
    }

    /**
     * Mirrors setPremium for the subscription, using the "is_first_sub" flag and its own analytics
     * call.
     */
    private void setSubscribed(boolean subscribed) {
        if (subscribed != subscriptionOwned) {
            subscriptionOwned = subscribed;
            saveSubscriptionState();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (subscriptionOwned && prefs.getBoolean("is_first_sub", true)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_first_sub", false);
                editor.commit();
                dispatchEvent(new BillingEvent(BillingEvent.Action.PURCHASED));
                AnalyticsTracker.onFirstSubscription();
            }
            dispatchEvent(new BillingEvent(BillingEvent.Action.PREMIUM_CHANGED));
        }
        FirebaseCrashlytics.getInstance().setCustomKey("isSubscribed", subscribed);
    }

    /**
     * Only purchased, not-yet-acknowledged purchases are acknowledged, and pending ones are left
     * alone. The response is ignored, so an acknowledgement is tried again only when the purchase
     * is seen again.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                            }
                        });
            }
        }
    }

    /**
     * Once details for productIds[1] are loaded, the action runs at once with no connection
     * attempt. Otherwise it connects, reloads product details and runs the action after the detail
     * queries answer. If setup fails, the action never runs.
     */
    private void connectThen(final Runnable action, final boolean notifyErrors) {
        if (productDetailsMap.containsKey(productIds[1])) {
            action.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.
                        state = STATE.AVAILABLE;
                        // The action waits for the details so that the launch methods find their
                        // product in productDetailsMap.
                        queryProductDetails(action, notifyErrors);
                    } else {
                        state = STATE.ERROR;
                        if (notifyErrors) {
                            BillingEvent event = new BillingEvent(BillingEvent.Action.ERROR);
                            event.message = "onBillingServiceDisconnected";
                            event.debugMessage = billingResult.getDebugMessage();
                            event.result = billingResult;
                            dispatchEvent(event);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing reconnects here. The next connectThen call made while details are
                    // not loaded starts a new connection.
                    state = STATE.ERROR;
                    if (notifyErrors) {
                        BillingEvent event = new BillingEvent(BillingEvent.Action.ERROR);
                        event.message = "onBillingServiceDisconnected";
                        dispatchEvent(event);
                    }
                }
            });
    }

    /**
     * Any exception from the settings lookup yields an empty string.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The stored ownership marker: "dev" followed by the Android ID.
     */
    private String getDeviceKey() {
        return "dev" + getAndroidId(context);
    }

    public static BillingHelper getInstance()  {
        return instance;
    }

    /**
     * Receives BillingEvents, called on the handler's thread.
     */
    public interface BillingEventListener {
        void onBillingEvent(BillingEvent event);
    }

    /**
     * message, debugMessage and result are set only for ERROR events. Other events carry just the
     * action.
     */
    public static class BillingEvent {
        public enum Action {PRICE_CHANGED, PREMIUM_CHANGED, ERROR, PURCHASED, CANCELED}

        public final Action action;
        public String message;
        public String debugMessage;
        public BillingResult result;

        public BillingEvent(Action action) {
            this.action = action;
        }
    }

    /**
     * An inner class because it reads context and dispatches through the enclosing helper.
     */
    public class ProductInfo {
        public ProductDetails details;
        public BigDecimal price;
        public String formattedPrice;
        public Currency currency;
        public double priceValue;
        /**
         * Tracks the currency conversion in convertPrice, not the Play price itself.
         */
        public int priceState = STATE_LOADING;
        private boolean subscription;

        public final static int STATE_LOADING = 0;
        public final static int STATE_DONE = 1;
        public final static int STATE_ERROR = 2;

        public ProductInfo(ProductDetails details) {
            updateDetails(details);
        }

        /**
         * Multiplies the price by the rate through AsyncTasks.execute and sets priceState to DONE
         * or ERROR. priceValue stays 0, as updateDetails left it, until this succeeds. For
         * example, a price of 2.99 with a rate of 1.1 gives about 3.289.
         */
        private void convertPrice() {
            AsyncTasks.execute(new AsyncTasks.TaskCallback() {
                @Override
                public Object doInBackground() throws Exception {
                    priceValue = price.doubleValue() * CurrencyRates.getRate(context, currency.getCurrencyCode());
                    return null;
                }

                @Override
                public void onError(Exception e, AsyncTasks.TaskResult result) {
                    priceState = STATE_ERROR;
                    super.onError(e, result);
                }

                @Override
                public void onSuccess(Object data, AsyncTasks.TaskResult result) {
                    priceState = STATE_DONE;
                    super.onSuccess(data, result);
                }
            });
        }

        /**
         * Price fields are recomputed only when the formatted price text changes, so an unchanged
         * price does not re-run the conversion or send PRICE_CHANGED. A subscription takes the
         * first pricing phase of its first offer.
         */
        public void updateDetails(ProductDetails newDetails) {
            details = newDetails;
            subscription = details.getProductType().equals(BillingClient.ProductType.SUBS);
            if (subscription) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null) {
                    ProductDetails.PricingPhase phase = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0);
                    String newFormattedPrice = phase.getFormattedPrice();
                    if (formattedPrice == null || !formattedPrice.equals(newFormattedPrice)) {
                        formattedPrice = phase.getFormattedPrice();
                        priceValue = 0;
                        // Micros are millionths of the currency unit, so 2990000 becomes 2.99. The
                        // double division means the BigDecimal carries the binary rounding of that
                        // value.
                        price = new BigDecimal(phase.getPriceAmountMicros() / 1000000.0);
                        currency = Currency.getInstance(phase.getPriceCurrencyCode());
                        convertPrice();
                        dispatchEvent(new BillingEvent(BillingEvent.Action.PRICE_CHANGED));
                    }
                }
            } else {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    String newFormattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                    if (formattedPrice == null || !formattedPrice.equals(newFormattedPrice)) {
                        formattedPrice = newFormattedPrice;
                        priceValue = 0;
                        price = new BigDecimal(oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000.0);
                        currency = Currency.getInstance(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        convertPrice();
                        dispatchEvent(new BillingEvent(BillingEvent.Action.PRICE_CHANGED));
                    }
                }
            }
        }
    }

    /**
     * Sends two detail queries that share one listener: INAPP for productIdList and SUBS for
     * "subscription". The barrier is built with a count of 2, and each response calls arrive once.
     * A failed query still arrives, so onDone runs even after an error.
     */
    private void queryProductDetails(final Runnable onDone, final boolean notifyErrors) {
        ResultBarrier barrier = new ResultBarrier(2) {
            @Override
            protected void onComplete(Map<String, Object[]> findings) {
                if (onDone != null)
                    onDone.run();
            }
        };

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails details: productDetailsList) {
                        String productId = details.getProductId();
                        // Existing entries are updated rather than replaced, so callers holding a
                        // ProductInfo see the new prices.
                        if (productDetailsMap.containsKey(productId)) {
                            productDetailsMap.get(productId).updateDetails(details);
                        } else {
                            productDetailsMap.put(productId, new ProductInfo(details));
                        }
                    }
                } else {
                    state = STATE.ERROR;
                    if (notifyErrors) {
                        BillingEvent event = new BillingEvent(BillingEvent.Action.ERROR);
                        event.message = "onSkuDetailsResponse " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
                        event.result = billingResult;
                        dispatchEvent(event);
                    }
                }
                barrier.arrive();
            }
        };

        // products
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId: productIdList) {
            productList.add(
                 QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, productDetailsResponseListener);

        // subscriptions
        productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("subscription")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params, productDetailsResponseListener);
    }

    /**
     * Creates a new SecurePreferences object on each call. The premium and subscription flags go
     * through it, while order IDs and first-purchase flags use the default preferences.
     */
    private SecurePreferences getPreferences() {
        SecurePreferences prefs = new SecurePreferences(context, "", "private");
        return prefs;
    }

    /**
     * Synchronized because both the purchase listener and query callbacks reach it. One purchase
     * can set both flags if it holds both kinds of products. A purchase in any state other than
     * PURCHASED, such as pending, sets the matching flag to false.
     */
    private synchronized void handlePurchase(Purchase purchase) {
        if (purchase.getProducts().contains(primaryProductId) || purchase.getProducts().contains("premium")) {
            acknowledgePurchase(purchase);
            setPremium(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
            if (!TextUtils.isEmpty(purchase.getOrderId())) {
                saveOrderId(purchase.getOrderId());
            }
        }
        if (purchase.getProducts().contains("subscription")) {
            acknowledgePurchase(purchase);
            setSubscribed(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
            if (!TextUtils.isEmpty(purchase.getOrderId())) {
                saveSubOrderId(purchase.getOrderId());
            }
        }
    }

    /**
     * True if either flag is set. Both come from the cache until the queries finish.
     */
    public boolean hasPremium() {
        return subscriptionOwned || premiumOwned;
    }

    /**
     * With no products loaded, the loop never runs and the method returns true.
     */
    public boolean areAllPricesLoaded() {
        for (ProductInfo product: productDetailsMap.values()) {
            if (product.priceState != ProductInfo.STATE_DONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remote config "useOldProduct" set to true selects "premium", otherwise "premium2".
     */
    public void purchasePremium(Activity activity) {
        if (App.getRemoteConfig().getBoolean("useOldProduct")) {
            launchPurchase(activity, productIds[0]);
        } else {
            launchPurchase(activity, productIds[1]);
        }
    }

    /**
     * Shows a toast and returns when the details are not loaded or the Play Store is missing. The
     * details are read before connectThen, so the flow uses the details known at call time even if
     * the connection reloads them.
     */
    public void launchPurchase(final Activity activity, final String productId) {
        if (!productDetailsMap.containsKey(productId) || productDetailsMap.get(productId) == null) {
            Toasty.error(activity, R.string.play_store_not_connected).show();
            return;
        }
        final ProductDetails details = productDetailsMap.get(productId).details;
        if (!isPlayStoreAvailable(activity)) {
            Toasty.error(activity, R.string.play_store_not_connected).show();
            return;
        }
        connectThen(new Runnable() {
            @Override
            public void run() {
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

                // This result only covers starting the flow. The purchase outcome arrives through
                // purchasesListener.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(activity, R.string.play_store_not_connected, Toast.LENGTH_SHORT).show();
                }
            }
        }, true);

    }

    /**
     * Queries INAPP and SUBS purchases in parallel, merges both answers in onComplete, then sets
     * both flags from the merged result. A flag therefore turns false when no owned matching
     * purchase comes back. A call made while a query is running has no effect.
     */
    public synchronized void queryPurchases() {
        if (queryInProgress)
            return;
        queryInProgress = true;
        final ResultBarrier barrier = new ResultBarrier(2) {
            @Override
            protected void onComplete(Map<String, Object[]> findings) {
                boolean premium = false;
                boolean subscription = false;
                boolean purchaseFound = false;

                // Each report holds premium, subscription and acknowledged values, in that order,
                // and OR merges them. For example, INAPP (true, false, false) plus SUBS (false,
                // true, true) gives premium, subscribed and a PURCHASED event.
                for (String result: findings.keySet()) {
                    Object[] values = findings.get(result);
                    premium = premium || ((boolean) values[0]);
                    subscription = subscription || ((boolean) values[1]);
                    purchaseFound = purchaseFound || ((boolean) values[2]);
                }

                // The subscription is set first, then premium, and each may send PREMIUM_CHANGED.
                setSubscribed(subscription);
                setPremium(premium);
                if (purchaseFound) {
                    dispatchEvent(new BillingEvent(BillingEvent.Action.PURCHASED));
                }
                // Reset only after both reports are merged, so a new query can start from this
                // point on.
                queryInProgress = false;

            }
        };

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                boolean premium = false;
                boolean acked = false;
                boolean subscription = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase: list) {
                        // Copies productIdList and removes this purchase's products. A shorter
                        // list means the purchase holds at least one known in-app ID. For example,
                        // {premium, premium2} minus [premium2] leaves [premium], and 1 < 2, so it
                        // matches.
                        ArrayList<String> missingProducts = new ArrayList<>();
                        missingProducts.addAll(Arrays.asList(productIdList));
                        missingProducts.removeAll(purchase.getProducts());
                        if (missingProducts.size() < productIdList.length) {
                            // premium builds up across all purchases, while subscription below
                            // takes the value from the last matching purchase.
                            premium = premium || purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                            if (premium && !purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                                acked = true;
                            }
                            if (!TextUtils.isEmpty(purchase.getOrderId())) {
                                saveOrderId(purchase.getOrderId());
                            }
                        }
                        if (purchase.getProducts().contains("subscription")) {
                            subscription = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                            if (subscription && !purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                                acked = true;
                            }
                            if (!TextUtils.isEmpty(purchase.getOrderId())) {
                                saveSubOrderId(purchase.getOrderId());
                            }
                        }
                    }
                }
                // Each report gets a random five-character key, so the INAPP and SUBS reports are
                // not filed under one fixed key. A failed query reports all false.
                barrier.report(SmsShareUtils.randomAlphanumeric(5), premium, subscription, acked);
            }
        };

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                purchasesResponseListener
        );

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                purchasesResponseListener
        );
    }

    /**
     * Uses the "subscription" product loaded by queryProductDetails.
     */
    public void subscribe(Activity activity) {
        launchSubscription(activity, "subscription");
    }

    /**
     * Runs the same checks as launchPurchase. The details are looked up again inside the action
     * after connecting, and the first offer's token is passed for the subscription flow.
     */
    public void launchSubscription(final Activity activity, final String productId) {
        if (!productDetailsMap.containsKey(productId) || productDetailsMap.get(productId) == null) {
            Toasty.error(activity, R.string.play_store_not_connected).show();
            return;
        }
        if (!isPlayStoreAvailable(activity)) {
            Toasty.error(activity, R.string.play_store_not_connected).show();
            return;
        }
        connectThen(new Runnable() {
            @Override
            public void run() {
                if (!productDetailsMap.containsKey(productId)) return;
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsMap.get(productId).details)
                                        .setOfferToken(productDetailsMap.get(productId).details
                                                .getSubscriptionOfferDetails()
                                                .get(0).getOfferToken())
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toasty.error(activity, R.string.play_store_not_connected).show();
                }
            }
        }, true);

    }

    /**
     * Null until the details for that ID are loaded.
     */
    public ProductInfo getPremiumProduct() {
        return productDetailsMap.get("premium");
    }

    /**
     * Falls back to the default preferences when the cached value is empty. Returns null if no
     * order ID was ever saved.
     */
    public String getOrderId() {
        if (TextUtils.isEmpty(orderId)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            orderId = prefs.getString("orderId", null);
        }
        return orderId;
    }

    public ProductInfo getPremium2Product() {
        return productDetailsMap.get("premium2");
    }

    public ProductInfo getSubscriptionProduct() {
        return productDetailsMap.get("subscription");
    }
}
