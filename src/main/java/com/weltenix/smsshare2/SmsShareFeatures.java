/*
 * Supplies the settings and hooks that the shared app code asks for through AppFeatures. Most
 * hooks are empty or return fixed answers; the working parts are the SMS/MMS fetcher, the
 * permission list, the share-type adapter and restore. Restore spans two calls:
 * startRestoreFunctionality creates a RestoreHelper and starts the file pick, and
 * handleActivityResult later hands activity results to that same helper. Support ids and addresses
 * come from system properties through setting, each with a local default.
 */
package com.weltenix.smsshare2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.AppFeatures;
import app.conversations.ConversationFetcher;
import app.core.DefaultShareTypes;
import app.restore.RestoreHelper;

import com.weltenix.smsshare2.customize.Category;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypesAdapter;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * The features of this app, loaded by FeaturesLoader from the class name in the string resource
 * featuresClassName: conversations come from the phone's SMS/MMS store, every export format and
 * restore are offered, and unpaid users share up to getMaxShares messages at a time.
 * The support services' addresses and ids are settings (system properties "smsshare.support.*").
 */
public class SmsShareFeatures implements AppFeatures {
    /**
     * Prefers the application context, falling back to the given context when that is null.
     */
    private final Context context;
    /**
     * Null until the first restore starts; each new restore replaces it.
     */
    private RestoreHelper restoreHelper;

    public SmsShareFeatures(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static String setting(String name, String defaultValue) {
        // Example: setting("url", d) reads the property smsshare.support.url and returns d when it
        // is unset.
        return System.getProperty("smsshare.support." + name, defaultValue);
    }

    @Override
    public Category[] getAllowedFormatCategories() {
        // A new array on each call, so a caller can change it without affecting later calls.
        return new Category[]{Category.PDF, Category.WORD, Category.HTML, Category.PHOTOS,
                Category.SPREADSHEET, Category.TEXT_FILE, Category.ZIP};
    }

    @Override
    public Class[] getExternalParsers() {
        return null;
    }

    /**
     * What SMSMMSFetcher.loadConversations checks before it reads the store.
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS};
    }

    @Override
    public ConversationFetcher getFetcher(Context context) {
        // Uses the context passed to this call, not the stored one.
        return new SMSMMSFetcher(context);
    }

    @Override
    public boolean canHandleFile(Uri uri) {
        return false;
    }

    @Override
    public void handleFile(Activity activity, Uri uri) {
    }

    @Override
    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Activity activity, Menu menu) {
    }

    @Override
    public void onCreateActivity(Activity activity) {
    }

    /**
     * Hands the default-SMS-app answer to the restore that asked for it.
     */
    @Override
    public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns false while no restore has started, so other results fall through to the rest of
        // the caller.
        return restoreHelper != null && restoreHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Back on a screen after a restore, the app offers to give the default SMS app back.
     */
    @Override
    public void onResume(Activity activity) {
        RestoreHelper.showDefaultSmsPrompt(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onSplashStart(Activity activity) {
    }

    @Override
    public void onSplashEnd(Activity activity) {
    }

    @Override
    public void onAppStart(App app) {
    }

    @Override
    public void onAppTerminate(Application app) {
    }

    @Override
    public void onAppForeground(App app) {
    }

    @Override
    public void onAppBackground(App app) {
    }

    /**
     * A new adapter each call: every dialog sets its own listener and selection on it.
     */
    @Override
    public ShareTypesAdapter getShareTypeAdapter() {
        return new DefaultShareTypes(context);
    }

    @Override
    public void setPicassoBuilder(Picasso.Builder builder, Context context) {
    }

    @Override
    public boolean isManageStorage() {
        return false;
    }

    @Override
    public boolean isAutoBackupEnabled() {
        return true;
    }

    @Override
    public String getProviderAuth() {
        // Built from the package name, so it follows the application id of each build.
        return context.getPackageName() + ".fileprovider";
    }

    @Override
    public String getFolderName() {
        return "SMSShare";
    }

    @Override
    public boolean isRestoreEnabled() {
        return true;
    }

    @Override
    public String getFeaturesRequestLink() {
        // Falls back to the support URL setting when requestLink is unset.
        return setting("requestLink", getZendeskUrl());
    }

    /**
     * Lets the user pick backup files; the restore asks to become the default SMS app and comes
     * back through handleActivityResult.
     */
    @Override
    public void startRestoreFunctionality(Activity activity) {
        restoreHelper = new RestoreHelper(activity);
        // A fresh helper bound to this activity is made before picking, so the later result
        // reaches the helper of this restore.
        restoreHelper.pickBackupFile(activity);
    }

    @Override
    public int[] getSettingContainersToHide() {
        // An empty array: no setting containers are hidden.
        return new int[0];
    }

    @Override
    public boolean showToolTipInMessagesWindow() {
        return false;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public View.OnClickListener onTooltipClick(Activity activity) {
        return null;
    }

    @Override
    public int getMaxShares() {
        return 100;
    }

    @Override
    public boolean allowMultiConversationsExport() {
        return true;
    }

    @Override
    public boolean shouldForceOldProduct() {
        return false;
    }

    @Override
    public String getZendeskUrl() {
        return setting("url", "http://localhost:8090/");
    }

    @Override
    public String getZendeskAppId() {
        return setting("zendeskAppId", "local");
    }

    @Override
    public String getZendeskClientId() {
        return setting("zendeskClientId", "local");
    }

    @Override
    public long getZenDeskFAQSection() {
        // Long.parseLong throws NumberFormatException if the property holds something other than a
        // whole number.
        return Long.parseLong(setting("faqSection", "1"));
    }

    @Override
    public String getFreshchatAppId() {
        return setting("freshchatAppId", "local");
    }

    @Override
    public String getFreshchatAppKey() {
        return setting("freshchatAppKey", "local");
    }

    @Override
    public List<String> getFreshChatTags() {
        // A fixed single tag; the list is immutable, so callers cannot add to it.
        return Collections.singletonList("smsshare");
    }
}
