/*
 * Shows a non-cancelable purchase offer with a one-time premium product and, unless the old
 * product is in use, a subscription, taking prices from BillingHelper and flags from remote
 * config. The static show methods log analytics, put the trial-message flag into fragment
 * arguments, show the dialog and attach a PurchaseListener that sends subscribe, purchase and
 * help-link actions to BillingHelper or DialogHelper. onCreateView binds the views, applies the
 * arguments, then fills in the warning text and the prices. The purchase and subscribe buttons
 * dismiss the dialog before calling the listener, which is cleared on detach and can be taken from
 * the host context on attach.
 */
package com.weltenix.smsshare2.dialogs;

import app.FeaturesLoader;
import app.core.BaseActivity;
import app.dialogs.DialogHelper;
import app.ids.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class PurchaseDialog extends DialogFragment {
    /**
     * The bound fields below are filled when onCreateView binds the layout and set back to null on
     * unbind, so they can only be used between those two points.
     */
    @BindView(R.id.warningDescView)
    public TextView mWarningDescView;
    @BindView(R.id.subPriceText)
    public TextView mSubPriceTextView;
    @BindView(R.id.promoPriceView)
    public TextView mPromoPriceView;
    @BindView(R.id.promoLabelView)
    public View mPromoLabelView;
    @BindView(R.id.purchaseText)
    public TextView mPurchaseTextView;
    @BindView(R.id.purchaseContainer)
    public View mPurchaseContainerView;
    @BindView(R.id.automaticBackups)
    public View mAutomaticBackupsView;
    @BindView(R.id.subscribeContainer)
    public View mSubscribeContainerView;
    @BindView(R.id.separator)
    public View mSeparatorView;
    @BindView(R.id.closeButton)
    public TextView mCloseView;

    /**
     * Set by setListener or taken from the host in onAttach, and cleared in onDetach, so every use
     * checks it for null first.
     */
    private PurchaseListener listener;

    /**
     * Builds the warning paragraph: the description with the max-share count inserted, a space,
     * then the link text, with only the link text made clickable, underlined and colored.
     */
    private void updateWarningText() {
        String s = String.format(getString(R.string.purchase_warning_desc), FeaturesLoader.getFeatures().getMaxShares());
        String linkText = getString(R.string.purchase_warning_link);
        SpannableString text = new SpannableString(s + " " + linkText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLinkClicked(PurchaseDialog.this);
                }
            }
        };
        // The link is always the tail of the text; for s "abc" and linkText "xy", text is "abc xy"
        // (length 6), so the spans cover indexes 4 to 6.
        int startIndex = text.length() - linkText.length();
        int endIndex = text.length();
        text.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A fixed hex color for the link text only.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#42a5f5")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The TextView passes taps to ClickableSpan only with LinkMovementMethod set; the
        // transparent highlight stops the link from flashing a background on tap.
        mWarningDescView.setMovementMethod(LinkMovementMethod.getInstance());
        mWarningDescView.setText(text);
        mWarningDescView.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Fills the promo and subscription price texts, or hides them when BillingHelper has no
     * product info for them.
     */
    private void updatePromoPrices() {
        boolean convertToUsd = App.getRemoteConfig().getBoolean("convertToUSD");
        // The old product is used when either the feature override or the remote flag asks for it;
        // this also decides whether the subscription row is shown.
        boolean shouldUseOldProduct = FeaturesLoader.getFeatures().shouldForceOldProduct() || App.getRemoteConfig().getBoolean("useOldProduct");

        BillingHelper b = BillingHelper.getInstance();
        BillingHelper.ProductInfo productInfo = shouldUseOldProduct ? b.getPremiumProduct() : b.getPremium2Product();
        if (productInfo != null) {
            Currency currency = productInfo.currency;
            double price = productInfo.price.doubleValue();
            double priceUsd = productInfo.priceValue;

            // The USD branch needs the remote flag, a known USD value and a local price above half
            // of it; for price 3.00 and priceUsd 4.99, 3.00 > 2.495, so USD text is shown, while a
            // price of 2.00 keeps the local currency.
            if (convertToUsd && priceUsd > 0.0 && price > priceUsd * 0.5) { // price is more than half the $ price
                // The regular amount is priceUsd passed through roundToMultiple with 5.0, less one
                // cent; the promo amount is twice that value passed through ceilToMultiple with
                // 5.0, less one cent.
                double priceUsdRounded = SmsShareUtils.roundToMultiple(priceUsd, 5.0) - 0.01;
                double promoDiscountPrice = 2 * SmsShareUtils.ceilToMultiple(priceUsdRounded, 5.0) - 0.01;

                // Both amounts get two decimals in the default locale and a dollar sign appended,
                // not a locale currency symbol.
                mPromoPriceView.setText(getString(R.string.promo_price_format,
                        String.format("%.2f", promoDiscountPrice) + "$",
                        String.format("%.2f", priceUsdRounded) + "$"));
            } else {
                // Local branch: the promo amount is derived from the raw local price, while the
                // regular price is the store's preformatted string used as is.
                double promoDiscountPrice = 2 * SmsShareUtils.ceilToMultiple(price, 5.0) - 0.01;
                // A currency formatter for the default locale with its currency switched to the
                // product's, so the symbol matches the price; the cast needs getCurrencyInstance
                // to return a DecimalFormat.
                DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);

                mPromoPriceView.setText(getString(R.string.promo_price_format, format.format(promoDiscountPrice), productInfo.formattedPrice));
            }
        } else {
            // With no product info, both the promo amount and its label are hidden.
            mPromoPriceView.setVisibility(View.GONE);
            mPromoLabelView.setVisibility(View.GONE);
        }

        // Old product: the subscription row and separator are hidden, and the subscription product
        // is not read.
        if (shouldUseOldProduct) {
            mSubscribeContainerView.setVisibility(View.GONE);
            mSeparatorView.setVisibility(View.GONE);
        } else {
            BillingHelper.ProductInfo subInfo = b.getSubscriptionProduct();
            if (subInfo != null) {
                double price = subInfo.price.doubleValue();
                double priceUsd = subInfo.priceValue;
                // The same half-of-USD test as for the promo price, but only the rounded regular
                // amount is shown.
                if (convertToUsd && priceUsd > 0.0 && price > priceUsd * 0.5) { // price is more than half the $ price
                    double priceUsdRounded = SmsShareUtils.roundToMultiple(priceUsd, 5.0) - 0.01;
                    mSubPriceTextView.setText(getString(R.string.subscription_price_format, String.format("%.2f", priceUsdRounded) + "$"));
                } else {
                    mSubPriceTextView.setText(getString(R.string.subscription_price_format, subInfo.formattedPrice));
                }
            } else {
                // Only the price text is hidden; the subscribe container stays visible and
                // clickable.
                mSubPriceTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the dialog with the trial message visible.
     */
    public static PurchaseDialog show(final BaseActivity activity) {
        return showWithOptions(activity, true);
    }

    /**
     * Logs the open event, and the premium-owned event only when BillingHelper reports all prices
     * loaded. It then shows a new dialog tagged fragment_dialog_purchase, with the flag stored in
     * its arguments so the flag is restored if the fragment is recreated.
     */
    public static PurchaseDialog showWithOptions(final BaseActivity activity, boolean showTrailMessage) {
        AnalyticsTracker.logPurchaseOpened();
        if (BillingHelper.getInstance().areAllPricesLoaded()) {
            AnalyticsTracker.logPremiumOwned();
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        PurchaseDialog purchaseDialog = new PurchaseDialog();
        Bundle args = new Bundle();
        args.putBoolean("show_trail_message", showTrailMessage);
        purchaseDialog.setArguments(args);
        purchaseDialog.show(fm, "fragment_dialog_purchase");

        // The listener captures the activity passed in, so every action runs against it; a
        // recreated dialog lacks this listener and only gets one if its host implements
        // PurchaseListener.
        purchaseDialog.setListener(new PurchaseListener() {
            @Override
            public void onSubscribe(PurchaseDialog dialog) {
                BillingHelper.getInstance().subscribe(activity);
            }

            @Override
            public void onLinkClicked(PurchaseDialog dialog) {
                // Opens a help article by its fixed numeric id.
                DialogHelper.openArticle(activity, 4408256022674l);
            }

            @Override
            public void onPurchase(PurchaseDialog dialog) {
                BillingHelper.getInstance().purchasePremium(activity);
            }
        });

        return purchaseDialog;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Uses the host context as listener only when none was set, so a listener given through
        // setListener is kept.
        if (listener == null && context instanceof PurchaseListener) {
            listener = (PurchaseListener)context;
        }
    }

    @OnClick(R.id.closeButton)
    public void onCloseClicked() {
        // Allowing state loss lets the close button work even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is set; the transparent window lets
        // the layout's own background show.
        if (dialog.getWindow()!=null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back presses and outside taps do nothing, so only the close, purchase and subscribe
        // buttons end the dialog.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_purchase, container, false);
        // Binding has to come before updateWarningText and updatePromoPrices, which write to the
        // bound views.
        ButterKnife.bind(this, v);

        // The trial message is toggled only when the argument exists, otherwise the layout default
        // stays. When it is hidden, the close text turns white and gets 15dp padding, with 25dp on
        // top.
        if (getArguments() != null && getArguments().containsKey("show_trail_message")) {
            boolean showTrailMessage = getArguments().getBoolean("show_trail_message", true);
            v.findViewById(R.id.trailMessageView).setVisibility(showTrailMessage ? View.VISIBLE : View.GONE);

            if (!showTrailMessage) {
                mCloseView.setTextColor(Color.WHITE);
                int padding = (int)SmsShareUtils.dpToPx(15, getContext());
                int padding2 = (int)SmsShareUtils.dpToPx(25, getContext());
                mCloseView.setPadding(padding, padding2, padding, padding);
            }
        }

        mAutomaticBackupsView.setVisibility(FeaturesLoader.getFeatures().isAutoBackupEnabled() ? View.VISIBLE : View.GONE);

        updateWarningText();
        updatePromoPrices();

        // This reads only the remote flag, not the feature override checked in updatePromoPrices,
        // so a forced old product does not show oldProductView or change the purchase text here.
        boolean shouldUseOldProduct = App.getRemoteConfig().getBoolean("useOldProduct");
        if (shouldUseOldProduct) {
            v.findViewById(R.id.oldProductView).setVisibility(View.VISIBLE);
            mPurchaseTextView.setText(R.string.purchase_old_product);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps callbacks from reaching a host this fragment has left.
        listener = null;
    }

    @OnClick(R.id.purchaseButton)
    public void onPurchaseClicked() {
        // Dismisses first, then calls the listener if one is set; with no listener the tap only
        // closes the dialog.
        dismissAllowingStateLoss();
        if (listener!=null) {
            listener.onPurchase(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.subscribeContainer)
    public void onSubscribeClicked() {
        // Same order as purchase: dismiss, then hand off to the listener's onSubscribe.
        dismissAllowingStateLoss();
        if (listener!=null) {
            listener.onSubscribe(this);
        }
    }

    /**
     * The actions the dialog hands to its owner; each call passes this dialog.
     */
    public interface PurchaseListener {
        void onSubscribe(PurchaseDialog dialog);
        void onLinkClicked(PurchaseDialog dialog);
        void onPurchase(PurchaseDialog dialog);
    }
}
