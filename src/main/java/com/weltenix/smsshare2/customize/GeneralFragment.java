/*
 * Builds the general settings screen from two spinners (shareFormat, keepFiles) and two switches
 * (theme dialog, export dialog). Each one is bound through FormViewBinder to a field of the shared
 * PreferencesHelper instance, with a callback that writes the new value and accepts it. The
 * spinner fields store the chosen position as an int. The host FragmentListener is set in
 * onAttach, passed to every binding, and cleared in onDetach.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.FormViewBinder;

import app.ids.LayoutRes;
import res.StringRes;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

public class GeneralFragment extends HideViewsFragment {

    private FragmentListener listener;
    @BindView(R.id.shareFormatSpinner)  Spinner     mShareFormat;
    @BindView(R.id.shareFormatContainer)  ViewGroup     mShareFormatContainer;
    @BindView(R.id.themeDialogSwitch)  Switch        mThemeDialog;
    @BindView(R.id.themeDialogContainer)  ViewGroup   mThemeDialogContainer;
    @BindView(R.id.exportDialogSwitch)  Switch       mExportDialog;
    @BindView(R.id.exportDialogContainer)  ViewGroup  mExportDialogContainer;
    @BindView(R.id.keepFilesSpinner)  Spinner     mKeepFiles;
    @BindView(R.id.keepFilesContainer)  ViewGroup mKeepFilesContainer;


    @Override
    public int getTitleResId() {
        return StringRes.generalTitle;
    }

    /**
     * Throws when the host does not implement FragmentListener, so the bindings below never
     * receive a listener of another type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.generalLayout, container, false);
        ButterKnife.bind(this, view);

        // Final so the anonymous callbacks below can capture it.
        final PreferencesHelper preferences = PreferencesHelper.getInstance();

        // The stored shareFormat is the preselected spinner position, and any chosen position is
        // accepted as is.
        FormViewBinder.bindSpinner(mShareFormat, mShareFormatContainer,
                preferences.shareFormat, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int val) {
                        preferences.shareFormat = val;
                        return true;
                    }
                });
        FormViewBinder.bindSwitchSimple(mThemeDialog, mThemeDialogContainer,
                preferences.showThemeDialog, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.showThemeDialog = isChecked;
                        return true;
                    }
                });
        FormViewBinder.bindSwitchSimple(mExportDialog, mExportDialogContainer,
                preferences.showExportDialog, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.showExportDialog = isChecked;
                        return true;
                    }
                });
        FormViewBinder.bindSpinner(mKeepFiles, mKeepFilesContainer,
                preferences.keepFiles, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int val) {
                        preferences.keepFiles = val;
                        return true;
                    }
                });

        return view;
    }

    /**
     * Only the export dialog row forwards row clicks to its switch; the other rows have no click
     * handler in this class.
     */
    @OnClick(R.id.exportDialogContainer)
    public void onExportDialogClicked() {
        mExportDialog.performClick();
    }

    /**
     * Dropping the listener stops the fragment from holding the host activity after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
