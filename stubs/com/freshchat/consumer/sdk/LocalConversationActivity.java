/*
 * Part of the stand-in for the Freshchat Android SDK, which no registry serves: the chat screen
 * that Freshchat.showConversations opens. It lists the conversation Freshchat holds in memory
 * (only the entries with the asked tags, and untagged replies) and sends what the user types as a
 * new message with the first of those tags.
 */
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocalConversationActivity extends Activity {
    static final String EXTRA_TAGS = "tags";

    private ArrayList<String> tags;
    private TextView messagesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);

        messagesView = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messagesView);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) return;
                // The message only joins the conversation Freshchat keeps in memory, with the
                // first asked tag, or no tag when tags is null or empty; no support server ever
                // gets it, so the only replies shown are those Freshchat adds itself.
                Freshchat.sendMessage(LocalConversationActivity.this, new FreshchatMessage()
                        .setTag(tags == null || tags.isEmpty() ? null : tags.get(0))
                        .setMessage(text));
                input.setText("");
                showMessages();
            }
        });
        LinearLayout bottom = new LinearLayout(this);
        bottom.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(send);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bottom);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        StringBuilder text = new StringBuilder();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // The list is rebuilt only on resume and after each send. Nothing arrives from outside, so
        // nothing refreshes the screen in between.
        for (Freshchat.Entry entry : Freshchat.entries(tags)) {
            text.append(entry.fromUser ? "You" : "Support").append(" (").append(format.format(new Date(entry.time)))
                    .append("):\n").append(entry.text).append("\n\n");
        }
        messagesView.setText(text);
    }
}
