/*
 * Shows a URL in a full-screen WebView inside the app. open puts the URL into the launching
 * Intent, and onCreate reads it back and loads it.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the app, for devices with no browser to take the VIEW intent.
 */
public class WebViewActivity extends Activity {

    /**
     * Key shared by open and onCreate; both must use it for the URL to arrive.
     */
    private static final String EXTRA_URL = "extra_url";

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // An activity started from a context that is not an activity, such as the application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open in this view rather than handing off to a browser again.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
