/*
 * Grid that lets the user pick days of a month, 1 to 28, shown as round cells in ten columns.
 * DayAdapter owns the selection as a set of day numbers and creates a DayCell per position.
 * Clicking a cell flips both the cell's chosen flag and the set. When a view is recycled, its day
 * and chosen state are reset from the set. setSelectedDays replaces the set and asks the grid to
 * redraw, and getSelectedDays exposes the same set.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.leavjenn.smoothdaterangepicker.Utils;

import app.ids.ColorRes;

import java.util.HashSet;
import java.util.Set;

public class DayOfMonthPicker extends GridView {

    private DayCell[] dayViews = new DayCell[28];
    private DayAdapter adapter;
    private float spacingDp = 5f;
    private float cellSizeDp = 30f;

    public DayOfMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // Ten columns for 28 days gives three rows, the last holding 8 cells.
        this.setNumColumns(10);
        this.adapter = new DayAdapter(context);
        this.setAdapter(adapter);
        int dp = Utils.dpToPx(spacingDp, context.getResources());
        this.setVerticalSpacing(dp);
        this.setHorizontalSpacing(dp);
    }

    /**
     * This is the adapter's own set, not a copy, so changes made through it alter the selection.
     */
    public Set<Integer> getSelectedDays() {
        return adapter.selectedDays;
    }

    /**
     * Duplicate numbers collapse in the set. Numbers outside 1 to 28 are kept but no cell ever
     * shows them as chosen.
     */
    public void setSelectedDays(int... days) {
        adapter.selectedDays.clear();
        for (int i = 0; i < days.length; i++) {
            adapter.selectedDays.add(days[i]);
        }
        adapter.notifyDataSetChanged();
    }

    private class DayAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Holds day numbers (position + 1), not positions.
         */
        protected Set<Integer> selectedDays = new HashSet<>();

        public DayAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return 28;
        }

        @Override
        public Object getItem(int position) {
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New cells get a fixed 30dp square size and a toggle listener. Recycled cells only
            // get a new day, because their listener reads cell.day at click time.
            if (convertView == null) {

                convertView = new DayCell(context, position + 1);

                int dp = Utils.dpToPx(cellSizeDp, context.getResources());
                convertView.setLayoutParams(new AbsListView.LayoutParams(dp, dp));

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DayCell cell = ((DayCell) v);
                        // The cell invalidates itself, so no notifyDataSetChanged is needed for a
                        // click.
                        if (cell.isChosen()) {
                            cell.setChosen(false);
                            selectedDays.remove(cell.day);
                        } else {
                            selectedDays.add(cell.day);
                            cell.setChosen(true);
                        }
                    }
                });

            } else {
                ((DayCell) convertView).setDay(position + 1);
            }

            ((DayCell) convertView).setChosen(selectedDays.contains(position + 1));

            // Every returned cell has its chosen state set from selectedDays.
            return convertView;
        }
    }

    private class DayCell extends View {

        private final Context context;
        private final Paint paint;
        private final int accentColor;
        private int day;
        private boolean chosen = false;

        public DayCell(Context context, int day) {
            super(context);
            this.context = context;

            this.day = day;
            this.accentColor = context.getResources().getColor(ColorRes.accent);
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(Utils.dpToPx(1, context.getResources()));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Utils.dpToPx(16, context.getResources()));
            // Starts unchosen; getView sets the real state right after construction.
            setChosen(false);
        }

        public boolean isChosen() {
            return chosen;
        }

        public void setDay(int day) {
            this.day = day;
            invalidate();
        }

        public void setChosen(boolean chosen) {
            this.chosen = chosen;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int w = this.getWidth();
            int h = this.getHeight();
            float cx = w/2f;
            float cy = h/2f;
            // ascent is negative, so this shifts the baseline down to centre the glyphs: with cy
            // 15, ascent -15 and descent 4, ctxY = (int)(15 + 5.5) = 20.
            int ctxY = (int) (cy - (paint.descent()+paint.ascent())/2);
            int ctxX = (int) cx;

            if (chosen) {
                paint.setColor(accentColor);
                paint.setStyle(Paint.Style.FILL);
                // The radius is half the width, so the circle fills square cells exactly.
                canvas.drawCircle(cx, cy, cx, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText("" + day, ctxX, ctxY, paint);
            } else {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, cx, paint);
                paint.setColor(accentColor);
                paint.setStyle(Paint.Style.STROKE);
                // The outline is inset by one stroke width so it stays inside the white disc.
                canvas.drawCircle(cx, cy, cx-paint.getStrokeWidth(), paint);

                paint.setStyle(Paint.Style.FILL);
                canvas.drawText("" + day, ctxX, ctxY, paint);
            }
        }
    }
}
