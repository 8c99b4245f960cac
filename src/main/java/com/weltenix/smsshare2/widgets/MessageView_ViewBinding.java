/*
 * Links a MessageView's annotated fields to the views of one inflated layout and later clears
 * those links. The constructor looks up each id in the source view and casts it to the field's
 * type, with Utils reporting the named field when a view is absent or of the wrong type. unbind
 * nulls every field and the stored target, so a second call fails.
 */
package com.weltenix.smsshare2.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import res.R;

public class MessageView_ViewBinding implements Unbinder {
    private MessageView target;

    /**
     * source is the layout handed to ButterKnife.bind; each layout swap in MessageView binds
     * again, repointing all fields at the newly shown layout.
     */
    @UiThread
    public MessageView_ViewBinding(MessageView target, View source) {
        this.target = target;

        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", CustomFontTextView.class);
        target.mMessageContainer = Utils.findRequiredViewAsType(source, R.id.message_container, "field 'mMessageContainer'", ViewGroup.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", CustomFontTextView.class);
        target.mTimeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeView'", CustomFontTextView.class);
        target.mBubbleView = Utils.findRequiredViewAsType(source, R.id.bubble, "field 'mBubbleView'", BubbleLayout.class);
        // Looked up without a type check because the field is a plain View.
        target.mBubbleContainerView = Utils.findRequiredView(source, R.id.bubble_container, "field 'mBubbleContainerView'");
        target.mCheckView = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckView'", CheckBox.class);
        target.mContactView = Utils.findRequiredViewAsType(source, R.id.contactImage, "field 'mContactView'", ImageView.class);
        target.mMMSImagesView = Utils.findRequiredViewAsType(source, R.id.mmsImagesContainer, "field 'mMMSImagesView'", ViewGroup.class);
        target.mLinkView = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLinkView'", CustomFontTextView.class);
        target.mSubjectView = Utils.findRequiredViewAsType(source, R.id.subject, "field 'mSubjectView'", CustomFontTextView.class);
        target.mStatusView = Utils.findRequiredViewAsType(source, R.id.delivery_status, "field 'mStatusView'", CustomFontTextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Clears target before the fields, so any later unbind finds it null and throws instead of
        // clearing twice.
        MessageView target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.mMessageView = null;
        target.mMessageContainer = null;
        target.mTitleView = null;
        target.mTimeView = null;
        target.mBubbleView = null;
        target.mBubbleContainerView = null;
        target.mCheckView = null;
        target.mContactView = null;
        target.mMMSImagesView = null;
        target.mLinkView = null;
        target.mSubjectView = null;
        target.mStatusView = null;
    }
}
