package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.weltenix.cloudstub.CloudStubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageListener;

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
    final CloudStubServer server;
    final ActivityController<AppCompatActivity> controller;
    final AppCompatActivity activity;
    CloudProvider ready;
    Exception error;

    CloudTestHost() throws IOException {
        server = CloudStubServer.start(Files.createTempDirectory("cloudstore").toFile());
        server.useForApp();
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.create().get();
    }

    /** Runs the main looper until the provider reported the account (or an error), at most 20 s. */
    void awaitAccount() throws InterruptedException {
        for (int i = 0; i < 2000 && ready == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (error != null) throw new AssertionError("sign-in failed", error);
        if (ready == null) throw new AssertionError("no account after sign-in");
    }

    /** A backup folder as the worker hands it over: one file inside an export folder. */
    static File backupFolder(String text) throws IOException {
        File dir = Files.createTempDirectory("export").toFile();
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
        System.clearProperty("smsshare.dropbox.url");
        System.clearProperty("smsshare.drive.url");
        System.clearProperty("smsshare.graph.url");
    }

    @Override
    public void onAuthorized(CloudProvider provider) {
    }

    @Override
    public void onAuthorizing(CloudProvider provider) {
    }

    @Override
    public void onAuthError(CloudProvider provider, Exception error) {
        this.error = error == null ? new Exception("auth error") : error;
    }

    @Override
    public void onAccountReady(CloudProvider provider) {
        ready = provider;
    }
}
