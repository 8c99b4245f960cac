package com.weltenix.smsshare2.defaultsmsapp;

import android.app.Activity;

/**
 * Adds nothing to Activity: no view and no intent handling.
 */
public class ComposeSmsActivity extends Activity {
    // this is a dummy activity that does nothing
}
