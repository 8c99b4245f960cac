package com.weltenix.smsshare2.dialogs.abstruct;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.weltenix.smsshare2.App;

import app.ids.IdRes;
import app.ids.LayoutRes;
import res.StringRes;

/**
 * Shows a spinner when indeterminate and a number bar otherwise. Setters may run before the views
 * exist: each update skips missing views, and createContentView() applies the stored state.
 */
public class ProgressDialog2 extends RoundCornersDialog {
    private final Context context;
    private String message;
    private boolean indeterminate = true;
    private int maxProgress = 100;
    private int progress = 0;
    private ProgressBar spinner;
    private NumberProgressBar progressBar;
    private TextView messageView;
    private Runnable closeAction;
    /**
     * The dialog showProgress opened and hideProgress has not closed yet.
     */
    private static ProgressDialog2 shownProgress;

    /**
     * The context passed here is used for strings, so setMessageRes() works before the fragment is
     * attached.
     */
    public ProgressDialog2(Context context) {
        super();
        this.context = context;
    }
    /**
     * Used when the fragment manager recreates the dialog; strings come from the application
     * context.
     */
    public ProgressDialog2() {
        this(App.getAppContext());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has lost its owner and close action, so nothing would close it.
        if (savedInstanceState != null) dismissAllowingStateLoss();
    }
    // The close button is only shown when there is an action to run on close.
    private void updateCloseButton() {
        if(mCancel != null) {
            mCancel.setVisibility(closeAction == null ? View.GONE : View.VISIBLE);
        }
    }
    private void updateSpinnerVisibility() {
        if(progressBar != null)
            progressBar.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
        if(spinner != null)
            spinner.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
    }
    private void updateMessage() {
        if(messageView != null) {
            // A null or empty message hides the message view.
            if(TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
    }
    @Override
    protected String getCancelText() {
        return context.getString(StringRes.progress_cancel_button);
    }
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.progress_dialog, null);
        messageView = view.findViewById(IdRes.title);
        spinner = view.findViewById(IdRes.progress_spinner);
        progressBar = view.findViewById(IdRes.number_progress);
        updateMessage();
        updateSpinnerVisibility();
        updateProgress();
        // This runs at the end of the base onCreateView(), so close-button visibility depends on
        // closeAction, overriding the getCancelText() result.
        updateCloseButton();
        return view;
    }
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        updateProgress();
    }
    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
        updateCloseButton();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgress();
    }
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        updateSpinnerVisibility();
    }
    public void setMessageRes(int messageRes) {
        this.message = context.getString(messageRes);
        updateMessage();
    }
    public void setMessageText(String messageText) {
        this.message = messageText;
        updateMessage();
    }

    /**
     * With no progress bar yet, the values stay stored until the content view is created.
     */
    public void updateProgress() {
        if(progressBar != null){
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
        }
    }
    /**
     * Shows one indeterminate progress dialog at a time, with the application context for its
     * strings; a dialog still open from an earlier call is closed first.
     */
    public static void showProgress(FragmentManager fragmentManager) {
        hideProgress();
        shownProgress = new ProgressDialog2(App.getAppContext());
        shownProgress.show(fragmentManager, "progress_dialog2");
    }

    /**
     * Closes the dialog showProgress opened, if any.
     */
    public static void hideProgress() {
        if (shownProgress != null) {
            shownProgress.dismissAllowingStateLoss();
            shownProgress = null;
        }
    }

    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
        if(closeAction != null)
            closeAction.run();
    }
}
