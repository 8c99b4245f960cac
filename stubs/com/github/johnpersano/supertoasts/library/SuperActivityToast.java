/*
 * Stand-in for com.github.johnpersano.supertoasts.library.SuperActivityToast (SuperToasts 2.x, not
 * served by any registry; the served 1.3.4 has another package and API): a toast that lives inside
 * an activity's content view, built in code. It can carry a button with a click listener or an
 * indeterminate progress spinner. A timed toast removes itself after its duration; an
 * indeterminate one stays until dismiss().
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SuperActivityToast {

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private static final int DEFAULT_DURATION = 2000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration = DEFAULT_DURATION;
    private CharSequence text;
    private int color = 0xFF323232;
    private int textColor = Color.WHITE;
    private String buttonText;
    private int buttonTextColor = Color.WHITE;
    private Parcelable buttonToken;
    private OnButtonClickListener onButtonClickListener;
    private boolean indeterminate;
    private View view;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /** type is the library's style kind; this stand-in lays the toast out by what is set instead. */
    public SuperActivityToast(Activity activity, int type) {
        this.activity = activity;
    }

    /** The context must be an Activity: the toast is added to its window's content. */
    public static SuperActivityToast create(Context context, int type) {
        return new SuperActivityToast((Activity) context, type);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    /** The tag names the listener in the library; the token is passed back to it on click. */
    public void setOnButtonClickListener(String tag, Parcelable token, OnButtonClickListener listener) {
        this.buttonToken = token;
        this.onButtonClickListener = listener;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    /**
     * The toast appears at once, with no entry or exit animation, always at the bottom of the
     * content view with 16dp margins. The library animates its toasts and lets callers choose the
     * frame, gravity and animations.
     */
    public void show() {
        if (isShowing() || activity.isFinishing()) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        view = buildView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        int margin = dp(16);
        lp.setMargins(margin, margin, margin, margin);
        content.addView(view, lp);
        if (!indeterminate) {
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    private View buildView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(4));
        layout.setBackground(bg);
        // a click on the toast itself does not reach the views below it
        layout.setClickable(true);

        if (indeterminate) {
            ProgressBar progress = new ProgressBar(activity);
            progress.setIndeterminate(true);
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(24), dp(24));
            plp.rightMargin = pad;
            layout.addView(progress, plp);
        }

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(14);
        layout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (buttonText != null) {
            Button button = new Button(activity);
            button.setText(buttonText);
            button.setTextColor(buttonTextColor);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClickListener != null) onButtonClickListener.onClick(v, buttonToken);
                    dismiss();
                }
            });
            layout.addView(button);
        }
        return layout;
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
