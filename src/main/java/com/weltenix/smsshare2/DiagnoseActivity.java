package com.weltenix.smsshare2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import app.FeaturesLoader;
import app.ids.AnimRes;
import app.ids.IdGroupThree;
import app.ids.LayoutRes;
import app.ui.validation.NonEmptyValidator;

public class DiagnoseActivity extends AppCompatActivity {

    private String data;
    private Message.MessageSnapshot[] messages;
    @BindView(R.id.editTextComment) public MaterialEditText commentsView;
    @BindView(R.id.editTextName) public MaterialEditText nameView;
    @BindView(R.id.editTextEmail) public MaterialEditText emailView;
    @BindView(R.id.textDetails) public TextView detailsView;
    @BindView(R.id.description) public TextView descriptionView;
    @BindView(R.id.checkShowContent) public CheckBox checkShowContent;
    @BindView(R.id.layoutPersonalInfo) public View personalContainer;

    private String buildDetailsText() {
        if (!TextUtils.isEmpty(data)) {
            return data;
        }
        boolean includeText = checkShowContent.isChecked();
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<messages.length; i++) {
            Message.MessageSnapshot message = messages[i];
            String s = message.data;
            if (!includeText) {
                s = s.replace(message.text, "");
            }
            sb.append(s + "\n");
        }
        return sb.toString();
    }

    private boolean ensureUser() {
        FreshchatUser userDetails = Freshchat.getInstance(getApplicationContext()).getUser();
        if (userDetails != null && !TextUtils.isEmpty(userDetails.getEmail())
                && !TextUtils.isEmpty(userDetails.getFirstName())) {
            return true;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String name = pref.getString("name", null);
        String email = pref.getString("email", null);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email)) {
            saveUser(name, email, false);
            return true;
        }
        return false;
    }

    private void saveUser(String name, String email, boolean addAsHeader) {
        FreshchatUser userDetails = Freshchat.getInstance(getApplicationContext()).getUser();
        userDetails.setFirstName(name);
        userDetails.setEmail(email);
        try {
            Freshchat.getInstance(getApplicationContext()).setUser(userDetails);
        } catch (MethodNotAllowedException e) {
        }
        if (addAsHeader) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("name", name);
            editor.putString("email", email);
            editor.apply();
        }
    }

    public static String decodeUnicodeEscapes(String str) {
        if (str.indexOf("\\u") == -1) {
            return str;
        }
        String buffer = "";
        int i = str.indexOf("\\u");
        while (i != -1) {
            if (i != 0) {
                buffer += str.substring(0, i);
            }
            String UniCode = str.length() >= i + 6 ? str.substring(i + 2, i + 6) : "";
            if (UniCode.matches("[0-9a-fA-F]{4}")) {
                buffer += (char) Integer.parseInt(UniCode, 16);
                str = str.substring(i + 6);
            } else {
                buffer += "\\u";
                str = str.substring(i + 2);
            }
            i = str.indexOf("\\u");
        }
        return buffer + str;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.back_enter, AnimRes.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_diagnose);
        ButterKnife.bind(this);
        String stringExtra = getIntent().getStringExtra("desc");
        if (!TextUtils.isEmpty(stringExtra)) {
            descriptionView.setText(stringExtra);
        }
        data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            Parcelable[] array = getIntent().getParcelableArrayExtra("messages");
            if (array != null) {
                this.messages = new Message.MessageSnapshot[array.length];
                System.arraycopy(array, 0, messages, 0, array.length);
            } else {
                this.messages = new Message.MessageSnapshot[0];
            }
        } else {
            checkShowContent.setVisibility(View.GONE);
        }
        checkShowContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                detailsView.setText(buildDetailsText());
            }
        });
        commentsView.addValidator(new NonEmptyValidator(getString(IdGroupThree.error_comments_required)));
        if (!ensureUser()) {
            personalContainer.setVisibility(View.VISIBLE);
            int errorResId = IdGroupThree.error_required;
            nameView.addValidator(new NonEmptyValidator(getString(errorResId)));

            emailView.addValidator(new RegexpValidator(getString(IdGroupThree.error_invalid_email), Patterns.EMAIL_ADDRESS.toString()));
            emailView.addValidator(new NonEmptyValidator(getString(errorResId)));
        }
        detailsView.setMovementMethod(new ScrollingMovementMethod());
    }

    @OnClick(R.id.buttonSend)
    public void onSendClick() {
        boolean valid1 = commentsView.validate();
        boolean valid3 = emailView.validate();
        boolean valid2 = nameView.validate();

        if (valid1 && valid2 && valid3) {
            if (personalContainer.getVisibility() == View.VISIBLE)
                saveUser(nameView.getText().toString(), emailView.getText().toString(), true);
            String tag;
            if (FeaturesLoader.getFeatures().getFreshChatTags().size() > 0)
                tag = FeaturesLoader.getFeatures().getFreshChatTags().get(0);
            else tag = "debug";
            String initialMessage = "Messages Error Report:\n" + buildDetailsText() +
                    "\nComments: " + commentsView.getText();
            Freshchat.sendMessage(this, new FreshchatMessage().setTag(tag)
                    .setMessage(decodeUnicodeEscapes(initialMessage.replace("\u0000", ""))));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnClick(R.id.text2)
    public void onShowDetailsClicked() {
        if (detailsView.getVisibility() == View.GONE) {
            detailsView.setText(buildDetailsText());
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return true;
        }
        return false;
    }
}
