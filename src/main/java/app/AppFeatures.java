/*
 * Declares the per-build contract: configuration getters (format categories, parsers, permissions,
 * backup and support settings) alongside callbacks that receive the current Activity or the App at
 * splash, activity and application lifecycle points. FeaturesLoader creates one implementation by
 * reflection and exposes it through FeaturesLoader.getFeatures().
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.conversations.ConversationFetcher;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.customize.Category;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypesAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 Flavor-specific features and lifecycle hooks of the app.
 */
public interface AppFeatures {

    Category[] getAllowedFormatCategories();
    Class[] getExternalParsers();
    String[] getRequiredPermissions();
    ConversationFetcher getFetcher(Context context);
    
    
    /**
     * A query and action pair for the same Uri, letting a file be checked before it is handled.
     */
    boolean canHandleFile(Uri uri);
    void handleFile(Activity activity, Uri uri);

    /**
     * Named like the Activity callback, whose boolean by Android convention reports the item as
     * consumed.
     */
    boolean onOptionsItemSelected(Activity activity, MenuItem item);
    void onCreateOptionsMenu(Activity activity, Menu menu);
    void onCreateActivity(Activity activity);
    boolean handleActivityResult(Activity activity, int requestCode, int resultCode,
                             Intent data);
    void onResume(Activity activity);
    void onPause(Activity activity);

    void onSplashStart(Activity activity);
    void onSplashEnd(Activity activity);

    void onAppStart(App app);
    /**
     * Takes a plain Application rather than App, unlike the other application-level hooks.
     */
    void onAppTerminate(Application app);
    void onAppForeground(App app);
    void onAppBackground(App app);

    ShareTypesAdapter getShareTypeAdapter();
    void setPicassoBuilder(Picasso.Builder builder, Context context);
    boolean isManageStorage();

    boolean isAutoBackupEnabled();
    String getProviderAuth();
    String getFolderName();
    boolean isRestoreEnabled();

    String getFeaturesRequestLink();
    void startRestoreFunctionality(Activity activity);

    int[] getSettingContainersToHide();
    boolean showToolTipInMessagesWindow();

    String getToolTipText();
    /**
     * Returns a listener bound to the given activity instead of reacting to a click directly.
     */
    View.OnClickListener onTooltipClick (Activity activity);
    int getMaxShares ();
    boolean allowMultiConversationsExport();
    boolean shouldForceOldProduct();

    String getZendeskUrl();
    String getZendeskAppId();
    String getZendeskClientId();
    long getZenDeskFAQSection();
    String getFreshchatAppId();
    String getFreshchatAppKey();
    List<String> getFreshChatTags();
}
