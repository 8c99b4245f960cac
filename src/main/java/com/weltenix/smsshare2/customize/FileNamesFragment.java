/*
 * Lets the user edit file and folder name patterns for five parameter categories. Each EditText is
 * loaded from and written back to PreferencesHelper.filenames. Each field gets an autocomplete
 * popup of placeholder tokens that is shown on focus or click, and each typed change is saved at
 * once and reported to the optional listener. A reset button restores the default names by writing
 * them back into the fields, with the autocompletes disabled while it does so.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;

import app.ids.IdRes;
import app.ids.LayoutRes;
import ids.StringRes;
import app.ui.autocomplete.AlwaysShowPolicy;
import app.ui.autocomplete.Placeholder;
import app.ui.autocomplete.PlaceholderPresenter;
import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields are bound by ButterKnife in onCreateView, before setupAutocomplete runs for each
 * one.
 */
public class FileNamesFragment extends HideViewsFragment {

  /**
   * May stay null if the host does not implement FileNamesListener, which is why every use is
   * null-checked.
   */
  private FileNamesListener listener;

  @BindView(R.id.single_conv_name) EditText mConvName;
  @BindView(R.id.group_name) EditText mGroupName;
  @BindView(R.id.custom_group_name) EditText mCustomGroupName;
  @BindView(R.id.multi_folder_name) EditText mMultiFolderName;
  @BindView(R.id.cloud_folder_name) EditText mCloudFolderName;

  /**
   * Collects the autocompletes built in setupAutocomplete so they can all be turned off and on
   * together during a reset.
   */
  private List<Autocomplete<Placeholder>> autocompletes = new ArrayList<>();

  /**
   * Wires one name field to one category. It loads the stored pattern, attaches the placeholder
   * popup, saves each edit back under the same category, and makes the image view inside parent
   * with imageViewID focus the field.
   */
  private void setupAutocomplete(final EditText editText, View parent, int imageViewID, final ParametersCategory category) {
    final PreferencesHelper preferences = PreferencesHelper.getInstance();

    // The text is set before the text watcher is added, so this initial load is not saved back or
    // reported.
    editText.setText(preferences.filenames.get(category));
    PlaceholderPresenter presenter = new PlaceholderPresenter(getContext(), category);
    AutocompleteCallback<Placeholder> callback = new AutocompleteCallback<Placeholder>() {
      @Override
      public boolean onPopupItemClicked(Editable editable, Placeholder item) {
        // Choosing a placeholder appends its token to the end of the field, whatever the cursor
        // position.
        editText.append(item.token);
        return false;
      }

      @Override
      public void onPopupVisibilityChanged(boolean shown) {
      }
    };

    ColorDrawable backgroundDrawable = new ColorDrawable(Color.WHITE);
    // AlwaysShowPolicy together with the showPopup calls below makes the token list appear without
    // typing a trigger character.
    final Autocomplete<Placeholder> autocomplete = Autocomplete.<Placeholder>on(editText)
            .with(new AlwaysShowPolicy())
            .with(callback)
            .with(backgroundDrawable)
            .with(presenter)
            .build();

    autocompletes.add(autocomplete);

    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // An empty query is passed, so the presenter gets no filter text from the field.
          autocomplete.showPopup("");
        }
      }
    });

    editText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        autocomplete.showPopup("");
      }
    });

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit, one character at a time, overwrites the stored pattern for this category.
        // There is no separate save step.
        PreferencesHelper.getInstance().filenames.put(category, s.toString());

        if (listener != null) {
          // onDefaultsRestored is called on each change, not only on reset.
          listener.onDefaultsRestored();
        }
      }
    });

    parent.findViewById(imageViewID).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        focusAndShowKeyboard(editText);
      }
    });
  }

  /**
   * Applies the same enabled state to every autocomplete built so far. With none built it does
   * nothing.
   */
  private void setAutocompleteEnabled(boolean enabled) {
    for (Autocomplete<Placeholder> autocomplete : autocompletes) {
      autocomplete.setEnabled(enabled);
    }
  }

  private void focusAndShowKeyboard(EditText editText) {
    editText.requestFocus();
    // Puts the cursor at the end so new typing or an appended token goes after the existing text.
    editText.setSelection(editText.getText().length());

    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

  @Override
  public int getTitleResId() {
    return StringRes.fileNamesTitle;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Unlike the export screen, a host without the listener is allowed. The fragment then just
    // skips notifications.
    if (context instanceof FileNamesListener) {
      listener = (FileNamesListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragmentFileNames, container, false);

    ButterKnife.bind(this, view);

    // Each call pairs a bound field with its edit-icon id and the category its text is stored
    // under.
    setupAutocomplete(mConvName, view, IdRes.editConvName, ParametersCategory.SINGLE);
    setupAutocomplete(mGroupName, view, IdRes.editGroupName, ParametersCategory.GROUP);
    setupAutocomplete(mCustomGroupName, view, IdRes.editCustomGroupName, ParametersCategory.GROUP_WITH_NAME);
    setupAutocomplete(mMultiFolderName, view, IdRes.editMultiFolderName, ParametersCategory.FOLDER_MULTI);
    setupAutocomplete(mCloudFolderName, view, IdRes.editCloudFolderName, ParametersCategory.CLOUD);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @OnClick(R.id.restore_default_names)
  public void onResetClicked() {
    // resetDefaultFileNames changes the stored names first. The setText calls below then copy
    // those defaults into the fields.
    PreferencesHelper preferences = PreferencesHelper.getInstance();

    preferences.resetDefaultFileNames();

    // disable the autocompletes so that resetting the texts doesn't trigger them
    setAutocompleteEnabled(false);

    // Each setText still triggers that field's text watcher, which writes the same default back
    // and calls the listener.
    mConvName.setText(preferences.filenames.get(ParametersCategory.SINGLE));
    mGroupName.setText(preferences.filenames.get(ParametersCategory.GROUP));
    mCustomGroupName.setText(preferences.filenames.get(ParametersCategory.GROUP_WITH_NAME));
    mMultiFolderName.setText(preferences.filenames.get(ParametersCategory.FOLDER_MULTI));
    mCloudFolderName.setText(preferences.filenames.get(ParametersCategory.CLOUD));

    // Re-enabled only after all five fields are filled.
    setAutocompleteEnabled(true);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Adds no methods of its own. It marks the host that receives the callbacks inherited from
   * FragmentListener.
   */
  public interface FileNamesListener extends FragmentListener {
  }
}
