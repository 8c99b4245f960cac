/*
 * Tests PurchaseDialog and BillingHelper under Robolectric using BillingClient's recorded test
 * purchases. setUp first clears those purchases, then initialises the features and BillingHelper,
 * and idles the looper so the start-up work finishes. Only then does it subscribe this test to
 * EventBus, so the events list holds only what the test's own steps cause. One test runs the
 * purchase flow with nothing recorded and expects CANCELED and no premium. The other records an
 * in-app purchase and expects premium and PREMIUM_CHANGED. tearDown unsubscribes and clears the
 * purchases again.
 */
package com.weltenix.smsshare2.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.FeaturesLoader;
import app.core.BaseActivity;

/** The paywall over the billing stand-in, which answers unpaid unless a test records a purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumPurchaseTest {
    /**
     * Holds the action of every BillingEvent posted while this instance is subscribed, in arrival
     * order.
     */
    private final List<BillingHelper.BillingEvent.Action> events = new ArrayList<>();
    private BaseActivity activity;

    @Before
    public void setUp() {
        // The recorded purchases are reached through static methods and outlive a test instance,
        // so a purchase left by another test could otherwise make the helper start with premium.
        BillingClient.clearTestPurchases();
        Application app = RuntimeEnvironment.getApplication();
        FeaturesLoader.init(app);
        BillingHelper.init(app);
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().register(this);
        activity = Robolectric.setupActivity(BaseActivity.class);
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // reopens ButterKnife's click guard for the tests after this one
        // EventBus.getDefault() is shared across the process; without unregistering, later events
        // would still reach this finished test instance.
        EventBus.getDefault().unregister(this);
        BillingClient.clearTestPurchases();
    }

    @Subscribe
    public void onBillingEvent(BillingHelper.BillingEvent event) {
        events.add(event.action);
    }

    @Test
    public void unpaidUserSeesPricesAndStaysUnpaidAfterThePurchaseFlow() {
        // Installs an app under the Play Store's package name in Robolectric's package manager
        // before the dialog is shown.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.nonLocalizedLabel = "Google Play Store";
        shadowOf(activity.getPackageManager()).installPackage(store);

        PurchaseDialog dialog = PurchaseDialog.show(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        // The expected price is taken from the product the helper holds, so the check follows
        // whatever price that product reports.
        String subscriptionPrice = BillingHelper.getInstance().getSubscriptionProduct().formattedPrice;
        assertTrue(dialog.mSubPriceTextView.getText().toString().contains(subscriptionPrice));

        dialog.getDialog().findViewById(app.ids.R.id.purchaseButton).performClick();
        ShadowLooper.idleMainLooper();

        // With no purchase recorded, the purchase flow ends in CANCELED.
        assertTrue(events.contains(BillingHelper.BillingEvent.Action.CANCELED));
        assertFalse(BillingHelper.getInstance().hasPremium());
    }

    @Test
    public void recordedPurchaseUnlocksPremiumAndSendsTheEventPendingWorkResumesOn() {
        assertFalse(BillingHelper.getInstance().hasPremium());

        // Records a purchase of product 'premium2' of type INAPP, then idles the looper so the
        // helper can handle it before the checks.
        BillingClient.recordTestPurchase("premium2", BillingClient.ProductType.INAPP);
        ShadowLooper.idleMainLooper();

        assertTrue(BillingHelper.getInstance().hasPremium());
        assertTrue(events.contains(BillingHelper.BillingEvent.Action.PREMIUM_CHANGED));
    }
}
