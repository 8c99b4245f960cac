/*
 * Lets the user edit the folder path of an AutomationDestination passed in as a fragment argument,
 * then hands the edited destination to an OnSaveLocationListener taken from the host context. The
 * path field gets a placeholder autocomplete popup and starts from the stored CLOUD filename
 * setting. It can be prefilled from a cloud folder picker when the destination's pathMode allows
 * that. createContentView must run before onOKClicked or onFolderSelected, since it loads
 * destination and builds autocomplete.
 */
package com.weltenix.smsshare2.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.ui.storagedialog.CloudStorageLocationDialog;
import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;

import app.cloudsync.CloudStorageSetup;
import app.cloudsync.RemotePath;
import app.ids.IdRes;
import app.ids.LayoutRes;
import ids.StringRes;
import app.ui.autocomplete.AlwaysShowPolicy;
import app.ui.autocomplete.Placeholder;
import app.ui.autocomplete.PlaceholderPresenter;

import javax.annotation.Nullable;

public class NewSavedLocationDialog extends RoundCornersDialog implements CloudStorageLocationDialog.OnFolderSelectedListener {

    /**
     * Also assigned directly in createContentView by findViewById.
     */
    @Nullable
    @BindView(3777)
    public EditText mDirectory;
    @Nullable
    @BindView(6269)
    public TextView mSummery;
    /**
     * Set in onAttach only when the attaching context implements the interface; nothing else here
     * assigns it.
     */
    private OnSaveLocationListener listener;
    private AutomationDestination destination;
    private Autocomplete<Placeholder> autocomplete;
    private View cloudLocationView;

    /**
     * Bundle key under which showDialog stores the destination and createContentView reads it
     * back.
     */
    private static final String ARG_SAVE_LOCATION = "arg_save_location";

    private void setupAutocomplete(final EditText folderPath, ParametersCategory category) {
        // стартовое значение для папки сохранения файлов
        folderPath.setText(PreferencesHelper.getInstance().filenames.get(category));
        final PlaceholderPresenter presenter = new PlaceholderPresenter(getContext(), category);
        final AutocompleteCallback<Placeholder> callback = new AutocompleteCallback<Placeholder>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Placeholder item) {
                // append adds the placeholder token at the end of the text, not at the cursor
                // position.
                folderPath.append(item.token);
                return false;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };
        final ColorDrawable background = new ColorDrawable(Color.WHITE);
        autocomplete = Autocomplete.<Placeholder>on(folderPath)
                .with(new AlwaysShowPolicy())
                .with(callback)
                .with(background)
                .with(presenter)
                .build();
        folderPath.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // showPopup is called with an empty query both on focus and on each tap, so the
                // popup also reopens when the field already has focus and focus does not change.
                if (hasFocus) autocomplete.showPopup("");
            }
        });
        folderPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocomplete.showPopup("");
            }
        });
    }

    public interface OnSaveLocationListener{
        void onSaveLocation(NewSavedLocationDialog dialog, AutomationDestination destination);
    }

    public static void showDialog(FragmentManager manager, AutomationDestination destination){
        Bundle b = new Bundle();
        // The destination travels as a Parcelable argument, so createContentView reads it from
        // getArguments rather than from a field.
        b.putParcelable(ARG_SAVE_LOCATION, destination);
        NewSavedLocationDialog d = new NewSavedLocationDialog();
        d.setArguments(b);
        d.show(manager, null);
    }

    @Override
    protected String getOkText() {
        return getString(StringRes.OK);
    }

    @Override
    protected String getCancelText() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View main = inflater.inflate(LayoutRes.dialog_new_saved_location, null);
        mDirectory = (EditText) main.findViewById(IdRes.directory);
        mSummery = (TextView) main.findViewById(IdRes.summery);
        cloudLocationView = main.findViewById(IdRes.cloud_location);
        destination = getArguments().getParcelable(ARG_SAVE_LOCATION);
        // pathMode is used as an index into both CloudStorageSetup arrays, so it must lie within
        // their bounds.
        int descriptionId = CloudStorageSetup.summaryIds[destination.pathMode];
        mSummery.setText(getString(StringRes.A_file_wo_s_will_be_uploaded_to_directory_w_m_map, getString(descriptionId)));
        setupAutocomplete(mDirectory, ParametersCategory.CLOUD);
        // Back presses and outside taps no longer close the dialog.
        setCancelable(false);
        // The cloud folder row only works for modes flagged in persistFlags and is hidden
        // otherwise. A tap opens the picker as a child dialog, and onFolderSelected is this
        // class's side of that picker's listener interface.
        if (CloudStorageSetup.persistFlags[destination.pathMode])
            cloudLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudStorageLocationDialog.showDialog(getChildFragmentManager(), destination.pathMode);
                }
            });
        else cloudLocationView.setVisibility(View.GONE);
        return main;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof OnSaveLocationListener)
            listener = (OnSaveLocationListener) context;
    }

    @Override
    public void onOKClicked() {
        // The path is written into the same destination object read from the arguments, and that
        // instance is what the listener receives.
        destination.folderPath = mDirectory.getText().toString();
        listener.onSaveLocation(this, destination);
        // Dismissed with state loss allowed, before the base class handler runs.
        dismissAllowingStateLoss();
        super.onOKClicked();
    }

    @Override
    public void onFolderSelected(int cloudType, RemotePath path, String rootCloudId, String rootCloudName) {
        // suppress the popup while the default path under the chosen folder is filled in
        autocomplete.setEnabled(false);
        // Example: a path rendering as "/Docs" gives "/Docs/{Automation Name}/{Date}", and the
        // leading slash is then cut to "Docs/{Automation Name}/{Date}". A null path yields
        // "{Automation Name}/{Date}".
        String text = path == null ? "" : path.toPath();
        text = text + "/{Automation Name}/{Date}";
        if (text.startsWith("/")) text=text.substring(1);
        mDirectory.setText(text);
        // Re-enabling restores the popup for the user's later edits.
        autocomplete.setEnabled(true);
    }
}
