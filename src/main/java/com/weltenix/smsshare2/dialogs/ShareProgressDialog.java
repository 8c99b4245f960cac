/*
 * Shows a non-cancelable progress dialog with either a numbered determinate bar or an
 * indeterminate spinner, one or two status lines, and optional cancel and run-in-background
 * buttons. Display state lives in plain fields and is applied to the bound views in onCreateView,
 * so values set before the view exists take effect when it is built. Button taps go to a
 * ProgressListener if one is set.
 */
package com.weltenix.smsshare2.dialogs;

import app.ids.R;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class ShareProgressDialog extends DialogFragment {
    /**
     * Callbacks for the two buttons; neither one dismisses the dialog by itself.
     */
    public interface ProgressListener {
        void onCancel();
        void onBackground();
    }

    @BindView(R.id.progressBar)
    NumberProgressBar mProgressBar;
    @BindView(R.id.indProgressBar)
    ProgressBar mIndProgressBar;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.status2)
    TextView mStatus2;
    @BindView(R.id.cancelButton)
    Button mCancel;
    @BindView(R.id.runInBackButton)
    Button mRunInBack;

    /**
     * Defaults: max 100, progress 0, indeterminate spinner shown, cancel hidden and
     * run-in-background shown.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private boolean cancelVisible = false;
    private boolean indeterminate = true;
    /**
     * -1 means no resource, and the matching text field is shown instead.
     */
    private int statusResId = -1;
    private int statusResId2 = -1;
    private String statusText;
    private String statusText2;
    private boolean runInBackVisible = true;
    private ProgressListener listener;

    public ShareProgressDialog() {
    }

    /**
     * Puts the status lines on screen, with a resource id taking precedence over plain text for
     * each line.
     */
    private void updateStatus() {
        // Returns early when the views are not bound yet; onCreateView calls this again once they
        // are.
        if (mStatus == null) return;

        if (statusResId == -1)
            mStatus.setText(statusText);
        else
            mStatus.setText(statusResId);

        // The second line is hidden when it has neither a resource nor text, with null or empty
        // text counting as none.
        if (statusResId2 == -1) {
            if (TextUtils.isEmpty(statusText2))
                mStatus2.setVisibility(View.GONE);
            else {
                mStatus2.setText(statusText2);
                mStatus2.setVisibility(View.VISIBLE);
            }
        } else {
            mStatus2.setText(statusResId2);
            mStatus2.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.runInBackButton)
    public void onBackgroundClicked() {
        // With no listener set, both buttons do nothing.
        if (listener != null) {
            listener.onBackground();
        }
    }

    @OnClick(R.id.cancelButton)
    public void onCancelClicked() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow()!=null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back presses and outside taps cannot close it; the dialog ends only when its owner
        // dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share_progress, container, false);
        // Binding has to come before the view setup below, which uses the bound fields.
        ButterKnife.bind(this, v);
        mProgressBar.setMax(maxProgress);
        mProgressBar.setProgress(progress);
        updateStatus();
        // Exactly one of the two bars is visible, chosen by the indeterminate field.
        mProgressBar.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
        mIndProgressBar.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
        mCancel.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        mRunInBack.setVisibility(runInBackVisible ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
