package com.weltenix.smsshare2.theming;

/**
 * Callbacks from ThemeChooserDialog. onSave also receives the saved theme's id.
 * The design page knows onClose2 (themes were imported) as onThemesChanged, and has onCancel
 * where the share screens have onApply; those names lead to the same calls.
 */
public interface ThemeListener {

  void onSave(ThemeChooserDialog fragment, String themeId);

  default void onApply(ThemeChooserDialog fragment) {
    onCancel(fragment);
  }

  default void onClose2() {
    onThemesChanged();
  }

  default void onCancel(ThemeChooserDialog fragment) {
  }

  default void onThemesChanged() {
  }
}
