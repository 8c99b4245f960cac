/*
 * Receives ThemeAdapter's row clicks and popup menu choices; the upload item calls onExport.
 */
package com.weltenix.smsshare2.theming;

public interface ThemeMenuListener {

  void onPreview(String themeId, Theme2 theme);

  void onExport(String themeId, String title);

  void onDelete(String themeId, String title);

  void onShare(String themeId, String title);

  void onItemClick(String themeId);
}
