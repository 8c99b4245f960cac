/*
 * Shows the terms screen and, on its grant button, asks for the required runtime permissions; on
 * Android R and later, when the feature set needs storage management, it then sends the user to
 * the all-files-access settings before recording agreement. proceedAfterAgreement is the single
 * exit: the permission callback and the settings result both lead into it, and it either opens the
 * conversations list or returns RESULT_OK to the caller, depending on the "next" extra. Because
 * onStop finishes the screen, the awaitingAllFilesAccess flag keeps it alive while settings are in
 * front.
 */
package com.weltenix.smsshare2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.FeaturesLoader;

import com.weltenix.smsshare2.util.PermissionHelper;

public class DisclaimerActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {
  /**
   * From the "next" extra; true makes agreement return RESULT_OK to the caller instead of opening
   * the conversations list.
   */
  private boolean openNextOnAgree;
  // Set while the all-files-access settings screen is open, so onStop does not finish this screen
  private boolean awaitingAllFilesAccess;
  private PermissionHelper permissionHelper;
  TextView termsView;

  /**
   * Runs again after the settings screen returns, so while all-files access is still missing it
   * reopens that screen and does not store agreement.
   */
  private void proceedAfterAgreement() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            FeaturesLoader.getFeatures().isManageStorage() &&
    !Environment.isExternalStorageManager()) {
      requestAllFilesAccess();
      return;
    }

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor ed = sp.edit();
    // Stores agreement under "agree" only once storage access, where the feature set needs it, is
    // in place.
    ed.putBoolean("agree", true);
    ed.apply();
    if (!openNextOnAgree) {
      startActivity(new Intent(this, ConversationsActivity.class));
      overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    } else {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Request code 1232 ties both intents to the check in onActivityResult. If the app-specific
   * settings page cannot be started, the general all-files-access list is opened instead.
   */
  private void requestAllFilesAccess() {
    awaitingAllFilesAccess = true;
    try {
      Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
      startActivityForResult(intent, 1232);
    } catch (Exception e) {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
      startActivityForResult(intent, 1232);
    }
  }

  @Override
  public void onPermissionsGranted(PermissionHelper ph, String[] files) {
    proceedAfterAgreement();
  }

  /**
   * Nothing happens; the user stays on this screen and can tap grant again.
   */
  @Override
  public void onPermissionsDenied(PermissionHelper ph, String[] files) {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    if (requestCode == 1232) {
       awaitingAllFilesAccess = false;
       proceedAfterAgreement();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The feature must be requested before setContentView, and the action bar it adds is hidden
    // right after.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    getSupportActionBar().hide();
    // Lets the layout extend under the status bar, which is made transparent next.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    getWindow().setStatusBarColor(Color.TRANSPARENT);
    setContentView(R.layout.activity_disclaimer);

    termsView = ((TextView) findViewById(R.id.terms));
    termsView.setMovementMethod(LinkMovementMethod.getInstance());
    permissionHelper = new PermissionHelper(this, FeaturesLoader.getFeatures().getRequiredPermissions());
    permissionHelper.setCallback(this);
    findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Before Android M permissions are granted at install, so agreement proceeds directly;
        // otherwise it waits for onPermissionsGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          permissionHelper.requestPermissions();
        else
          proceedAfterAgreement();
      }
    });

    openNextOnAgree = getIntent().getBooleanExtra("next", false);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Finishes whenever the screen leaves the foreground, including after opening the
    // conversations list, except while the settings screen is awaited.
    if (!awaitingAllFilesAccess) finish();
  }
}
