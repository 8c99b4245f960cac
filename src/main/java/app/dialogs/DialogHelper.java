/*
 * Gathers static entry points for help screens and alert dialogs. openFaq, openArticle and
 * openErrorDialog start activities, adding a transition animation when the context is an Activity.
 * The alert overloads fill in defaults (-1 meaning no title, no message resource or no article;
 * FAQ button shown; process kept alive) and each one ends in showAlertFull. showAlertFull builds a
 * CFAlertDialog with an optional FAQ button, an optional article button and a dismiss button that
 * always appears. Its dismiss listener runs the caller's callback and may then end the process.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.weltenix.smsshare2.dialogs.animateddialogs.AnimatedErrorDialogActivity;
import com.weltenix.smsshare2.support.FAQListActivity;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import app.core.BaseActivity;
import app.ids.AnimRes;
import app.ids.StringRes;

public class DialogHelper {

    public static void openFaq(Context context) {
        context.startActivity(new Intent(context, FAQListActivity.class));
        // overridePendingTransition exists only on Activity, so other contexts start the screen
        // with the default transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }

    public static void openErrorDialog(Context context) {
        Intent intent = new Intent(context, AnimatedErrorDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an
        // application or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openArticle(Context context, long articleId) {
        // The article is built from its id alone, with a null title.
        ViewArticleActivity.startActivity(context, new SimpleArticle(articleId, null));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }

    public static void showAlert(Context context) {
        // With every option -1, the alert has no title, the default message and no article button,
        // while the FAQ button is still shown.
        showAlertWithOptions(context, -1, -1, -1);
    }

    public static void showAlertRes(Context context, int message) {
        showAlertWithOptions(context, message, -1, -1);
    }

    public static void showAlertWithOptions(Context context, int messageRes, int title, long articleId) {
        DialogHelper.showAlertWithFlags(context, messageRes, title, articleId, false, true);
    }

    public static void showAlertWithFlags(final Context context, int messageRes,
                                          int title, long articleId, boolean killProcessOnDismiss, boolean showFaq) {
        final Runnable onDismiss = null;
        DialogHelper.showAlertWithAction(context, messageRes, title, articleId, killProcessOnDismiss,
                showFaq, onDismiss);
    }

    public static void showAlertWithAction(final Context context, int messageRes,
                                           int title, long articleId, boolean killProcessOnDismiss, boolean showFaq, final Runnable onDismiss) {
        // A messageRes of -1 becomes a null message, which showAlertFull replaces with the default
        // message.
        String message = messageRes != -1 ? context.getString(messageRes) : null;
        DialogHelper.showAlertFull(context, message, title, articleId, killProcessOnDismiss,
                showFaq, onDismiss);
    }

    public static void showAlertResWithFlag(Context context, int messageRes, boolean showFaq) {
        DialogHelper.showAlertWithAction(context, messageRes,
                StringRes.alertTitle, -1, false, showFaq, null);
    }

    public static void showAlertText(Context context, String message) {
        showAlertFull(context, message, StringRes.alertTitle, -1,
                false, true, null);
    }

    public static void showAlertFull(final Context context, String message,
                                     int title, final long articleId, final boolean killProcessOnDismiss,
                                     boolean showFaq, final Runnable onDismiss) {
        // When the activity is no longer alive, nothing is shown, so neither onDismiss nor the
        // process kill ever happens for this call.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (!activity.isAlive()) {
                return;
            }
        }

        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                .setCancelable(true);
        if (title != -1) {
            builder.setTitle(title);
        }
        // Covers both a null and an empty message, for example when messageRes was -1.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage(StringRes.defaultAlertMessage);
        }
        if (showFaq) {
            builder.addButton(context.getString(StringRes.faqButton), -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.openFaq(context);
                        }
                    });
        }
        // The long articleId is compared with the int sentinel -1, which is widened, so passing -1
        // means no article button.
        if (articleId != -1) {
            builder.addButton(context.getString(StringRes.readArticleButton), -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.openArticle(context, articleId);
                        }
                    });
        }
        builder.addButton(context.getString(StringRes.dismissButton), -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing here triggers the shared dismiss listener below, the same as
                        // any other way of closing the dialog.
                        dialog.dismiss();
                    }
                });
        builder.onDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback runs before the optional kill so that it finishes while the process
                // still exists.
                if (onDismiss != null) {
                    onDismiss.run();
                }
                if (killProcessOnDismiss) {
                    // Ends the app's own process, and System.exit(1) follows with a nonzero
                    // status.
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                }
            }
        });

        builder.create().show();
    }

    public static void showAlertDefault(final Context context, boolean killProcessOnDismiss, boolean showFaq) {
        // Shows the default message with no title and no article button, while letting the caller
        // choose the kill and FAQ behavior.
        showAlertWithFlags(context, -1, -1, -1, killProcessOnDismiss, showFaq);
    }

}
