/*
 * Stand-in for lib.kingja.switchbutton.SwitchMultiButton (kingja SwitchButton, not served by any
 * registry): a row of mutually exclusive tabs, built in code from TextViews. The tab texts come
 * from the layout's android:entries (a string array). Choosing a tab, by a tap or by
 * setSelectedTab, tells the OnSwitchListener.
 */
package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwitchMultiButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private static final int SELECTED_COLOR = 0xFF0288D1;

    private final float density;
    private OnSwitchListener onSwitchListener;
    private int selectedTab;

    public SwitchMultiButton(Context context) {
        this(context, null);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        CharSequence[] tabs = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            tabs = a.getTextArray(0);
            a.recycle();
        }
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.max(1, (int) density), SELECTED_COLOR);
        frame.setCornerRadius(4 * density);
        setBackground(frame);
        if (tabs != null) {
            for (CharSequence tab : tabs) {
                addTab(tab);
            }
        }
        updateTabs();
    }

    private void addTab(CharSequence text) {
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTab(position);
            }
        });
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        updateTabs();
        if (onSwitchListener != null) {
            View tab = getChildAt(selectedTab);
            String text = tab instanceof TextView ? ((TextView) tab).getText().toString() : null;
            onSwitchListener.onSwitch(selectedTab, text);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == selectedTab;
            tab.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            tab.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
            tab.setSelected(selected);
        }
    }
}
