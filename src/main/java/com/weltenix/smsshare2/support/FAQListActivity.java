/*
 * Shows help-center articles fetched through the Zendesk SDK in a filterable list, with a shimmer
 * placeholder while loading and a tappable error view that retries. The support FAB leads to
 * openSupportChat; on Android 13 and later an optional notification permission prompt comes first.
 * openSupportChat sends app and device details to Freshchat and opens its conversations. When
 * neither the Freshchat user nor saved preferences supply a name and email, a contact dialog
 * collects them first, and its form opens and closes with a circular reveal anchored at the FAB.
 * RevealOnShowListener and DelayedRevealRunnable read mFab and call animateDialogReveal from the
 * same package, so both need at least package access.
 */
package com.weltenix.smsshare2.support;

import app.FeaturesLoader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.ViewArticleActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import app.ids.AnimRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.MenuRes;
import res.StringRes;
import res.StyleRes;

import app.dialogs.ConfirmDialog;
import app.ui.validation.NonEmptyValidator;

import io.codetail.animation.ViewAnimationUtils;

import java.util.List;
import java.util.Locale;

public class FAQListActivity extends AppCompatActivity implements FaqAdapter.FaqActionListener {

    @BindView(R.id.faqList)
    RecyclerView mFAQList;
    @BindView(R.id.support_fab)
    ExtendedFloatingActionButton mFab;

    @BindView(R.id.shimmer_loading)
    public ShimmerFrameLayout mShimmer;
    @BindView(R.id.error_view)
    public View mErrorView;

    private FaqAdapter adapter;

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which the load callbacks and
     * onBackPressed check for.
     */
    private SearchView searchView;
    private PermissionHelper permissionHelper;
    private MenuItem searchMenuItem;

    /**
     * Each property is set in its own try block, so one failure, such as missing package info,
     * doesn't skip the rest. Empty order, device, crash-report and SMS-package values are not sent
     * at all.
     */
    private void setFreshchatUserProperties() {
        try {
            Freshchat.getInstance( getApplicationContext() ).setUserProperty( "App", getString( StringRes.app_name ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            String version = pInfo.versionName;
            Freshchat.getInstance( getApplicationContext() ).setUserProperty( "App Version", version );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String orderId = BillingHelper.getInstance().getOrderId();
            if( !TextUtils.isEmpty( orderId ) ) {
                Freshchat.getInstance( getApplicationContext() ).setUserProperty( "Order", orderId );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String android_id = SmsShareUtils.getAndroidId( this );
            if( !TextUtils.isEmpty( android_id ) ) {
                Freshchat.getInstance( getApplicationContext() ).setUserProperty( "Device ID", android_id );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String crashlyticsId = App.crashlyticsId;
            if( !TextUtils.isEmpty( crashlyticsId ) ) {
                Freshchat.getInstance( getApplicationContext() ).setUserProperty( "Crashlytics ID", crashlyticsId );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String smsAppPackage = SmsShareUtils.getDefaultSmsPackage( this );
            if( !TextUtils.isEmpty( smsAppPackage ) ) {
                Freshchat.getInstance( getApplicationContext() ).setUserProperty( "Default SMS App", smsAppPackage );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Freshchat.getInstance( getApplicationContext() ).setUserProperty( "Locale", Locale.getDefault().toString() );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_faq_list );
        // Views must be bound before the list setup below uses mFAQList.
        ButterKnife.bind( this );

        // Initialize searchable list.
        mFAQList.setLayoutManager( new LinearLayoutManager( this, RecyclerView.VERTICAL, false ) );
        mFAQList.addItemDecoration( new ListDividerDecoration( this ) );
        mFAQList.setItemAnimator( new DefaultItemAnimator() );

        adapter = new FaqAdapter( this );
        adapter.setActionListener( this );
        mFAQList.setAdapter( adapter );

        loadFaqArticles();
    }

    /**
     * Requests the articles of the configured section; the result arrives through the callback,
     * which switches between the list and the error view.
     */
    private void loadFaqArticles() {
        ZendeskCallback<List<Article>> callback = new ZendeskCallback<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articles) {
                mFAQList.setVisibility( View.VISIBLE );
                adapter.setArticles( articles.toArray( new Article[0] ) );

                mShimmer.setVisibility( View.GONE );
                mErrorView.setVisibility( View.GONE );
                // Search becomes available only once articles exist; the menu may not have been
                // created yet, hence the null check.
                if( searchMenuItem != null ) searchMenuItem.setVisible( true );
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Shows the error view, which retries on click, and makes the FAB visible so chat
                // stays reachable. Search is hidden because there is nothing to filter.
                mShimmer.setVisibility( View.GONE );
                mErrorView.setVisibility( View.VISIBLE );
                mFab.setVisibility( View.VISIBLE );
                if( searchMenuItem != null ) searchMenuItem.setVisible( false );
            }
        };
        ZendeskConfig.INSTANCE.provider()
                .helpCenterProvider()
                .getArticles( FeaturesLoader.getFeatures().getZenDeskFAQSection(), callback );
    }

    /**
     * True when the Freshchat user already has both an email and a first name, or else when both
     * were saved to preferences by an earlier contact dialog. In the latter case they are pushed
     * back to Freshchat without rewriting preferences.
     */
    private boolean hasUserInfo() {
        FreshchatUser user = Freshchat.getInstance( getApplicationContext() ).getUser();
        if(user != null && !TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(user.getFirstName())) {
            return true;
        }

        // Fall back to the last saved input
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String name = prefs.getString("name", null);
        String email = prefs.getString("email", null);
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email)) {
            saveUserInfo( name, email, false );
            return true;
        }

        return false;
    }

    private void setCrashlyticsUser(String name, String email) {
        FirebaseCrashlytics.getInstance().setCustomKey("Email", email);
        FirebaseCrashlytics.getInstance().setCustomKey("Name", name);
    }

    /**
     * Updates the Freshchat user and the crash-report keys. With saveToPrefs it also stores name
     * and email under the keys hasUserInfo reads. A MethodNotAllowedException from setUser is only
     * printed, so the preferences are still written.
     */
    private void saveUserInfo(String name, String email, boolean saveToPrefs) {
        FreshchatUser user = Freshchat.getInstance( getApplicationContext() ).getUser();
        user.setFirstName( name );
        user.setEmail( email );

        setCrashlyticsUser( name, email );

        try {
            Freshchat.getInstance( getApplicationContext() ).setUser( user );
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }

        if(saveToPrefs) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( this ).edit();
            editor.putString( "name", name );
            editor.putString( "email", email );
            editor.apply();
        }
    }

    private void showContactDialog() {
        final View dialogView = View.inflate( this, LayoutRes.layout_contact_us, null );
        final Dialog dialog = new Dialog( this, StyleRes.contact_dialog_style );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( dialogView );

        MaterialEditText email = (MaterialEditText) dialog.findViewById(IdRes.et_email);
        MaterialEditText name = (MaterialEditText) dialog.findViewById(IdRes.et_name);

        name.addValidator( new NonEmptyValidator( getString( StringRes.error_required_field ) ) );
        // The email field needs both a valid address format and non-empty text.
        email.addValidator( new RegexpValidator( getString( StringRes.error_invalid_email ), Patterns.EMAIL_ADDRESS.toString() ) );
        email.addValidator( new NonEmptyValidator( getString( StringRes.error_required_field ) ) );

        ImageView closeButton = (ImageView) dialog.findViewById(IdRes.contactUsClose);
        closeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDialogReveal( dialogView, mFab, false, dialog );
            }
        } );

        Button mSendButton = (Button) dialog.findViewById(IdRes.contactUsSend);
        mSendButton.getBackground().setColorFilter( Color.WHITE, PorterDuff.Mode.MULTIPLY );
        mSendButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are validated before the check so that each shows its own error; a
                // short-circuit && would skip the name whenever the email fails.
                boolean v1 = email.validate();
                boolean v2 = name.validate();

                if( v1 && v2 ) {
                    saveUserInfo( name.getText().toString(), email.getText().toString(), true );
                    setCrashlyticsUser(name.getText().toString(), email.getText().toString());

                    // The dialog closes with the reverse reveal while the chat opens, filtered by
                    // the configured tags when there are any.
                    animateDialogReveal( dialogView, mFab, false, dialog );
                    ConversationOptions options = new ConversationOptions();
                    List<String> tags = FeaturesLoader.getFeatures().getFreshChatTags();
                    if(tags != null) {
                        options.filterByTags(tags, null);
                    }
                    Freshchat.showConversations( getApplicationContext(), options );
                    overridePendingTransition( AnimRes.slide_up, AnimRes.zxing_fade_out );
                }
            }
        } );

        // The opening reveal is started from the show listener, once the dialog is on screen.
        dialog.setOnShowListener( new RevealOnShowListener( this, dialogView ) );

        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back is consumed so the dialog closes through the animation instead of being
                // dismissed at once.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    animateDialogReveal( dialogView, mFab, false, dialog );
                    return true;
                }
                return false;
            }
        } );

        // A transparent window background leaves only the revealed form visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Centres the circle horizontally on triggerView and 56 pixels below its bottom edge, with a
     * radius equal to the form's diagonal so it covers the whole form; a 300 by 400 form gives
     * radius 500. Sizes are read now, so the form must already be laid out. Closing needs a
     * non-null dialog, which is dismissed, and the form hidden, when the 400 ms animation ends.
     * Opening runs for 550 ms and ignores dialog.
     */
    final void animateDialogReveal(final View root, final View triggerView, boolean open, final Dialog dialog) {
        final View targetView = root.findViewById( IdRes.login_form );

        int revealRadius = (int) Math.hypot( targetView.getWidth(), targetView.getHeight() );
        int revealX = (int) (triggerView.getX() + triggerView.getWidth() / 2);
        int revealY = (int) triggerView.getY() + triggerView.getHeight() + 56;

        if( open ) {
            Animator preCircularReveal = ViewAnimationUtils.createCircularReveal(targetView, revealX, revealY, 0, revealRadius);
            targetView.setVisibility(View.VISIBLE);
            preCircularReveal.setDuration( 550 );
            preCircularReveal.start();
        } else {
            Animator preCircularReveal = ViewAnimationUtils.createCircularReveal(targetView, revealX, revealY, revealRadius, 0);
            preCircularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    targetView.setVisibility(View.INVISIBLE);
                }
            });
            preCircularReveal.setDuration( 400 );
            preCircularReveal.start();
        }
    }

    @OnClick(R.id.support_fab)
    public void onFabClick() {
        checkNotificationPermission();
    }

    private void checkNotificationPermission() {
        // Below API 33 the chat opens directly. Granted, denied and cancelled outcomes all open
        // the chat, so the permission only affects notifications. The return prevents a second
        // opening while the rationale is shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionHelper = new PermissionHelper(this, "android.permission.POST_NOTIFICATIONS");
            permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(PermissionHelper permissionsHelper, String[] permissions) {
                    openSupportChat();
                }

                @Override
                public void onPermissionsDenied(PermissionHelper permissionsHelper, String[] permissions) {
                    openSupportChat();
                }
            });
            if(!permissionHelper.hasAllPermissions()) {
                ConfirmDialog.showConfirmWithCancel(this, StringRes.notification_permission_rationale,
                        new Runnable() {
                            @Override
                            public void run() {
                                permissionHelper.requestPermissions();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                openSupportChat();
                            }
                        });
                return;
            }
        }
        openSupportChat();
    }

    private void openSupportChat() {
        // Properties are refreshed on every opening. Without a known name and email the contact
        // dialog is shown instead, and its send button opens the chat.
        setFreshchatUserProperties();
        if( hasUserInfo() ) {
            ConversationOptions options = new ConversationOptions();
            List<String> tags = FeaturesLoader.getFeatures().getFreshChatTags();
            if(tags != null) {
                options.filterByTags(tags, null);
            }
            Freshchat.showConversations( getApplicationContext(), options );
            overridePendingTransition( AnimRes.slide_up, AnimRes.zxing_fade_out );
        } else {
            showContactDialog();
        }
    }

    @Override
    public void onContactClicked() {
        SmsShareUtils.openUrl(this, FeaturesLoader.getFeatures().getFeaturesRequestLink());
    }

    @Override
    public void onArticleClicked(Article article) {
        // Only the article id is passed; the title is left null.
        SimpleArticle simple = new SimpleArticle(article.getId(), null);
        ViewArticleActivity.startActivity(this, simple);
        overridePendingTransition( AnimRes.slide_up, AnimRes.zxing_fade_out );
    }

    @Override
    public void onBackPressed() {
        // An expanded search view is collapsed first, so only a second back press leaves the
        // activity.
        if( searchView != null && !searchView.isIconified() ) {
            searchView.setIconified( true );
        } else {
            super.onBackPressed();
            overridePendingTransition( AnimRes.zxing_fade_in, AnimRes.zxing_slide_down );
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch( item.getItemId() ) {
            case android.R.id.home: {
                // The Up button sends a full back key press, down then up, so it follows the same
                // path as the hardware back key, including the search collapse.
                dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
                dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate( MenuRes.faq, menu );

        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        searchMenuItem = menu.findItem(IdRes.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Links the search view to this activity's searchable configuration.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if( adapter != null && adapter.getFilter() != null ) {
                    // Filtering starts at two characters; shorter text, such as "a", passes null
                    // to the filter.
                    if( newText.length() > 1 ) {
                        adapter.getFilter().filter( newText );
                    } else {
                        adapter.getFilter().filter( null );
                    }
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // The helper is created only on API 33 and later after a FAB click, so it may still be
        // null here.
        if(permissionHelper != null) {
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.error_view)
    public void onRetryClick() {
        // Restores the loading state and requests the articles again.
        mShimmer.setVisibility(View.VISIBLE);
        mFAQList.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.GONE);
        loadFaqArticles();
    }
}
