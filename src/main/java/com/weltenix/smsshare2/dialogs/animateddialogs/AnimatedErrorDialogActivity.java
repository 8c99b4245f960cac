/*
 * Shows an error dialog whose message and optional details come from intent extras, with a
 * positive button that opens the FAQ list. It fills a layout in createDialogContent, sets the
 * title through its setTitleStyle override, and closes itself once the FAQ screen has been
 * started.
 */
package com.weltenix.smsshare2.dialogs.animateddialogs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltenix.smsshare2.dialogs.abstruct.AnimatedDialogActivity;
import com.weltenix.smsshare2.support.FAQListActivity;

import app.ids.AnimRes;
import app.ids.ColorRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import ids.StringRes;

public class AnimatedErrorDialogActivity extends AnimatedDialogActivity {


    @Override
    protected String getAnimationPath() {
        return "anim/alert.json";
    }

    @Override
    protected View createDialogContent() {
        View root = getLayoutInflater().inflate(LayoutRes.animatedErrorDialog, null);
        Intent intent = getIntent();
        
        // The message view is only set when the extra is present and non-empty, so an absent or
        // empty message keeps whatever text the layout already holds.
        if (intent.hasExtra(EXTRA_MESSAGE) && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_MESSAGE))) {
            TextView tv = (TextView) root.findViewById(IdRes.message);
            tv.setText(intent.getStringExtra(EXTRA_MESSAGE));
        }

        if (intent.hasExtra(EXTRA_DETAILS) && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_DETAILS))) {
            TextView tv = (TextView) root.findViewById(IdRes.details);
            tv.setText(intent.getStringExtra(EXTRA_DETAILS));
        }
        else {
            root.findViewById(IdRes.detailsContainer).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    protected void setTitleStyle(String title, int color, int size) {
        super.setTitleStyle(getString(StringRes.errorTitle), getResources().getColor(ColorRes.errorTitleColor), 15);
    }

    @Override
    protected void onPositiveClicked() {
        // Start faq activity
        startFaqActivity();
        // Finishing after startFaqActivity leaves the FAQ screen on top with no error dialog
        // beneath it.
        finish();
    }

    @Override
    protected String getPositiveText() {
        return getString(StringRes.errorPositiveButton);
    }

    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_DETAILS = "extra_details";

    public void startFaqActivity() {
        startActivity(new Intent(this, FAQListActivity.class));
        overridePendingTransition(AnimRes.activityEnter, AnimRes.activityExit);
    }
}
