/*
 * Shows a beta notice for a named feature unless the user has chosen to hide it. The static show
 * method checks a preference keyed by that name, and the negative button writes the checkbox state
 * back to the same key. The name goes through the intent under "dialog name".
 */
package com.weltenix.smsshare2.dialogs.animateddialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.weltenix.smsshare2.dialogs.abstruct.AnimatedDialogActivity;

import app.ids.IdRes;
import app.ids.LayoutRes;

public class BetaAlertDialog extends AnimatedDialogActivity {

    /**
     * Returns false without starting anything when "hide_beta_alert_" plus the name is true;
     * otherwise returns true after starting the dialog.
     */
    public static boolean show(Context ctx, String name) {
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("hide_beta_alert_" + name, false))
            return false;
        Intent intent = AnimatedDialogActivity.createIntent(ctx, BetaAlertDialog.class);
        intent.putExtra("dialog name", name);
        ctx.startActivity(intent);
        return true;
    }

    @Override
    protected View createDialogContent() {
        View view = getLayoutInflater().inflate(LayoutRes.betaAlertDialog, null);
        setTitleVisible(false);
        // The animated icon is enlarged by 1.2 on both axes, since this layout has no title.
        mIconAnim.setScaleX(1.2f);
        mIconAnim.setScaleY(1.2f);
        hideCheckBox = (CheckBox) view.findViewById(IdRes.hideBetaAlertCheckBox);
        return view;
    }

    @Override
    protected void onNegativeClicked() {
        super.onNegativeClicked();
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The stored value always follows the checkbox, so an unchecked box turns the notice back
        // on for this name.
        ed.putBoolean("hide_beta_alert_" + getIntent().getExtras().getString("dialog name"), hideCheckBox.isChecked());
        ed.apply();
    }

    @Override
    protected String getAnimationPath() {
        return "anim/beta.json";
    }

    @Override
    protected int getAnimationRepeatCount() {
        return -1;
    }

    /**
     * Assigned in createDialogContent and read in onNegativeClicked, so the content must be built
     * before the negative button is handled.
     */
    private CheckBox hideCheckBox;

}
