/*
 * Shows a contact parsed from a vCard: a round photo, a name, and one row per labelled contact
 * line, with detail types shown as letters. setVCard turns the card into a Contact, either on the
 * calling thread or, when async loading is on and the card is not cached, in a background task
 * while a progress bar is shown. Either way the result lands in the contact field and updateViews
 * rebuilds the rows from it. Text sizes are multiplied by the percentage stored in
 * PreferencesHelper. releaseImage recycles the shown photo bitmap and calls release on the
 * contact.
 */
package com.weltenix.smsshare2.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.util.Contact;
import com.weltenix.smsshare2.util.PreferencesHelper;

import ezvcard.VCard;

import app.ids.IdRes;
import app.ids.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VCardView extends FrameLayout {

    /**
     * Filled by ButterKnife.bind in initView from the inflated content view, which the constructor
     * runs, so these are set once construction ends.
     */
    @BindView(6011)
    ImageView mPhoto;
    @BindView(5937)
    TextView mName;
    @BindView(3768)
    LinearLayout mDetails;

    /**
     * Created in the constructor but only added as a child the first time showProgress runs.
     */
    final ProgressBar progressBar;
    private View contentView;
    private Contact contact;
    /**
     * When true, setVCard parses uncached cards in a background task; it only affects setVCard
     * calls made after it is set.
     */
    private boolean asyncLoad = false;
    /**
     * The card most recently passed to setVCard. A background parse of any other card is
     * discarded when it finishes.
     */
    private VCard currentVCard;
    /**
     * Only used for mName, which keeps its identity across updates, so every rescale starts from
     * the unscaled size.
     */
    private HashMap<View, Float> originalTextSizes = new HashMap<>();// Original text size of each scaled view

    public VCardView(Context context) {
        super(context);

        progressBar = new ProgressBar(context);
        initView(context);
    }

    /**
     * Lines with an empty or null label get no row. Each detail type adds one letter, joined by
     * spaces: a line with HOME and CELL shows "A D", and types not in the switch add nothing.
     */
    private void addContactRow(Contact.ContactLine contactLine) {
        if (!TextUtils.isEmpty(contactLine.label)) {
            View v = View.inflate(getContext(), LayoutRes.vcardDetailRow, null);
            TextView label = v.findViewById(IdRes.detailLabel);
            CustomFontAutofitTextView value = v.findViewById(IdRes.detailTypes);

            // Rows are freshly inflated each time, so scaling their current size once does not
            // compound.
            scaleTextSize(label);
            scaleTextSize(value);

            label.setText(contactLine.label);

            List<String> letters = new ArrayList<>();
            for (Contact.DetailType detailType : contactLine.details) {
                switch (detailType) {
                    case HOME:
                        letters.add("A");
                        break;
                    case WORK:
                        letters.add("B");
                        break;
                    case PHONE:
                        letters.add("C");
                        break;
                    case CELL:
                        letters.add("D");
                        break;
                    case EMAIL:
                        letters.add("E");
                        break;
                    case ADDRESS:
                        letters.add("F");
                        break;
                    case FAX:
                        letters.add("G");
                        break;
                }
            }
            value.setText(TextUtils.join(" ", letters));

            mDetails.addView(v);
        }
    }

    private void initView(Context context) {
        // Inflated without a parent, added with full width and wrapped height, then bound so the
        // annotated fields point into it.
        contentView = View.inflate(context, LayoutRes.vcardView, null);
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ButterKnife.bind(this, contentView);
    }

    private void updateViews() {
        if (contact != null) {
            // Without a photo, whatever drawable mPhoto already holds is left in place.
            if (contact.photo != null) {
                RoundedBitmapDrawable rbmpDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), contact.photo);
                // Radius is half the larger side, e.g. a 200x100 bitmap gets radius 100.
                rbmpDrawable.setCornerRadius(Math.max(contact.photo.getWidth(), contact.photo.getHeight()) / 2.0f);
                mPhoto.setImageDrawable(rbmpDrawable);
            }

            mName.setText(contact.name);
            applyCachedTextScale(mName);

            // Cleared first so repeated updates do not stack rows; rows are then added primary,
            // secondary, then tertiary.
            mDetails.removeAllViews();
            for (Contact.ContactLine contactLine : contact.primaryLines) {
                addContactRow(contactLine);
            }
            for (Contact.ContactLine contactLine : contact.secondaryLines) {
                addContactRow(contactLine);
            }
            for (Contact.ContactLine contactLine : contact.tertiaryLines) {
                addContactRow(contactLine);
            }
        }
    }

    /**
     * Multiplies the current pixel size by the preference percentage: 20px at 150 becomes 30px,
     * and a second call on the same view would scale the already scaled size.
     */
    private void scaleTextSize(TextView textView) {
        float originalSize = Float.valueOf(textView.getTextSize());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize * (PreferencesHelper.getInstance().textSize / 100.0f));
    }

    /**
     * Same scale as scaleTextSize but always from the size first seen for this view: 40px at 150
     * gives 60px on every call, not 90px on the second.
     */
    private void applyCachedTextScale(TextView textView) {
        Float originalSize = originalTextSizes.get(textView);
        if (originalSize == null) {
            originalSize = textView.getTextSize();
            originalTextSizes.put(textView, originalSize);// cache
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize * (PreferencesHelper.getInstance().textSize / 100.0f));
    }

    public void showContent() {
        progressBar.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    public void releaseImage() {
        // The ImageView is cleared before the bitmap is recycled, so it never draws a recycled
        // bitmap.
        if (mPhoto.getDrawable() != null && mPhoto.getDrawable() instanceof RoundedBitmapDrawable) {// Release contact photo
            RoundedBitmapDrawable rbmpDrawable = (RoundedBitmapDrawable) mPhoto.getDrawable();
            if (rbmpDrawable != null) {
                Bitmap drawableBitmap = rbmpDrawable.getBitmap();
                if (drawableBitmap != null) {
                    mPhoto.setImageBitmap(null);
                    drawableBitmap.recycle();
                }
            }
        }
        if (contact != null) {
            contact.release();
        }
    }

    public void showProgress() {
        // Adding a view that already has a parent throws, so the bar is only added on the first
        // call.
        if (progressBar.getParent() == null) addView(progressBar);
        progressBar.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
    }

    public void setAsyncLoad(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
    }

    @SuppressLint("StaticFieldLeak")
    public void setVCard(final VCard vcard) {
        // Recorded before branching so a background parse started earlier can tell its card is no
        // longer the current one.
        currentVCard = vcard;
        // Cached cards are converted on the calling thread even when async loading is on.
        if (asyncLoad && !Contact.isCached(vcard)) {
            showProgress();
            final Context context = getContext();

            // onPostExecute runs on the main thread, so the contact field and the views are
            // updated from there.
            new AsyncTask<Void, Void, Contact>() {

                @Override
                protected Contact doInBackground(Void... params) {
                    return Contact.fromVCard(context, vcard);
                }

                @Override
                protected void onPostExecute(Contact contact) {
                    // Earlier tasks are not cancelled, so a task whose card is no longer the latest
                    // one passed to setVCard leaves the view as it is.
                    if (currentVCard != vcard) return;
                    VCardView.this.contact = contact;
                    showContent();
                    updateViews();
                }
            }.execute();
        } else {
            // Parsing runs on the caller's thread and the views update right away.
            contact = Contact.fromVCard(getContext(), vcard);
            showContent();
            updateViews();
        }
    }
}
