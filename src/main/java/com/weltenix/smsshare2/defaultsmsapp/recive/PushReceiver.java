/*
 * Logs one info line for each broadcast it receives and does nothing else.
 */
package com.weltenix.smsshare2.defaultsmsapp.recive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("testtag", "mms res");
    }
}
