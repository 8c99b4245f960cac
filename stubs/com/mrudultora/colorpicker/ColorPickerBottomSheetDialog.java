/*
 * Stand-in for com.mrudultora.colorpicker.ColorPickerBottomSheetDialog (mrudultora Colorpicker, not
 * served by any registry): a bottom sheet (Material BottomSheetDialog) holding a grid of colour
 * swatches built in code, and a Cancel button. Tapping a swatch reports its colour and position and
 * closes the sheet; Cancel, back or a touch outside report cancel().
 */
package com.mrudultora.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mrudultora.colorpicker.listeners.OnSelectColorListener;
import com.mrudultora.colorpicker.util.ColorItemShape;

public class ColorPickerBottomSheetDialog {
    private final Context context;
    private BottomSheetDialog dialog;
    private int columns = 5;
    private int[] colors = new int[0];
    private int tickColor = Color.WHITE;
    private int[] tickColorFor = new int[0];
    private int defaultSelectedColor;
    private boolean hasDefaultSelectedColor;
    private ColorItemShape shape = ColorItemShape.SQUARE;
    private OnSelectColorListener listener;
    private boolean picked;

    public ColorPickerBottomSheetDialog(Context context) {
        this.context = context;
    }

    public ColorPickerBottomSheetDialog setColumns(int columns) {
        this.columns = Math.max(1, columns);
        return this;
    }

    public ColorPickerBottomSheetDialog setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors;
        return this;
    }

    /** The tick on the selected swatch is drawn in tickColor on these colours, white on others. */
    public ColorPickerBottomSheetDialog setTickColor(int tickColor, int... forColors) {
        this.tickColor = tickColor;
        this.tickColorFor = forColors == null ? new int[0] : forColors;
        return this;
    }

    public ColorPickerBottomSheetDialog setDefaultSelectedColor(int color) {
        this.defaultSelectedColor = color;
        this.hasDefaultSelectedColor = true;
        return this;
    }

    public ColorPickerBottomSheetDialog setColorItemShape(ColorItemShape shape) {
        this.shape = shape;
        return this;
    }

    public ColorPickerBottomSheetDialog setOnSelectColorListener(OnSelectColorListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        picked = false;
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(buildContent());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!picked && listener != null) {
                    // reported once; cancel() may dismiss again through dismissDialog()
                    picked = true;
                    listener.cancel();
                }
            }
        });
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View buildContent() {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (44 * density);
        int margin = (int) (6 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(columns);
        for (int i = 0; i < colors.length; i++) {
            final int color = colors[i];
            final int position = i;
            TextView swatch = new TextView(context);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(shape == ColorItemShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            bg.setColor(color);
            bg.setStroke(Math.max(1, (int) density), 0x33000000);
            swatch.setBackground(bg);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextSize(18);
            if (hasDefaultSelectedColor && color == defaultSelectedColor) {
                swatch.setText("\u2713");
                swatch.setTextColor(contains(tickColorFor, color) ? tickColor : Color.WHITE);
            }
            swatch.setContentDescription(String.format("#%08X", color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picked = true;
                    if (listener != null) listener.onColorSelected(color, position);
                    dismissDialog();
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid);
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridLp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(scroll, gridLp);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picked = true;
                if (listener != null) listener.cancel();
                dismissDialog();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLp.gravity = Gravity.END;
        root.addView(cancel, cancelLp);
        return root;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }
}
