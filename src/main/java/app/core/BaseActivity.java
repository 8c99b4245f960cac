package app.core;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.FeaturesLoader;

import com.weltenix.smsshare2.App;

/**
 * Each newly created activity replaces App.appConfig; onDestroy sets it back to null if it still refers to that activity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Starts true and follows onResume and onPause.
     */
    private boolean resumed = true;

    /**
     * Returns whether the activity is neither finishing nor destroyed.
     */
    public boolean isAlive() {
        if (isFinishing()) {
            return false;
        }
        return !isDestroyed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.appConfig = this;
        // Runs after appConfig is set, so the hook already sees this activity there.
        FeaturesLoader.getFeatures().onCreateActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (App.appConfig == this) {
            App.appConfig = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    public void refresh() {

    }
}
