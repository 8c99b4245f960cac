/*
 * Keeps at most one blocking dialog in a static field: show replaces it, and hide dismisses it and
 * clears the field.
 */
package progress;

import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.dialogs.abstruct.ProgressDialog2;

/**
 * One indeterminate progress dialog that the user cannot dismiss, shown while a step must finish
 * before the screen may be used again. show() closes one still open from an earlier call.
 */
public class BlockingProgressDialog {
    private static ProgressDialog2 shownDialog;

    public static void show(FragmentManager fragmentManager) {
        // Dismisses any earlier dialog first so that no older one stays on screen untracked.
        hide();
        shownDialog = new ProgressDialog2(App.getAppContext());
        shownDialog.setCancelable(false);
        shownDialog.setIndeterminate(true);
        shownDialog.show(fragmentManager, "blocking_progress");
    }

    public static void hide() {
        if (shownDialog != null) {
            // Allowing state loss lets hide run even after the host's state was saved, where a
            // plain dismiss would throw.
            shownDialog.dismissAllowingStateLoss();
            // Cleared so a second hide does nothing.
            shownDialog = null;
        }
    }
}
