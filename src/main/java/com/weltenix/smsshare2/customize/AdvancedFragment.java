/*
 * Shows the advanced settings screen: it displays the app version, the Android ID and
 * App.crashlyticsId, binds two switches, one theme switch and two spinners to PreferencesHelper
 * fields, and offers copy, restart and reset actions. onAttach must run before onCreateView,
 * because it stores the FragmentListener that every FormViewBinder call receives; onDetach clears
 * it. Each binding callback writes the new value straight into the shared PreferencesHelper
 * singleton. Reset opens a confirmation dialog first and only clears the app's user data when the
 * positive button is pressed.
 */
package com.weltenix.smsshare2.customize;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

public class AdvancedFragment extends HideViewsFragment {

    /**
     * ButterKnife.bind in onCreateView fills these from the inflated layout, so they are null
     * until then.
     */
    @BindView(R.id.theme_dialog) SwitchCompat mThemeDialog;
    @BindView(R.id.theme_dialog_container) ViewGroup mThemeDialogContainer;

    @BindView(R.id.app_version) TextView mAppVersion;
    @BindView(R.id.user_id) TextView mUserId;
    @BindView(R.id.android_id) TextView mAndroidId;

    @BindView(R.id.storage_method_container) View mStorageMethodContainer;
    @BindView(R.id.storage_method) Spinner mStorageMethod;
    @BindView(R.id.share_format) Spinner mShareFormat;
    @BindView(R.id.share_format_container) ViewGroup mShareFormatContainer;

    /**
     * Set in onAttach and cleared in onDetach; onCreateView passes it to each FormViewBinder
     * binding.
     */
    private FragmentListener listener;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public AdvancedFragment() { }

    @Override
    public int getTitleResId() {
        return R.string.advanced;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement FragmentListener, so a wrong
        // host fails at attach time and not later inside the bindings.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced, container, false);
        // Must come before any use of the @BindView fields below, or they are still null.
        ButterKnife.bind(this, view);

        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // version view keeps whatever text the layout gave it.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            mAppVersion.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAndroidId.setText(SmsShareUtils.getAndroidId(getContext()));
        mUserId.setText(App.crashlyticsId);

        // The anonymous callbacks below capture this single instance and assign its fields
        // directly.
        final PreferencesHelper preferences = PreferencesHelper.getInstance();

        // This switch and its container are looked up with findViewById rather than bound fields;
        // its starting state comes from preferences.convertRcsToMMS.
        FormViewBinder.bindSwitchCompatSimple((SwitchCompat)view.findViewById(R.id.convert_rcs_to_mms),
                view.findViewById(R.id.convert_rcs_to_mms_container),
                preferences.convertRcsToMMS, listener, new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        preferences.convertRcsToMMS = value;
                        // Stores the value first, then returns true for every input.
                        return true;
                    }
                });

        FormViewBinder.bindSwitchCompatSimple((SwitchCompat)view.findViewById(R.id.remove_duplicates),
                view.findViewById(R.id.remove_duplicates_container),
                preferences.removeDuplicates, listener, new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        preferences.removeDuplicates = value;
                        return true;
                    }
                });

        FormViewBinder.bindSwitchCompatSimple(mThemeDialog, mThemeDialogContainer, preferences.showThemeDialog, listener, new FormViewBinder.ChangeValidator() {
            @Override
            public boolean accept(boolean value) {
                preferences.showThemeDialog = value;
                return true;
            }
        });

        // The spinner starts at preferences.storageMethod, and whatever int the binder reports is
        // written back unchanged.
        FormViewBinder.bindSpinner(mStorageMethod, mStorageMethodContainer, preferences.storageMethod, listener, new FormViewBinder.IntValueSink() {
            @Override
            public boolean setValue(int value) {
                preferences.storageMethod = value;
                return true;
            }
        });

        FormViewBinder.bindSpinner(mShareFormat, mShareFormatContainer, preferences.shareFormat, listener, new FormViewBinder.IntValueSink() {
            @Override
            public boolean setValue(int value) {
                preferences.shareFormat = value;
                return true;
            }
        });

        // Called on the whole inflated view only after every binding above is set up.
        FormViewBinder.hideSettingContainers(view);
        return view;
    }

    @OnClick(R.id.copy_android_id)
    public void onCopyAndroidIdClicked() {
        // Copies the text as currently displayed, so an empty view copies nothing.
        copyAndShowToast(mAndroidId.getText().toString());
    }

    @OnClick(R.id.copy_user_id)
    public void onCopyUserIdClicked() {
        copyAndShowToast(mUserId.getText().toString());
    }
    @OnClick(R.id.restart_btn)
    public void onRestartClicked() {
        // Restart is handed off to SmsShareUtils; this fragment does no cleanup of its own first.
        SmsShareUtils.restartToSplash(getContext());
    }
    @OnClick(R.id.reset_btn)
    public void onResetClicked() {
        // Does not clear anything directly; the data is cleared only from the dialog's positive
        // button.
        showResetConfirmation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to its former activity.
        listener = null;
    }

    private void copyAndShowToast(String str) {
        // Null or empty text skips both the clipboard write and the toast.
        if (!TextUtils.isEmpty(str)) {
            copyToClipboard(getContext(), str);
            Toast.makeText(getContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        }
    }

    private void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Copied Text" is only the clip's description label; the clip content is the given text.
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    private void showResetConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.confirm_reset_app);
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAppData();
            }
        });
        builder.create().show();
    }

    private void clearAppData() {
        try {
            ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // clearApplicationUserData wipes all of the app's data and the system then kills the
            // app process. Any exception is caught and only its stack trace is printed, with no
            // message to the user.
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
