/*
 * Carries a saved theme and the path of its file. The single path argument fills both fileName and
 * themeId, so the two fields are always equal, and both are null when the event comes from an
 * import.
 */
package events;

import com.weltenix.smsshare2.theming.Theme2;

/**
 * Posted when a theme file was written (ThemeManager.saveThemeFile) or imported
 * (ImportThemeActivity, with no theme and no path). The file path is the key the theme lists use,
 * so it is carried both as fileName and as themeId.
 */
public class ThemeSavedEvent {
    public final Theme2 theme;
    public final String fileName;
    public final String themeId;

    public ThemeSavedEvent(Theme2 theme, String path) {
        this.theme = theme;
        this.fileName = path;
        this.themeId = path;
    }
}
