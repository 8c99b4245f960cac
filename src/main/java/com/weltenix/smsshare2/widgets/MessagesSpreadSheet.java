/*
 * Renders the messages of one contact group as a spreadsheet-like grid: a lettered header row, a
 * row of column names, one row per message and 26 blank rows, each led by a row-number cell.
 * setData and the column and style setters only store their inputs. refresh or buildTable then
 * assembles a new TableLayout in a background task under the instance lock and attaches it
 * afterwards, dropping builds that later requests have superseded. Cells are kept in header, odd
 * and even lists so applyTableStyle can restyle them later. swapColumns and removeColumn edit the
 * shown table in place and notify the listener.
 */
package com.weltenix.smsshare2.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.ids.ColorRes;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.theming.TableStyle;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.BorderDrawable;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PaletteColors;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.leavjenn.smoothdaterangepicker.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MessagesSpreadSheet extends FrameLayout {
    private Context context;
    private ContactGroup thread;
    private Message[] messages;
    /**
     * Starts as the style stored in preferences; setTableStyle replaces it, and applyTableStyle
     * falls back to preferences again when it is null.
     */
    private TableStyle tableStyle;

    /**
     * Table of the newest build. It is reassigned inside each build before it is attached, and the
     * in-place edits work on it.
     */
    private TableLayout table;
    private List<PreferencesHelper.DataSheetColumn> columns;
    private PreferencesHelper preferences;

    /**
     * Cells of the column-name row, restyled with the header fields of the table style.
     */
    private List<TextView> headerCells = new ArrayList<>();
    /**
     * Message cells, split by alternating row (first message row is odd) so the odd and even style
     * fields apply to them.
     */
    private List<TextView> oddCells = new ArrayList<>();
    private List<TextView> evenCells = new ArrayList<>();

    private Typeface typeface;
    /**
     * Next row number to print; the letter row and the column-name row advance it, so message rows
     * start at 2.
     */
    private int rowCount = 0;
    /**
     * Created lazily, once, and reused by every applyCellStyle call that converts colours.
     */
    private HSSFPalette palette;

    private OnSheetChangedListener listener;

    /**
     * When set, every parsed fill and text colour is mapped through PaletteColors against the HSSF
     * palette before use.
     */
    private boolean convertToHssfColors = false;

    /**
     * Blocks buildTable, applyTableStyle and applyCellStyle while true.
     */
    private boolean disableRefresh = false;

    /**
     * Count of requested builds, read from the background task, so a build can tell whether a
     * newer one was asked for.
     */
    private volatile int builds = 0;
    /**
     * Number of the build currently attached; it differs from builds while a build is pending.
     */
    private int shownBuild = 0;

    public interface OnSheetChangedListener {
        void onChanged(MessagesSpreadSheet table);
    }

    /**
     * init only reads preferences; nothing is drawn until refresh or buildTable runs.
     */
    public MessagesSpreadSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void clearCells() {
        rowCount = 0;
        if (headerCells != null) headerCells.clear();
        if (oddCells != null) oddCells.clear();
        if (evenCells != null) evenCells.clear();
    }

    /**
     * Width in dp is col.width × 7.0017 + 10, truncated. For example, width 10 gives 70.017 + 10 →
     * 80 dp, converted to pixels. An auto-width column may shrink below this but not grow past it;
     * any other column is fixed at it.
     */
    private void applyColumnWidth(AppCompatTextView tv, PreferencesHelper.DataSheetColumn col) {
        int colWidthChars = (int) Math.floor(((col.width * 7.0017f + 5) / 7.0017f) * 256);
        int maxWidthChars = Math.min(colWidthChars, 255 * 256);

        int colWidthPixels = (int) SmsShareUtils.dpToPx((int) (col.width * 7.0017f + 10), context);

        if (col.autoWidth) {
            tv.setMaxWidth(colWidthPixels);
        } else {
            tv.setWidth(colWidthPixels);
        }
    }

    /**
     * Gives every cell a BorderDrawable. Every cell gets the first two border widths, but the
     * right-side width only in the last column and the bottom width only in the last row, so edges
     * shared by neighbours are drawn once. This must run before applyTableStyle, which only
     * recolours BorderDrawable backgrounds.
     */
    private void applyCellBorders() {
        int borderSize = Utils.dpToPx(1, context.getResources());
        int borderColor = ContextCompat.getColor(context, ColorRes.sheetBorder);
        int headerColor = ContextCompat.getColor(context, ColorRes.sheetTableHeaderFillColor);

        // A local count of table rows, separate from the rowCount field.
        int rowCount = table.getChildCount();

        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = (TableRow) table.getChildAt(row);

            int colCount = tableRow.getChildCount();
            for (int col = 0; col < colCount; col++) {
                View cell = tableRow.getChildAt(col);
                BorderDrawable cellBackground = new BorderDrawable();
                int borderSizeBottom = (row == rowCount - 1) ? borderSize : 0;
                int borderSizeRight = (col == colCount - 1) ? borderSize : 0;

                cellBackground.setBorderWidths(borderSize, borderSize, borderSizeRight, borderSizeBottom);

                cellBackground.setBorderColor(borderColor);
                int backgroundColor = Color.WHITE;
                // The letter row and the row-number column keep the header colour; the style pass
                // later overrides the column-name cells.
                if (col == 0 || row == 0) {
                    backgroundColor = headerColor;
                }
                cellBackground.setBackgroundColor(backgroundColor);
                cell.setBackground(cellBackground);
            }
        }
    }

    /**
     * Adds row 0: a blank corner cell, then one letter per column in order from A. The letter
     * comes from the column's position, so it only holds for as many columns as the alphabet has
     * letters.
     */
    private void addLetterHeaderRow() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        TableRow tableRow = new TableRow(context);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        table.addView(tableRow, rowParams);

        List<PreferencesHelper.DataSheetColumn> cols = this.columns;

        TextView emptyCellView = new TextView(context);
        tableRow.addView(emptyCellView);

        int colIndex = 0;

        for (PreferencesHelper.DataSheetColumn col : cols) {
            TextView tv = new TextView(context);
            String cellText = "";
            cellText += chars.charAt(colIndex);
            tv.setText(cellText);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(this.typeface);
            tableRow.addView(tv);
            colIndex++;
        }
        rowCount++;
    }

    /**
     * Appends blank rows that keep numbering from rowCount. For example, after 3 messages the
     * blank rows are numbered 5 to 30. They have one empty cell per column and no styling lists.
     */
    private void addEmptyRows(int count) {
        int basePadding = Utils.dpToPx(7, getResources());
        int indexPadding = basePadding;

        List<PreferencesHelper.DataSheetColumn> cols = this.columns;

        for (int i = 0; i < count; i++) {
            TableRow tableRow = new TableRow(context);

            TextView rowNumTv = new TextView(context);

            rowNumTv.setGravity(Gravity.CENTER);
            rowNumTv.setPadding(indexPadding, 0, indexPadding, 0);

            rowNumTv.setText("" + rowCount);
            rowCount++;
            tableRow.addView(rowNumTv);

            for (PreferencesHelper.DataSheetColumn col : cols) {
                TextView tv = new TextView(context);
                tableRow.addView(tv);
            }

            table.addView(tableRow);
        }
    }

    /**
     * Builds the column-name row, labelled "1", and puts its cells into headerCells.
     */
    @SuppressLint("RestrictedApi")
    private void addColumnNameRow() {
        int padding = Utils.dpToPx(3, getResources());
        int indexPadding = Utils.dpToPx(7, getResources());

        TableRow tableRow = new TableRow(context);

        TextView rowNumTv = new TextView(context);
        rowNumTv.setGravity(Gravity.CENTER);
        rowNumTv.setTypeface(this.typeface);
        rowNumTv.setPadding(indexPadding, 0, indexPadding, 0);
        rowNumTv.setText("1");
        tableRow.addView(rowNumTv);

        int maxTableHeaderHeight = 0;
        for (PreferencesHelper.DataSheetColumn col : columns) {
            AppCompatTextView tv = new AppCompatTextView(context);

            String fullCellName = col.getName(context);

            tv.setText(col.getName(context));

            tv.setPadding(padding, 0, padding, 0);
            tv.setTypeface(this.typeface);

            tableRow.addView(tv);
            headerCells.add(tv);

            // Overflow 1 auto-sizes the text between 1 px and 14 dp in 1 px steps. Every result
            // except 2 (wrap) is then held to one line. For overflow 3, the result depends on
            // whether the name contains a newline.
            if (resolveOverflow(col, fullCellName) == 1) {
                tv.setAutoSizeTextTypeUniformWithConfiguration(1,
                        Utils.dpToPx(14, context.getResources()), 1,
                        TypedValue.COMPLEX_UNIT_PX);
            }

            applyColumnWidth(tv, col);

            if (resolveOverflow(col, fullCellName) != 2)
                tv.setLines(1);

            // measure(0, 0) uses unspecified specs, so the measured height is the cell's natural
            // height; the tallest one sets the row height.
            tv.measure(0, 0);
            if (tv.getMeasuredHeight() > maxTableHeaderHeight) {
                maxTableHeaderHeight = tv.getMeasuredHeight();
            }

        }
        rowCount++;

        for (int i = 0; i < tableRow.getChildCount(); i++) {
            // -1 is MATCH_PARENT, so each cell stretches to the row height passed to addView
            // below, and borders line up.
            tableRow.getChildAt(i).getLayoutParams().height = -1;
        }

        //the row takes the height of its tallest cell
        table.addView(tableRow, TableLayout.LayoutParams.WRAP_CONTENT, maxTableHeaderHeight);
    }

    /**
     * One row per message, numbered from rowCount. setData must have supplied the messages before
     * a build, since the loop walks the array directly.
     */
    @SuppressLint("RestrictedApi")
    private void addMessageRows() {
        int padding = Utils.dpToPx(3, getResources());
        int indexPadding = Utils.dpToPx(7, getResources());

        List<PreferencesHelper.DataSheetColumn> cols = this.columns;

        Message[] messages = this.messages;

        boolean oddRow = true;

        for (Message message : messages) {
            TableRow tableRow = new TableRow(context);

            TextView rowNumTv = new TextView(context);
            rowNumTv.setGravity(Gravity.CENTER);
            rowNumTv.setPadding(indexPadding, 0, indexPadding, 0);
            rowNumTv.setTypeface(this.typeface);

            rowNumTv.setText("" + rowCount);
            rowCount++;
            tableRow.addView(rowNumTv);

            int maxRowHeight = 0;
            for (PreferencesHelper.DataSheetColumn col : cols) {

                // Attachment file names are gathered anew for each cell and passed with the column
                // index and thread to getDataColValue, which yields the cell text.
                List<String> attachments = new ArrayList<>();
                for (Attachment attachment : message.attachments) {
                    attachments.add(attachment.fileName);
                }
                String cellText = message.getDataColValue(context, col.index, thread, attachments.toArray(new String[0]));
                AppCompatTextView tv = new AppCompatTextView(context);
                // Same overflow handling as the header: 1 auto-sizes, 2 wraps, anything else is a
                // single line. With overflow 3, "a\nb" wraps and "ab" stays on one line.
                if (resolveOverflow(col, cellText) == 1) {
                    tv.setAutoSizeTextTypeUniformWithConfiguration(1,
                            Utils.dpToPx(14, context.getResources()), 1,
                            TypedValue.COMPLEX_UNIT_PX);
                }

                tv.setText(cellText);
                tv.setTypeface(this.typeface);

                applyColumnWidth(tv, col);
                if (resolveOverflow(col, cellText) != 2) {
                    tv.setLines(1);
                }

                if (oddRow) {
                    oddCells.add(tv);
                } else {
                    evenCells.add(tv);
                }
                tv.setPadding(padding, 0, padding, 0);
                tv.measure(0, 0);

                if (tv.getMeasuredHeight() > maxRowHeight) {
                    maxRowHeight = tv.getMeasuredHeight();
                }
                tableRow.addView(tv);
            }

            for (int i = 0; i < tableRow.getChildCount(); i++) {
                tableRow.getChildAt(i).getLayoutParams().height = -1;
            }

            //the row takes the height of its tallest cell
            table.addView(tableRow, TableLayout.LayoutParams.WRAP_CONTENT, maxRowHeight);
            // Alternates the odd and even lists row by row, starting with odd.
            oddRow = !oddRow;
        }
    }

    /**
     * Styles each cell in the list. An empty fill becomes white and an empty text colour becomes
     * black. Non-empty values go through Color.parseColor, which throws on text it cannot parse.
     * Underline is set or cleared through the paint flags, so a second pass never stacks effects.
     */
    private void applyCellStyle(List<TextView> cellViews, String fillColor, String textColor, boolean bold,
                                boolean italics, boolean allCaps, boolean underline) {

        if (disableRefresh) return;

        for (TextView myTextView : cellViews) {
            //apply fill color for background
            int fill = Color.WHITE;
            if (!TextUtils.isEmpty(fillColor)) {
                fill = Color.parseColor(fillColor);
                if (convertToHssfColors) {
                    if (palette == null) palette = new HSSFWorkbook().getCustomPalette();

                    fill = PaletteColors.toPaletteColor(fill, palette);
                }
            }
            if (myTextView.getBackground() instanceof BorderDrawable) {
                ((BorderDrawable) myTextView.getBackground()).setBackgroundColor(fill);
            }
            //text styling
            if (underline) {
                myTextView.setPaintFlags(myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                myTextView.setPaintFlags(myTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }
            myTextView.setAllCaps(allCaps);

            if (!TextUtils.isEmpty(textColor)) {
                int textColorValue = Color.parseColor(textColor);
                if (convertToHssfColors) {
                    if (palette == null) palette = new HSSFWorkbook().getCustomPalette();
                    textColorValue = PaletteColors.toPaletteColor(textColorValue, palette);
                }
                myTextView.setTextColor(textColorValue);
            } else {
                myTextView.setTextColor(Color.BLACK);
            }
            myTextView.setTypeface(typeface, fontStyleFlags(bold, italics));
        }
    }

    /**
     * Maps the two flags to one Typeface style constant; both true gives BOLD_ITALIC, neither
     * gives NORMAL.
     */
    private int fontStyleFlags(boolean bold, boolean italic) {
        int out = Typeface.NORMAL;
        if (bold && italic) {
            out = Typeface.BOLD_ITALIC;
        } else if (bold) {
            out = Typeface.BOLD;
        } else if (italic) {
            out = Typeface.ITALIC;
        }
        return out;
    }

    /**
     * Overflow 3 is resolved per value: text containing a newline becomes 2 (wrap) and anything
     * else becomes 0, as does a missing (null) value.
     */
    private int resolveOverflow(PreferencesHelper.DataSheetColumn col, String cellValue) {
        // Other values pass through unchanged: 1 means auto-size, 2 means wrap, and others are
        // treated as one line by the callers.
        int retValue = col.overflow;
        // automatic overflow: multi-line values expand, others stay on one line
        if (retValue == 3) {
            if (cellValue != null && cellValue.contains("\n")) {
                retValue = 2;
            } else {
                retValue = 0;
            }
        }
        return retValue;
    }

    /**
     * Columns and style default to the PreferencesHelper singleton, and setColsData or
     * setTableStyle can replace them before a build.
     */
    private void init(Context context) {
        this.context = context;

        preferences = PreferencesHelper.getInstance();
        this.columns = PreferencesHelper.getInstance().dataSheetCols;

        tableStyle = PreferencesHelper.getInstance().spreadsheetStyle;

    }

    /**
     * Only stores the inputs; a following refresh or buildTable renders them.
     */
    public void setData(ContactGroup thread, Message... messages) {
        this.thread = thread;
        this.messages = messages;
    }

    /**
     * Column indices are 0-based data positions. The +1 below skips the row-number column. While
     * a build is under way, the table is built again from the columns instead.
     */
    public void swapColumns(int fromColumn, int toColumn) {
        if (fromColumn == toColumn) return; // nothing to do
        // A pending build would replace this table, so rebuilding from the column list keeps the
        // result consistent.
        if (builds != shownBuild) { refresh(); return; }

        // Example: moving from 2 to 0 gives left 1 and right 3 after the shift. Removing both
        // cells and inserting the right one at 1 and then the left one at 3 restores both
        // positions swapped.
        int leftColumn = Math.min(fromColumn, toColumn);
        int rightColumn = Math.max(fromColumn, toColumn);

        leftColumn++; //padding from rows column
        rightColumn++; //padding from rows column

        //swap columns in each row
        for (int i = 1; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            View left = row.getChildAt(leftColumn);
            // getChildAt returns null past the end, so a row lacking either cell stops the loop.
            if (!(left instanceof TextView)) break; //no further rows
            View right = row.getChildAt(rightColumn);
            if (!(right instanceof TextView)) break; //no further rows

            row.removeView(left);
            row.removeView(right);

            row.addView(right, leftColumn);
            row.addView(left, rightColumn);
        }

        if (listener != null) listener.onChanged(this);
    }

    /**
     * Restyles the cells of the last build; a style change waits for a build that is running.
     */
    public synchronized void applyTableStyle() {

        if (disableRefresh) return;

        // Synchronized so it cannot restyle lists that a build is clearing; the build itself calls
        // this while already holding the same lock.
        if (tableStyle == null) this.tableStyle = preferences.spreadsheetStyle;

        applyCellStyle(headerCells, tableStyle.headerFillColor, tableStyle.headerTextColor,
                tableStyle.headerBold, tableStyle.headerItalic, tableStyle.headerUp, tableStyle.headerUnderline);
        applyCellStyle(oddCells, tableStyle.oddFillColor, tableStyle.oddTextColor,
                tableStyle.oddBold, tableStyle.oddItalic, tableStyle.oddUp, tableStyle.oddUnderline);
        applyCellStyle(evenCells, tableStyle.evenFillColor, tableStyle.evenTextColor,
                tableStyle.evenBold, tableStyle.evenItalic, tableStyle.evenUp, tableStyle.evenUnderline);
    }

    public void setColsData(List<PreferencesHelper.DataSheetColumn> columns) {
        this.columns = columns;
    }

    public void setDisableRefresh(boolean disableRefresh) {
        this.disableRefresh = disableRefresh;
    }

    public void setListener(OnSheetChangedListener listener) {
        this.listener = listener;
    }

    public void setShouldConvertToHSSFColors(boolean shouldConvertToHSSFColors) {
        this.convertToHssfColors = shouldConvertToHSSFColors;
    }

    public void setTableStyle(TableStyle tableStyle) {
        this.tableStyle = tableStyle;
    }

    /**
     * Rebuilds with the stored columns, or with the preferences columns when none were set.
     */
    public void refresh() {
        if (columns == null) {
            buildTable(PreferencesHelper.getInstance().dataSheetCols);
        } else {
            buildTable(columns);
        }
    }

    /**
     * The new table is built completely before it replaces the shown one in onPostExecute. Until
     * then the shown table stays attached. Builds run one at a time, because they share the cell
     * lists. A build that is no longer the newest one asked for when it gets the lock builds
     * nothing, so the table and cell lists that restyling, Remove and moves act on are those of the
     * newest build, the one shown in the end; a build that finishes after a later one is not shown.
     */
    public void buildTable(final List<PreferencesHelper.DataSheetColumn> cols) {

        if (disableRefresh) return;

        // Each request takes the next build number before the task starts. A task that finds
        // builds has moved on returns without building, which leaves builtTable null.
        final int build = ++builds;
        AsyncTasks.execute(new AsyncTasks.TaskCallback<Void>() {
            private TableLayout builtTable;

            @Override
            public Void doInBackground() {
                synchronized (MessagesSpreadSheet.this) {
                    if (build != builds) return null;
                    table = new TableLayout(getContext());

                    setColsData(cols); //columns to display

                    clearCells();
                    // The Calibri asset is loaded once and kept for later builds.
                    if (typeface == null) typeface = Typeface.createFromAsset(context.getAssets(), "calibri.ttf");

                    addLetterHeaderRow();
                    addColumnNameRow();
                    addMessageRows();
                    // 26 blank rows follow the data, so the sheet looks like an open spreadsheet.
                    addEmptyRows(26);

                    applyCellBorders();

                    applyTableStyle();

                    builtTable = table;
                    return null;
                }
            }

            @Override
            public void onPostExecute(Void result, AsyncTasks.TaskResult taskResult) {
                super.onPostExecute(result, taskResult);
                // Skips builds that did nothing, and any build older than the one already
                // attached.
                if (builtTable == null || build < shownBuild) return;
                shownBuild = build;
                removeAllViews();
                addView(builtTable);
                if (listener != null) {
                    listener.onChanged(MessagesSpreadSheet.this);
                }
            }
        });
    }

    public boolean isDisableRefresh() {
        return disableRefresh;
    }

    /**
     * position is a 0-based data column. The letter row loses its last letter, so the remaining
     * letters stay contiguous from A. While a build is under way, the table is built again from
     * the columns instead.
     */
    public void removeColumn(int position) {
        // Relies on a shown build existing, because table must already be set.
        if (builds != shownBuild) { refresh(); return; }
        ViewGroup lettersRow = (ViewGroup) table.getChildAt(0);
        // The letter row drops its last cell rather than the removed one, so the letters stay A,
        // B, C… with no gap.
        lettersRow.removeViewAt(lettersRow.getChildCount() - 1);

        // +1 skips the row-number cell; the loop starts at row 1, after the letter row.
        int columnIndex = position + 1;
        for (int i = 1; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);

            View textView = row.getChildAt(columnIndex);
            row.removeView(textView);

            if (oddCells.contains(textView)) oddCells.remove(textView);
            if (evenCells.contains(textView)) evenCells.remove(textView);
        }
        if (listener != null) listener.onChanged(this);
    }

}
