/*
 * A restore-progress dialog that cannot be cancelled and has no title, showing a status line, an
 * overall bar across several files and a per-file bar that can switch to a spinner. Each setter
 * stores its value in a field and then redraws through updateProgress or updateStatus. Those
 * methods return early until onCreateView has found the views, and onCreateView replays the stored
 * fields, so values set before the dialog is shown are kept and applied then.
 */
package com.weltenix.smsshare2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class RestoreProgressDialog extends DialogFragment {

    /**
     * bindViews fills these fields in onCreateView; until then they are null, which the update
     * methods check before touching them.
     */
    @BindView(R.id.progress_container)
    View mProgressContainer;
    @BindView(R.id.total_progress)
    NumberProgressBar mTotalProgressBar;
    @BindView(R.id.progress)
    NumberProgressBar mFileProgressBar;
    @BindView(R.id.ind_progress)
    ProgressBar mIndProgressBar;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.total_progress_container)
    View mTotalProgressContainer;
    @BindView(R.id.file_ind_progress)
    ProgressBar mFileIndProgressBar;
    @BindView(R.id.file_number)
    TextView mFileProgressLabel;

    /**
     * The defaults show only the indeterminate spinner for a single file, with both bars out of
     * 100.
     */
    private int totalMax = 100;
    private String statusMessage;
    private int totalProgress = 0;
    private int fileMax = 100;
    private int fileProgress = 0;
    private int totalFiles = 1;
    private int currentFile = 1;
    private boolean indeterminate = true;
    /**
     * The value -1 makes updateStatus show statusMessage; any other value is passed to setText as
     * a string resource.
     */
    private int statusResId = -1;

    private void bindViews(View view) {
        mTotalProgressContainer = view.findViewById(R.id.total_progress_container);
        mFileProgressBar = (NumberProgressBar) view.findViewById(R.id.progress);
        mTotalProgressBar = (NumberProgressBar) view.findViewById(R.id.total_progress);
        mIndProgressBar = (ProgressBar) view.findViewById(R.id.ind_progress);
        mFileIndProgressBar = (ProgressBar) view.findViewById(R.id.file_ind_progress);
        mStatus = (TextView) view.findViewById(R.id.status);
        mProgressContainer = view.findViewById(R.id.progress_container);
        mFileProgressLabel = (TextView) view.findViewById(R.id.file_number);
    }

    private void updateStatus() {
        // Before the view exists the message stays in its field and is shown once onCreateView
        // calls updateStatus.
        if (mStatus == null)
            return;
        if (statusResId == -1) {
            mStatus.setText(statusMessage);
        } else {
            mStatus.setText(statusResId);
        }
    }

    public void showIn(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // show commits a transaction, which throws after the manager has saved state; in that case
        // the dialog is simply not shown.
        if (!fm.isStateSaved()) {
            show(fm, "fragment_restore_progress");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, so it is called here rather than
        // in onCreateDialog.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The window feature has to be requested before any content is set; the transparent
            // background leaves only the layout's own background visible.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside taps cannot dismiss it, so the code that shows it must dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_restore_progress, container, false);
        bindViews(v);
        // Applies any values that the setters stored before the view existed.
        updateStatus();
        updateProgress();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateProgress() {
        // bindViews sets all the views together, so this single null check covers them all.
        if (mTotalProgressContainer == null) {
            return;
        }
        // For example, totalFiles 3 and currentFile 2 show the overall bar with the label "(2/3)";
        // with totalFiles 1 the overall bar is hidden.
        mTotalProgressContainer.setVisibility(totalFiles > 1 ? View.VISIBLE : View.GONE);
        mProgressContainer.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
        mIndProgressBar.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
        mTotalProgressBar.setMax(totalMax);
        mTotalProgressBar.setProgress(totalProgress);
        mFileProgressLabel.setText("(" + currentFile + "/" + totalFiles + ")");
        // A fileProgress of -1 leaves the file bar's values unchanged and shows the file spinner
        // in its place.
        if (fileProgress != -1) {
            mFileProgressBar.setProgress(fileProgress);
            mFileProgressBar.setMax(fileMax);
        }
        mFileIndProgressBar.setVisibility(fileProgress == -1 ? View.VISIBLE : View.GONE);
        mFileProgressBar.setVisibility(fileProgress == -1 ? View.GONE : View.VISIBLE);
    }

    public void setFileMax(int fileMax) {
        this.fileMax = fileMax;
        updateProgress();
    }

    public void setStatus(String status) {
        this.setStatusMessage(status);
    }

    public void setCurrentFile(int currentFile) {
        this.currentFile = currentFile;
        updateProgress();
    }

    public void setFileProgress(int fileProgress) {
        this.fileProgress = fileProgress;
        updateProgress();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        updateProgress();
    }

    public void setTotalMax(int max) {
        this.totalMax = max;
        updateProgress();
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
        updateProgress();
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        // Resets the resource id so that updateStatus shows this text instead of a resource.
        statusResId = -1;
        updateStatus();
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
        updateProgress();
    }
}
