/*
 * Shows a yes/cancel confirmation as an AlertDialog and runs the matching callback when a button
 * is pressed. When the context is a BaseActivity that is no longer alive, nothing is shown and
 * neither callback runs. The two convenience methods pass -1 for the title, which selects the
 * default confirmation title.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.core.BaseActivity;
import app.ids.DrawableRes;
import app.ids.StringRes;

public class ConfirmDialog {

    private static AlertDialog currentDialog;

    public static void showConfirm(final Context context, final int text, int title,
                                   final Runnable onPositive, final Runnable onNegative) {

        // Contexts that are not a BaseActivity skip the liveness check and always get the dialog.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (!activity.isAlive()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(DrawableRes.dialogIcon);
        // -1 is the sentinel for "no custom title".
        builder.setTitle(title == -1 ? StringRes.confirmTitle : title);
        builder.setMessage(text);
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(StringRes.confirmPositiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // onPositive is run without a null check, so callers must always supply it, unlike
                // onNegative.
                onPositive.run();
            }
        });
        builder.setNegativeButton(StringRes.cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() also dismisses, so both the cancel and dismiss listeners below fire.
                dialog.cancel();
                if (onNegative != null) {
                    onNegative.run();
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentDialog = null;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                currentDialog = null;
            }
        });
        builder.create().show();
    }

    public static void showSimpleConfirm(Context context, final int text,
                                         final Runnable onPositive) {
        // A null onNegative makes the cancel button only close the dialog.
        showConfirm(context, text, -1, onPositive, null);
    }

    public static void showConfirmWithCancel(Context context, int text,
                                             Runnable onPositive, Runnable onNegative) {
        showConfirm(context, text, -1, onPositive, onNegative);
    }

}
