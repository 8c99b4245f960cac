/*
 * Stand-in for com.crowdfire.cfalertdialog.CFAlertDialog (Crowdfire CFAlertDialog, not served by
 * any registry): an android.app.AlertDialog whose content is built in code from the builder's
 * header view, title, message, buttons and footer view. A button's listener gets the dialog and
 * the button's index; a click does not close the dialog by itself.
 */
package com.crowdfire.cfalertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends AlertDialog {

    /**
     * Only the alert style is declared here, while the library also offers bottom-sheet and
     * notification styles.
     */
    public enum CFAlertStyle {
        ALERT
    }

    public enum CFAlertActionStyle {
        DEFAULT, NEGATIVE, POSITIVE
    }

    public enum CFAlertActionAlignment {
        JUSTIFIED
    }

    private static final int ACCENT_COLOR = 0xFF0288D1;
    private static final int NEGATIVE_COLOR = 0xFFD32F2F;

    private CFAlertDialog(Context context) {
        super(context);
    }

    private static class ActionButton {
        final String text;
        final int textColor;
        final int backgroundColor;
        final CFAlertActionStyle style;
        final DialogInterface.OnClickListener listener;

        ActionButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                     DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.style = style;
            this.listener = listener;
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int textGravity = Gravity.START;
        private boolean cancelable = true;
        private View headerView;
        private View footerView;
        private DialogInterface.OnDismissListener onDismissListener;
        private final List<ActionButton> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Only the alert style (a centred dialog) is used. */
        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setHeaderView(View headerView) {
            this.headerView = headerView;
            return this;
        }

        public Builder setFooterView(View footerView) {
            this.footerView = footerView;
            return this;
        }

        public Builder onDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Adds a button below the message. textColor and backgroundColor of -1 take the style's
         * colours: POSITIVE and NEGATIVE are filled, DEFAULT is text only. JUSTIFIED buttons fill
         * the dialog's width.
         */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            buttons.add(new ActionButton(text, textColor, backgroundColor, style, listener));
            return this;
        }

        public CFAlertDialog create() {
            CFAlertDialog dialog = new CFAlertDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            if (onDismissListener != null) dialog.setOnDismissListener(onDismissListener);
            dialog.setView(buildContent(dialog));
            return dialog;
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private View buildContent(final CFAlertDialog dialog) {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            if (headerView != null) {
                detach(headerView);
                root.addView(headerView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setGravity(textGravity);
                body.addView(titleView, matchWidth(0));
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                messageView.setGravity(textGravity);
                body.addView(messageView, matchWidth(title != null ? pad / 2 : 0));
            }
            for (int i = 0; i < buttons.size(); i++) {
                final ActionButton action = buttons.get(i);
                final int which = i;
                Button button = new Button(context);
                button.setText(action.text);
                button.setAllCaps(false);
                int fill, text;
                switch (action.style) {
                    case POSITIVE:
                        fill = ACCENT_COLOR;
                        text = Color.WHITE;
                        break;
                    case NEGATIVE:
                        fill = NEGATIVE_COLOR;
                        text = Color.WHITE;
                        break;
                    default:
                        fill = Color.TRANSPARENT;
                        text = ACCENT_COLOR;
                        break;
                }
                if (action.backgroundColor != -1) fill = action.backgroundColor;
                if (action.textColor != -1) text = action.textColor;
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(fill);
                bg.setCornerRadius(6 * density);
                button.setBackground(bg);
                button.setTextColor(text);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (action.listener != null) action.listener.onClick(dialog, which);
                    }
                });
                body.addView(button, matchWidth(pad / 2));
            }

            ScrollView scroll = new ScrollView(context);
            scroll.addView(body);
            root.addView(scroll, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            if (footerView != null) {
                detach(footerView);
                root.addView(footerView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return root;
        }

        private static LinearLayout.LayoutParams matchWidth(int topMargin) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = topMargin;
            return lp;
        }

        private static void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
