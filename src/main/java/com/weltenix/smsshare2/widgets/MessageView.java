/*
 * Renders one SMS/MMS message as a reusable chat-bubble row. The caller sets the message and
 * display options through the setters, then calls bindMessage. bindMessage picks the left or right
 * layout and fills in the text, status, avatar and attachment views. It then applies colors and
 * font from PreferencesHelper, plus size scaling in export mode. Both layouts are inflated once in
 * setup and swapped into the frame only when the side changes, after which ButterKnife rebinds the
 * annotated fields to the active layout. viewSizes keeps each view's first size, so repeated
 * scaling stays relative to that base instead of compounding.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.attachment.parser.LinkPreviewProvider;
import res.R;

import com.weltenix.smsshare2.imagecache.RecyclingImageView;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.CircleTransform;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class MessageView extends FrameLayout {
    /**
     * These fields are set by ButterKnife.bind in refreshLayout from whichever layout is current,
     * so they are null until bindMessage has run once and point into the other layout after a
     * swap.
     */
    @BindView(R.id.message)
    CustomFontTextView mMessageView;
    @BindView(R.id.message_container)
    ViewGroup mMessageContainer;
    @BindView(R.id.time)
    CustomFontTextView mTimeView;
    @BindView(R.id.title)
    CustomFontTextView mTitleView;
    @BindView(R.id.bubble)
    BubbleLayout mBubbleView;
    @BindView(R.id.bubble_container)
    View mBubbleContainerView;
    @BindView(R.id.checkbox)
    CheckBox mCheckView;
    @BindView(R.id.contactImage)
    ImageView mContactView;
    @BindView(R.id.mmsImagesContainer)
    ViewGroup mMMSImagesView;
    @BindView(R.id.link)
    CustomFontTextView mLinkView;
    @BindView(R.id.subject)
    CustomFontTextView mSubjectView;
    @BindView(R.id.delivery_status)
    CustomFontTextView mStatusView;
    private Context context;
    /**
     * Copied from the message at the start of bindMessage; refreshLayout compares it with
     * preferences.sentOnLeft, so it must be set before the layout is chosen.
     */
    private Boolean isOut;
    /**
     * The layout currently added as this frame's only child; null until the first refreshLayout.
     */
    private View currentView;
    private Message message;
    private Contact2 recipient;
    private PreferencesHelper preferences;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View incomingView;
    private View outgoingView;
    /**
     * Base size per view: text size in px for text views and width in px for the avatar, recorded
     * at the first scaling. Later scalings multiply this base, not the already scaled value: with
     * a 40px base and textSize 150, every bind gives 60px rather than 60 then 90.
     */
    private HashMap<View, Float> viewSizes = new HashMap<View, Float>();
    private boolean asyncImageLoading, checked = false, exportMode = false;
    /**
     * Font name last applied to the current layout's views; reset to null on a layout swap so the
     * freshly shown views get the typeface too.
     */
    private String appliedFontName = null, highlightText;
    /**
     * Passed to each attachment when creating its view and layout params.
     */
    private int imageMaxWidth;
    private boolean showControls = true;
    private boolean forceMaxImageHeight = false;
    private boolean linkPreviewsVisible = true;

    public MessageView(Context context) {
        super(context);
        setup(context, null);
    }

    public MessageView(Context                  context,
                       PreferencesHelper        prefs) {
        super(context);
        setup(context, prefs);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, null);
    }

    /**
     * Both layouts are built up front with the app theme so later binds only swap children; the
     * frame itself takes full width and wraps its height, and a null prefs falls back to the
     * shared PreferencesHelper instance.
     */
    private void setup(Context context, PreferencesHelper prefs) {
        this.context = context;
        incomingView = View.inflate(new ContextThemeWrapper(context, R.style.AppTheme),
                                    R.layout.listitem_message_left_v2, null);
        outgoingView = View.inflate(new ContextThemeWrapper(context, R.style.AppTheme),
                                    R.layout.listitem_message_right_v2, null);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        preferences          = prefs == null ? PreferencesHelper.getInstance() : prefs;
        this.asyncImageLoading = false;
    }

    /**
     * Chooses the right-hand layout when isOut differs from sentOnLeft. An outgoing message with
     * sentOnLeft false, or an incoming one with sentOnLeft true, goes right.
     */
    private void refreshLayout() {
        // optimize - don't refresh layout if it is not necessary
        boolean useRightLayout = isOut != preferences.sentOnLeft;
        // Swaps when nothing is shown yet or the shown side disagrees with the wanted side:
        // showing outgoingView (true) while useRightLayout is false gives true ^ false, so
        // incomingView replaces it.
        if (currentView == null || (currentView == outgoingView) ^ useRightLayout) {
            currentView = useRightLayout ? outgoingView : incomingView;
            removeAllViews();
            appliedFontName = null;
            addView(currentView, -1, -2);
            // Rebinding is needed because the fields still reference the previous layout's views,
            // and the checkbox listener must be re-attached because mCheckView is now a different
            // CheckBox.
            ButterKnife.bind(this, currentView);
            mCheckView.setOnCheckedChangeListener(checkedChangeListener);

            // clicking anywhere on the item toggles the checkbox
            currentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckView.toggle();
                }
            });
        }
    }

    /**
     * Skips all work when the same font name is already applied. An empty fontPath or a missing
     * file yields a null typeface, which puts every listed view back on the default typeface.
     */
    private synchronized void applyFont(PreferencesHelper pref) {
        if (TextUtils.isEmpty(appliedFontName) || !appliedFontName.equals(pref.fontName)) {
            Typeface customTypeface = null;
            if (!TextUtils.isEmpty(pref.fontPath)) {
                File font = new File(pref.fontPath);
                if (font.exists()) {
                    customTypeface = Typeface.createFromFile(font);
                }
            }

            mMessageView.setTypeface(customTypeface);
            mSubjectView.setTypeface(customTypeface);
            mLinkView.setTypeface(customTypeface);
            mTimeView.setTypeface(customTypeface);
            mTitleView.setTypeface(customTypeface);
            mStatusView.setTypeface(customTypeface);

            appliedFontName = pref.fontName;
        }
    }

    /**
     * Takes the avatar's base width from its current width, or 32dp when it has not been laid out
     * yet, and sets both sides to base × iconsSize / 100. For example, a 96px base with iconsSize
     * 75 gives a 72×72 avatar.
     */
    private void resizeAvatar() {
        int avatarWidth = mContactView.getWidth();

        if (avatarWidth == 0) {
            avatarWidth = (int) SmsShareUtils.dpToPx(32, getContext());
        }

        if (avatarWidth > 0) {
            Float oldSize = viewSizes.get(mContactView);

            if (oldSize == null) {
                oldSize = (float) avatarWidth;
                viewSizes.put(mContactView, oldSize);
            }

            mContactView.getLayoutParams().width = (int) (oldSize * (preferences.iconsSize / 100f));
            mContactView.getLayoutParams().height = mContactView.getLayoutParams().width;
            mContactView.requestLayout();
        } else {
            // Defers to the next layout pass; the listener removes itself first so the retry runs
            // only once.
            mContactView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mContactView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    resizeAvatar();
                }
            });
        }
    }

    /**
     * Sets the text size to textSize percent of the first recorded size: a 20px base at textSize
     * 120 becomes 24px, however often this is called.
     */
    private void scaleText(TextView view) {
        Float oldSize = viewSizes.get(view);

        if (oldSize == null) {
            oldSize = view.getTextSize();
            viewSizes.put(view, oldSize);
        }

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (preferences.textSize / 100f) * oldSize);
    }

    private void setIsOut(boolean isOut) {
        this.isOut = isOut;
    }

    /**
     * Frees images held by the direct children of the attachment container only: image views lose
     * their drawable and vCard views release their own image.
     */
    public void releaseImages() {
        for (int i = 0; i < mMMSImagesView.getChildCount(); i++) {
            View v = mMMSImagesView.getChildAt(i);


            if (v instanceof RecyclingImageView) {
                ((RecyclingImageView) v).setImageDrawable(null);
            }

            if (v instanceof VCardView) {
                ((VCardView) v).releaseImage();
            }
        }
    }

    public boolean getLinkPreviewsVisible() {
        return linkPreviewsVisible;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Requires setMessage first, and reads the other setters' values at this moment. setIsOut must
     * come before refreshLayout, which picks the layout, and refreshLayout must come before any
     * use of the bound fields.
     */
    public void bindMessage() {
        final PreferencesHelper pref = preferences;

        setIsOut(message.isOut);
        refreshLayout();

        // apply bubble colors
        mBubbleView.setBubbleColor(message.isOut ? pref.sentBackColor : pref.resBackColor);

        // set message text
        mMessageView.setText(TextUtils.isEmpty(message.text) ? "" : message.text);

        // set message title
        mTitleView.setText(message.getTitle());

        // show message status - queued/failed
        switch (message.messageType) {
            default:
                mStatusView.setVisibility(View.GONE);
                break;
            case QUEUED:
                mStatusView.setTextColor(ContextCompat.getColor(context, R.color.status_error));
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setText(R.string.queued);
                break;
            case FAILED:
                mStatusView.setTextColor(ContextCompat.getColor(context, R.color.status_error));
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setText(R.string.failed);
                break;
        }

        // Runs after the status switch, so a delivered (2) or read (3) report replaces a queued or
        // failed label with the info color. Values 0 and any others leave the earlier result.
        switch (message.deliveryReport) {
            case 0:
                break;
            case 2:
                mStatusView.setTextColor(ContextCompat.getColor(context, R.color.status_info));
                mStatusView.setText(R.string.delivered);
                mStatusView.setVisibility(VISIBLE);
                break;
            case 3:
                mStatusView.setTextColor(ContextCompat.getColor(context, R.color.status_info));
                mStatusView.setText(R.string.read);
                mStatusView.setVisibility(VISIBLE);
                break;
        }

        // Shows the user's own photo for sent messages and the recipient's for received ones.
        if (pref.showIcons) {
            if (message.isOut) {
                Bitmap p = pref.myPhoto;

                if (p != null) {
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), p);
                    // A corner radius of half the larger side turns a square bitmap into a circle,
                    // e.g. 100×100 gets radius 50.
                    roundDrawable.setCornerRadius(Math.max(p.getWidth(), p.getHeight()) / 2.0f);
                    mContactView.setImageDrawable(roundDrawable);
                } else {
                    mContactView.setImageResource(R.drawable.sr_ic_contact_black);
                }
            } else {
                if (recipient != null) {
                    if (recipient.getImage() != null) {
                        Bitmap rP = recipient.getImage();
                        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources
                                (), rP);
                        roundDrawable.setCornerRadius(Math.max(rP.getWidth(), rP.getHeight()) / 2.0f);
                        mContactView.setImageDrawable(roundDrawable);
                    } else if (!TextUtils.isEmpty(recipient.photoUrl)) {
                        // Loads from the photo URL with Picasso only in async mode; otherwise it
                        // falls back to the locally built avatar drawable without a network load.
                        if (asyncImageLoading) {
                            Picasso.get().load(recipient.photoUrl).transform(new CircleTransform()).placeholder(R.drawable.sr_ic_contact_black).into(mContactView);
                        } else {
                            mContactView.setImageDrawable(recipient.createAvatarDrawable(context));
                        }
                    } else {
                        mContactView.setImageDrawable(recipient.createAvatarDrawable(context));
                    }
                }
            }

            mContactView.setVisibility(View.VISIBLE);

            // The avatar is resized by the icon-size preference only when exporting.
            if (exportMode) {
                resizeAvatar();
            }
        } else {
            mContactView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(message.subject)) {
            mSubjectView.setVisibility(View.GONE);
        } else {
            mSubjectView.setVisibility(View.VISIBLE);
            mSubjectView.setText(message.subject);
        }

        if (!TextUtils.isEmpty(message.link) && pref.showMMSLinks) {
            mLinkView.setVisibility(View.VISIBLE);
            mLinkView.setText(message.link);
        } else {
            mLinkView.setVisibility(View.GONE);
        }

        // The row is reused, so the previous message's attachment views are removed before adding
        // new ones.
        mMMSImagesView.removeAllViews();
        // Stays true unless an attachment laid out by the last branch below asks for full width;
        // it decides whether the bubble stretches.
        boolean isAutoWidth = true;

        int thumbSize = pref.maxImageHeight;
        int topMargin = (int) SmsShareUtils.dpToPx(5, getContext());

        for (Attachment mms : message.attachments) {
            // Link-preview attachments are skipped entirely when previews are hidden.
            if (!linkPreviewsVisible && mms.getParser() instanceof LinkPreviewProvider) {
                continue;
            }

            // Attachment controls are hidden when exporting or when showControls is false.
            View view = mms.createView(asyncImageLoading, imageMaxWidth, thumbSize, exportMode || !showControls, preferences);

            if (view != null) {
                LinearLayout.LayoutParams layoutParams = mms.getLayoutParams(imageMaxWidth, thumbSize, exportMode, pref);

                // Layout priority: the attachment's own params, then a forced fixed height of
                // thumbSize with wrapped width, then a width taken from the view's tag.
                if (layoutParams != null) {
                    layoutParams.topMargin = topMargin;

                    mMMSImagesView.addView(view, layoutParams);
                } else if (forceMaxImageHeight) {
                    view.setBackgroundColor(Color.parseColor("#29afea"));
                    layoutParams = new LinearLayout.LayoutParams(-2, thumbSize);
                    layoutParams.topMargin = topMargin;

                    mMMSImagesView.addView(view, layoutParams);
                } else {
                    Object isAttachment = view.getTag();
                    // A tag equal to Boolean false wraps its width (-2); any other tag, including
                    // null, fills the width (-1) and clears isAutoWidth.
                    int viewWidth = isAttachment != null && isAttachment.equals(false) ? -2 : -1;
                    isAutoWidth = viewWidth != -1 && isAutoWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth,
                                                                                     -2);

                    params.topMargin = topMargin;
                    mMMSImagesView.addView(view, params);
                }
            }
        }

        // Bubble and its container fill the row when any attachment wants full width; otherwise
        // they wrap their content, which also resets any width left by setBubbleWidth.
        if (mMMSImagesView.getChildCount() > 0 && !isAutoWidth) {
            mBubbleView.getLayoutParams().width = -1;
            mBubbleContainerView.getLayoutParams().width = -1;
        } else {
            mBubbleView.getLayoutParams().width = -2;
            mBubbleContainerView.getLayoutParams().width = -2;
        }

        mMMSImagesView.getLayoutParams().width = isAutoWidth ? -2 : -1;

        mTimeView.setText(SmsShareUtils.formatDateTime(message.date, pref.showDatesWithMessages));

        // The status label is left out of scaling; only these five views follow the textSize
        // preference.
        if (exportMode) {
            scaleText(mMessageView);
            scaleText(mSubjectView);
            scaleText(mLinkView);
            scaleText(mTimeView);
            scaleText(mTitleView);
        }
        applyFont(pref);

        mMessageView.setTextColor(isOut ? pref.sentContentColor : pref.resContentColor);
        mSubjectView.setTextColor(isOut ? pref.sentContentColor : pref.resContentColor);
        mTimeView.setTextColor(isOut ? pref.sentContentColor : pref.resContentColor);

        // apply colors
        mTitleView.setTextColor(isOut ? pref.sentTitleColor : pref.resTitleColor);

        // check if message is selected
        mCheckView.setChecked(checked);
        // The checkbox follows the same rule as attachment controls: hidden in export mode or when
        // controls are off.
        mCheckView.setVisibility(exportMode || !showControls ? View.GONE : View.VISIBLE);

        // check if title is empty
        mTitleView.setVisibility(TextUtils.isEmpty(mTitleView.getText()) ? View.GONE : View.VISIBLE);

        // highlight needed words
        if (!TextUtils.isEmpty(highlightText)) {
            int hColor = message.isOut ? pref.sentBackColor : pref.resBackColor;
            SmsShareUtils.highlightText(mMessageView, highlightText, hColor);
            SmsShareUtils.highlightText(mSubjectView, highlightText, hColor);
            SmsShareUtils.highlightText(mLinkView, highlightText, hColor);
        }
    }

    public void setAsyncImageLoading(boolean asyncImageLoading) {
        this.asyncImageLoading = asyncImageLoading;
    }

    /**
     * Needs bound views, so only valid after bindMessage; the next bindMessage overwrites this
     * width.
     */
    public void setBubbleWidth(int width) {
        ViewGroup.LayoutParams params = mBubbleView.getLayoutParams();
        params.width = width;

        mBubbleView.setLayoutParams(params);
    }

    /**
     * Stored only; the checkbox reflects it at the next bindMessage.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    public void setForceMaxImageHeight(boolean forceMaxImageHeight) {
        this.forceMaxImageHeight = forceMaxImageHeight;
    }

    public void setHighlight(String highlight) {
        this.highlightText = highlight;
    }

    public void setImageMaxWidth(int imageMaxWidth) {
        this.imageMaxWidth = imageMaxWidth;
    }

    public void setLinkPreviewsVisible(boolean linkPreviewsVisible) {
        this.linkPreviewsVisible = linkPreviewsVisible;
    }

    /**
     * Caches the message's recipient for the avatar; message must be non-null since it is
     * dereferenced here.
     */
    public void setMessage(Message message) {
        this.message = message;
        this.recipient = message.recipient;
    }

    /**
     * Kept so refreshLayout can re-attach it to each newly bound checkbox, and applied at once if
     * a layout is already bound.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        checkedChangeListener = l;

        if (mCheckView != null) {
            mCheckView.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }
}
