/*
 * Date separator: an inflated layout with a date label between two lines, styled from
 * PreferencesHelper. initView inflates and binds the child views, sets the date to now and picks
 * the preferences. refresh must run after setDate or setExportMode, because those setters only
 * store values. refresh formats the date, sets visibility, size, colour and font.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ids.LayoutRes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHeaderView extends FrameLayout {

    @BindView(com.weltenix.smsshare2.R.id.date_str)
    CustomFontAutofitTextView mDateView;
    @BindView(com.weltenix.smsshare2.R.id.line1)
    View mLine1;
    @BindView(com.weltenix.smsshare2.R.id.line2)
    View mLine2;
    private Date date;

    private PreferencesHelper preferences;

    /**
     * Captured on the first refresh so export scaling always starts from the layout's size and
     * does not compound across calls.
     */
    private Float cachedTextSize = null;
    private String lastFontPath;

    private boolean exportMode = false;

    public DateHeaderView(Context context) {
        super(context);
        initView(context, null);
    }

    public DateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is not used, so this constructor falls back to the shared PreferencesHelper
        // instance.
        initView(context, null);
    }

    public DateHeaderView(Context context, PreferencesHelper helper) {
        super(context);
        initView(context, helper);
    }

    private void initView(Context context, PreferencesHelper helper) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.view_date_header, this, true);
        ButterKnife.bind(this);
        date = new Date();
        preferences = helper !=null ? helper : PreferencesHelper.getInstance();
    }

    public void refresh() {

        final PreferencesHelper prefs = preferences;
        // The header is hidden when dates are shown alongside messages.
        setVisibility(prefs.showDatesWithMessages ? GONE : VISIBLE);
        DateFormat dateFormat = new SimpleDateFormat(prefs.dateFormat);
        mDateView.setText(dateFormat.format(date));

        if (cachedTextSize == null) {
            cachedTextSize = mDateView.getTextSize();
        }

        if(exportMode) {
            // prefs.textSize is a percentage: a 40 px cached size at 150 gives 60 px.
            mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedTextSize*(prefs.textSize/100f));
        } else {
            mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedTextSize);
        }
        mDateView.setTextColor(prefs.headerColor);

        mLine1.setBackgroundColor(prefs.headerColor);
        mLine2.setBackgroundColor(prefs.headerColor);

        // The font is reapplied only when prefs.fontPath is not the same String object as the last
        // path applied.
        if (lastFontPath != prefs.fontPath) {
            mDateView.setFontPath(prefs.fontPath);
            lastFontPath = prefs.fontPath;
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }
}
