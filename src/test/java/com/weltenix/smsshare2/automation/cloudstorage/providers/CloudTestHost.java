/*
 * Test helper shared by the cloud provider tests. It starts a stub cloud server in a temporary
 * folder, points the app at it, and builds a themed host activity through which providers sign in.
 * It is also each provider's listener, so onAccountReady and onAuthError fill the ready and error
 * fields that awaitAccount polls. signIn clears ready, drives each type's own sign-in screens,
 * then blocks in awaitAccount. close stops the server and clears the URL system properties, and
 * online fakes a validated Wi-Fi network.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.LocalAuthActivity;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.weltenix.cloudstub.CloudStubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageListener;
import app.cloudsync.CloudStorageSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the provider tests share: the storage replacement on a fresh store, a host activity, a
 * listener that records the sign-in outcome, and a backup folder to upload.
 */
final class CloudTestHost implements CloudStorageListener {
    /**
     * Its storeOf(service) folders are what the tests inspect after uploads.
     */
    final CloudStubServer server;
    final ActivityController<AppCompatActivity> controller;
    final AppCompatActivity activity;
    /**
     * Set by onAccountReady; signIn resets it to null so an account from an earlier sign-in does
     * not end the next wait.
     */
    CloudProvider ready;
    /**
     * signIn never resets it, so once an auth error is recorded every later awaitAccount on this
     * host fails immediately.
     */
    Exception error;

    CloudTestHost() throws IOException {
        server = CloudStubServer.start(Files.createTempDirectory("cloudstore").toFile());
        // Done before any provider is created, so providers built afterwards reach this server.
        server.useForApp();
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity before create, because AppCompat requires an
        // AppCompat theme by then.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // Only created, not started; code that needs the host started calls controller.start()
        // itself.
        activity = controller.create().get();
    }

    /**
     * Signs in to a provider of the given type (1 Dropbox, 2 Google Drive, 3 OneDrive) through its
     * own flow, as a destination of the automation screen does, and waits for the account.
     */
    CloudProvider signIn(int type) throws InterruptedException {
        ready = null;
        CloudProvider provider = CloudStorageSetup.createProvider(activity, type, false);
        provider.setListener(this);
        // Google Drive returns its account as an activity result, so a launcher that passes the
        // result to the provider is registered while the host is only created, as
        // registerForActivityResult requires.
        if (type == 2) {
            provider.setResultLauncher(activity.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), provider::handleActivityResult));
        }
        provider.startAuthorization(activity);
        if (type == 1) {
            // The intent the provider started is replayed into LocalAuthActivity, which is only
            // created.
            Robolectric.buildActivity(LocalAuthActivity.class, shadowOf(activity).getNextStartedActivity()).create();
            // back on the host, whose onResume collects the finished sign-in
            provider.cancel();
        } else if (type == 2) {
            // The sign-in screen's result code and data are handed back to the host by hand,
            // because Robolectric does not carry a result from one activity to another on its own.
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            Activity screen = Robolectric.buildActivity(LocalSignInActivity.class, signIn).create().get();
            shadowOf(activity).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // back on the host: its launcher delivers the result once the activity is started again
            controller.start();
        }
        // OneDrive, type 3, takes neither branch; its flow runs on the main looper, which
        // awaitAccount idles.
        awaitAccount();
        return provider;
    }

    /** An online device, as WorkManager checks it before a cloud backup. */
    void online() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Applied to the currently active network, so code that reads the active network's
        // capabilities sees validated Wi-Fi with internet access.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /** Runs the main looper until the provider reported the account (or an error), at most 20 s. */
    void awaitAccount() throws InterruptedException {
        // 2000 passes of 10 ms give the 20 s bound; each pass idles the main looper so the
        // provider's callbacks reach this listener.
        for (int i = 0; i < 2000 && ready == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An error is checked first and carries the provider's exception as its cause; a missing
        // account after the full wait is the other failure.
        if (error != null) throw new AssertionError("sign-in failed", error);
        if (ready == null) throw new AssertionError("no account after sign-in");
    }

    /** A backup folder as the worker hands it over: one file inside an export folder. */
    static File backupFolder(String text) throws IOException {
        File dir = Files.createTempDirectory("export").toFile();
        // This file name is the one the tests read back from the server's store after an upload.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "backup.smsbackup"))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    void close() {
        server.stop();
        // Cleared so that a later test in the same process does not inherit this server's
        // addresses.
        System.clearProperty("smsshare.dropbox.url");
        System.clearProperty("smsshare.drive.url");
        System.clearProperty("smsshare.graph.url");
    }

    /**
     * Only an account or an error ends a sign-in wait; this callback and onAuthorizing are
     * ignored.
     */
    @Override
    public void onAuthorized(CloudProvider provider) {
    }

    @Override
    public void onAuthorizing(CloudProvider provider) {
    }

    @Override
    public void onAuthError(CloudProvider provider, Exception error) {
        // A null exception is replaced, so every reported failure leaves error non-null and ends
        // awaitAccount.
        this.error = error == null ? new Exception("auth error") : error;
    }

    @Override
    public void onAccountReady(CloudProvider provider) {
        ready = provider;
    }
}
