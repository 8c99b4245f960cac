/*
 * Shows the export settings screen: a list of export format categories, a save-folder chooser and
 * an optional restore-files switch. onAttach requires the host activity to implement
 * ExportListener. Each category row click forwards a Category to the host through openCategory.
 * The save folder is chosen with the system document-tree picker, and the result is persisted into
 * the PreferencesHelper singleton. The result is then shown again in mSaveDirText. onCreateView
 * hides rows for categories the feature set does not allow before the view is returned.
 */
package com.weltenix.smsshare2.customize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.FeaturesLoader;
import app.document.DocumentFiles;
import app.ids.IdRes;
import app.ids.LayoutRes;
import ids.StringRes;
import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;
import storage.StoragePaths;

import java.util.Arrays;
import java.util.List;

/**
 * Is a HideViewsFragment whose views are bound by ButterKnife in onCreateView. The listener is
 * valid only between onAttach and onDetach.
 */
public class ExportFragment extends HideViewsFragment {

  /**
   * Set in onAttach and cleared in onDetach. Click handlers assume it is non-null, which holds
   * while the fragment is attached.
   */
  private ExportListener listener;

  /**
   * Displays the current save location as resolved by StoragePaths. It is refreshed both on view
   * creation and after the folder picker returns.
   */
  @BindView(R.id.save_dir_text) TextView mSaveDirText;

  @Override
  public int getTitleResId() {
    return StringRes.exportTitle;
  }

  /**
   * Handles only the folder-picker result. The request code 1324 must match the one passed to
   * startActivityForResult in onSaveFolderClicked, and cancelled picks are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1324 && resultCode == Activity.RESULT_OK) {
      // The result data contains the URI of the directory the user selected.
      Uri selectedDir = data.getData();
      try {
        // Taking a persistable permission keeps read and write access to the chosen tree after a
        // restart. A failure is only logged, and the location is still saved below.
        getActivity().getContentResolver().takePersistableUriPermission(selectedDir,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (Exception e) {
        AppLog.logException(e);
      }

      // The saved location is a path derived from the tree URI, not the URI itself.
      // DocumentFiles.fromPath turns it back into a document when the picker is next opened.
      PreferencesHelper.getInstance().saveLocation = DocumentFiles.getPathFromTreeUri(getContext(), selectedDir);
      AppLog.logInfoForced("save location changed to " + PreferencesHelper.getInstance().saveLocation, false);

      // If saveLocation cannot be resolved, StoragePaths.resolvePath is given the default location
      // string as its fallback text.
      mSaveDirText.setText(StoragePaths.resolvePath(getContext(), PreferencesHelper.getInstance()
              .saveLocation, getString(StringRes.defaultSaveLocation)));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement ExportListener makes attaching fail at once, rather than
    // failing later at the first category click.
    if (context instanceof ExportListener) {
      listener = (ExportListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  /**
   * Clicking a category row only asks the host to open that category's settings. The fragment
   * itself stores nothing here.
   */
  @OnClick(R.id.csvContainer)
  public void onCSVClicked() {
    listener.openCategory(Category.SPREADSHEET);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragmentExport, container, false);

    ButterKnife.bind(this, view);

    // hide some items if their categories are not supported
    Category[] categories = FeaturesLoader.getFeatures().getAllowedFormatCategories();
    if (categories != null) {
      List<Category> supportedCategories = Arrays.asList(categories);

      view.findViewById(IdRes.pdfContainer).setVisibility(
              supportedCategories.contains(Category.PDF) ? View.VISIBLE : View.GONE);

      view.findViewById(IdRes.htmlContainer).setVisibility(
              supportedCategories.contains(Category.HTML) ? View.VISIBLE : View.GONE);

      view.findViewById(IdRes.zipContainer).setVisibility(
              supportedCategories.contains(Category.ZIP) ? View.VISIBLE : View.GONE);

      view.findViewById(IdRes.photosContainer).setVisibility(
              supportedCategories.contains(Category.PHOTOS) ? View.VISIBLE : View.GONE);

      view.findViewById(IdRes.csvContainer).setVisibility(
              supportedCategories.contains(Category.SPREADSHEET) ? View.VISIBLE : View.GONE);

      view.findViewById(IdRes.wordContainer).setVisibility(
              supportedCategories.contains(Category.WORD) ? View.VISIBLE : View.GONE);
    }


    final PreferencesHelper preferences = PreferencesHelper.getInstance();

    // When restore is disabled, both the toggle row and its title are hidden, so no switch is
    // bound and the preference is left unchanged.
    if (FeaturesLoader.getFeatures().isRestoreEnabled()) {
      TextView backupText = view.findViewById(IdRes.restoreFilesText);
      backupText.setText(getString(StringRes.restoreFilesDescription, "smsbackup"));

      SwitchCompat backupSwitch = view.findViewById(IdRes.restoreFilesSwitch);
      View backupDesc = view.findViewById(IdRes.restoreFilesToggle);

      // The validator copies the new checked state into the preference and always returns true, so
      // every toggle is accepted.
      FormViewBinder.bindSwitchCompatSimple(backupSwitch, backupDesc, preferences
          .shouldCreateRestoreFiles, listener, new FormViewBinder.ChangeValidator() {
        @Override
        public boolean accept(boolean checked) {
          preferences.shouldCreateRestoreFiles = checked;
          return true;
        }
      });
    } else {
      view.findViewById(IdRes.restoreFilesToggle).setVisibility(View.GONE);
      view.findViewById(IdRes.restoreFilesTitle).setVisibility(View.GONE);
    }

    mSaveDirText.setText(StoragePaths.resolvePath(getContext(), PreferencesHelper.getInstance()
            .saveLocation, getString(StringRes.defaultSaveLocation)));

    // Called last so that it sees the visibility already set above on the category and restore
    // rows.
    hideViewsIn(view);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the listener means any click after detach would hit a null listener.
    listener = null;
  }

  @OnClick(R.id.filesNameContainer)
  public void onFileNamesClicked() {
    listener.openCategory(Category.FILE_NAMES);
  }

  @OnClick(R.id.htmlContainer)
  public void onHTMLClicked() {
    listener.openCategory(Category.HTML);
  }

  @OnClick(R.id.pdfContainer)
  public void onPDFClicked() {
    listener.openCategory(Category.PDF);
  }

  @OnClick(R.id.photosContainer)
  public void onPhotosClicked() {
    listener.openCategory(Category.PHOTOS);
  }

  /**
   * Opens the system folder picker with read, write, persistable and prefix grants requested.
   * These grants are what takePersistableUriPermission relies on in onActivityResult.
   */
  @OnClick(R.id.save_dir_container)
  public void onSaveFolderClicked() {
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

    DocumentFile dir = DocumentFiles.fromPath(getContext(),
            PreferencesHelper.getInstance().saveLocation);

    // Only an existing folder is passed as the picker's starting point. A stale or missing
    // location opens the picker at its default place.
    if (dir != null && dir.exists()) {
      intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, dir.getUri());
    }

    startActivityForResult(intent, 1324);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @OnClick(R.id.textContainer)
  public void onTextClicked() {
    listener.openCategory(Category.TEXT_FILE);
  }

  @OnClick(R.id.wordContainer)
  public void onWordClicked() {
    listener.openCategory(Category.WORD);
  }

  @OnClick(R.id.zipContainer)
  public void onZipClicked() {
    listener.openCategory(Category.ZIP);
  }

  /**
   * Re-declares openCategory from FragmentListener so the export screen's contract with its host
   * is explicit.
   */
  public interface ExportListener extends FragmentListener {
    @Override
    void openCategory(Category category);
  }
}
