/*
 * Routes the launcher to its next screen once the app's background init has signalled completion.
 * The sticky init event arrives on each registration in onStart, and openNext runs its routing at
 * most once through the routed flag, then finishes this screen.
 */
package com.weltenix.smsshare2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.AppFeatures;
import app.FeaturesLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher screen. Waits for App's background init (the sticky App.StickyEvent), then opens the
 * terms screen until the user has agreed (pref "agree"), else the conversation list.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Set by the first openNext; the sticky event is never removed here, so each registration
     * delivers it again and this flag keeps routing to a single time.
     */
    private boolean routed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppFeatures features = FeaturesLoader.getFeatures();
        if (features != null) {
            // Features may still be null this early, so the start hook is skipped in that case.
            features.onSplashStart(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky: an init that finished before this screen started is delivered at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAppInitialized(App.StickyEvent event) {
        // App posts from its init thread; the screen is changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openNext();
            }
        });
    }

    private void openNext() {
        // Also skipped once the activity is finishing, so no screen is started from a closing one.
        if (routed || isFinishing()) {
            return;
        }
        routed = true;
        FeaturesLoader.getFeatures().onSplashEnd(this);
        // Defaults to false, so the terms screen comes first until the preference is set.
        boolean agreed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("agree", false);
        Intent intent = new Intent(this, agreed ? ConversationsActivity.class : DisclaimerActivity.class);
        startActivity(intent);
        finish();
    }
}
