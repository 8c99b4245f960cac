package com.weltenix.smsshare2.theming;

/**
 * Callbacks from ThemeChooserDialog. onSave also receives the saved theme's id.
 */
public interface ThemeListener {

  void onSave(ThemeChooserDialog fragment, String themeId);

  void onApply(ThemeChooserDialog fragment);

  void onClose2();
}
