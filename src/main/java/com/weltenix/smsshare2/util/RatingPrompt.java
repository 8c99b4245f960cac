/*
 * Decides when to show an in-app rating dialog, and sends an accepted prompt to the Play review
 * flow, with the store page as the fallback. showRatingDialog checks, in order: a usable context,
 * a permanent opt-out flag, a minimum interval since the last prompt, and a share-count threshold
 * that depends on premium status. All of these come from the default SharedPreferences. It records
 * each showing before building the dialog. The review and never buttons set the opt-out flag,
 * while remind later resets the share counter, and every close runs the optional callback.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Date;

import res.R;

public class RatingPrompt {
    /**
     * On success, launches the review flow with the returned ReviewInfo. On failure, opens the
     * store page for this package by id instead.
     */
    private static void onReviewFlowRequested(ReviewManager manager, Activity activity, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task1 -> onReviewComplete(task1));
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getApplicationInfo().packageName));
            try {
                activity.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                // No app can open the store listing; continue without it.
            }
        }

    }

    /**
     * Only an Activity can host the review flow, so any other context goes straight to the store
     * page.
     */
    public static void requestReview(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> onReviewFlowRequested(manager, activity, task));
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getApplicationInfo().packageName));
            context.startActivity(marketIntent);
        }
    }

    private static void onReviewComplete(Task<Void> task) {
        // The flow has finished. The API does not indicate whether the user
        // reviewed or not, or even whether the review dialog was shown. Thus, no
        // matter the result, we continue our app flow.
    }

    /**
     * Same checks and dialog as showRatingDialog, with no callback. Returns true only if the
     * dialog was shown.
     */
    public static boolean showRatingIfNeeded(Context context) {
        return showRatingDialog(context, null);
    }

    /**
     * Returns false without writing preferences when any check rejects. True means the dialog is
     * showing and the show count and timestamp were saved.
     */
    public static boolean showRatingDialog(Context context, Runnable callback) {
        if (context == null) {
            return false;
        }
        // A finishing or destroyed activity cannot host a dialog window.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing())
                return false;
            if (((Activity) context).isDestroyed())
                return false;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // Set by the review and never buttons. Once true, this method always returns false here.
        if (prefs.getBoolean("no_rating", false)) {
            return false;
        }

        // Check if 6 minutes passed since last show of the rating dialog
        Date now = new Date();
        long timeFrom = prefs.getLong("last_time_asked_for_rating", 0);
        // timeFrom defaults to 0, so the first call passes. A prompt 5 minutes ago gives 300000
        // ms, below 360000, and blocks; one 7 minutes ago passes.
        if (now.getTime() - timeFrom < 6 * 60 * 1000) {
            return false;
        }

        // Non-premium users need at least 7 recorded shares, premium users at least 1. For
        // example, 3 shares passes only with premium.
        int timesShared = prefs.getInt("times_shared_rating", 0);
        if ((timesShared < 7 && !BillingHelper.getInstance().hasPremium()) ||
                (timesShared < 1 && BillingHelper.getInstance().hasPremium())) {
            return false;
        }

        // Saved before the dialog appears, so the interval and count apply even if the dialog is
        // never answered.
        int timesShow = prefs.getInt("times_show_rating", 0) + 1;
        editor.putInt("times_show_rating", timesShow);
        editor.putLong("last_time_asked_for_rating", now.getTime());
        editor.apply();

        AnalyticsTracker.onRatingShown();

        final String PREF_KEY = "no_rating";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.glide_to_write_review);
        builder.setMessage(context.getString(R.string.if_when_use_please_review_tiled, context.getString(R.string.app_name)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok_lets_write_review, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opts out before requesting the review, so the prompt stays off whatever the
                // review flow does.
                editor.putBoolean(PREF_KEY, true);
                editor.apply();
                requestReview(context);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The never button appears only from the third showing on, when timesShow is 3 or more.
        if (timesShow > 2) {
            builder.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean(PREF_KEY, true);
                    editor.apply();
                    dialog.dismiss();
                }
            });
        }
        // Reached through the remind-later button's dialog.cancel, because setCancelable(false)
        // blocks back-press and outside taps. A counter of 1 means a non-premium user must reach 7
        // shares again, while premium still meets its threshold of 1.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                editor.putInt("times_shared_rating", 1);
                editor.apply();
            }
        });
        // Runs for every way the dialog closes, since both dismiss and cancel end in a dismissal.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }
}
