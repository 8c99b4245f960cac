/*
 * Shows the data-sheet columns from PreferencesHelper as a draggable list. Each row has the column
 * name, an optional width and overflow summary, and a hint marker that opens a tooltip. Removing a
 * row edits the shared dataSheetCols list directly and notifies the adapter, while editing is
 * handed to the interaction listener. Columns with index 0 or 1 cannot be removed, and
 * setPropsVisible toggles the width summary and edit button for all rows.
 */
package com.weltenix.smsshare2.lists;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.TooltipHelper;

import es.dmoral.toasty.Toasty;

import app.ids.ArrayRes2;
import app.ids.ColorRes;
import app.ids.IdGroupThree;
import app.ids.IdRes;
import app.ids.LayoutRes;

import java.util.List;

public class DataColsList extends ListRecyclerView<PreferencesHelper.DataSheetColumn> {
    /**
     * Passed as the request code so the interaction listener can tell an edit request from this
     * list.
     */
    private static final int EDIT_DATA_COL_REQ = 1523;

    /**
     * Indexed by a column's index and filled in setupList, which runs from the superclass
     * constructor. Adding an initializer here would overwrite the loaded arrays once that
     * constructor returns.
     */
    private String[] columnNames, columnHints;
    private boolean propsVisible = true;

    public DataColsList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupList(Context context) {
        // Loaded before super.setupList attaches the adapter, so they exist when rows are bound.
        columnNames = context.getResources().getStringArray(ArrayRes2.dataColNames);
        columnHints = context.getResources().getStringArray(ArrayRes2.dataColHints);
        super.setupList(context);
    }

    @Override
    protected int getDragItemResId() {
        return IdRes.dragHandle;
    }

    @Override
    protected int getItemLayoutResId() {
        return LayoutRes.dataColItem;
    }

    @Override
    protected List<PreferencesHelper.DataSheetColumn> getItems() {
        return PreferencesHelper.getInstance().dataSheetCols;
    }

    @Override
    protected void initItemView(final View itemView) {
        super.initItemView(itemView);

        final View removeButton = itemView.findViewById(IdRes.removeButton);
        final View editButton = itemView.findViewById(IdRes.editButton);
        final View moreButton = itemView.findViewById(IdRes.itemContent);

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int mandatory = 0; // Columns 0 and 1 can't be removed
                for(PreferencesHelper.DataSheetColumn col: PreferencesHelper.getInstance().dataSheetCols)
                    if(col.index == 0 || col.index == 1) mandatory++;

                // At least one removable column must stay. With columns 0, 1 and 5, mandatory is 2
                // and size 3 is not above 3, so the warning shows instead.
                if(PreferencesHelper.getInstance().dataSheetCols.size() <= mandatory+1)
                    Toasty.warning(getContext(), IdGroupThree.minColumnsWarning, Toast.LENGTH_LONG).show();
                else {
                    final PreferencesHelper.DataSheetColumn column = (PreferencesHelper.DataSheetColumn) view.getTag();
                    // The position is looked up before removal because notifyItemRemoved needs the
                    // old index, which the observer forwards as onItemRemoved.
                    final int position = PreferencesHelper.getInstance().dataSheetCols.indexOf(column);
                    PreferencesHelper.getInstance().dataSheetCols.remove(column);
                    getAdapter().notifyItemRemoved(position);
                }
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final PreferencesHelper.DataSheetColumn column = (PreferencesHelper.DataSheetColumn) view.getTag();
                // Only the column index reaches the listener, not the column object.
                notifyItemInteraction(EDIT_DATA_COL_REQ, column.index);
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row content acts as the edit button only while the properties are
                // shown.
                if(editButton.getVisibility() == View.VISIBLE)
                    editButton.performClick();
            }
        });
    }

    @Override
    protected void bindItemView(View itemView, PreferencesHelper.DataSheetColumn col, int position) {
        // Bind the data to the view
        final TextView name = itemView.findViewById(IdRes.columnName);
        final TextView hint = itemView.findViewById(IdRes.columnHint);
        final View removeButton = itemView.findViewById(IdRes.removeButton);
        final View editButton = itemView.findViewById(IdRes.editButton);
        final TextView widthLimit = itemView.findViewById(IdRes.widthLimit);

        if(propsVisible) {
            widthLimit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);

            String limts = "";
            if(col.autoWidth)
                limts = "" + getContext().getString(IdGroupThree.autoWidthFormat, col.width);
            else
                limts = "" + getContext().getString(IdGroupThree.fixedWidthFormat, col.width);
            // Overflow mode 0 adds nothing. Other values pick their label from overflowModes by
            // that value.
            if(col.overflow != 0)
                limts += ", " + getResources().getStringArray(ArrayRes2.overflowModes)[col.overflow];

            widthLimit.setText(limts);
        } else {
            widthLimit.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }

        name.setText(columnNames[col.index]);
        // INVISIBLE rather than GONE keeps the row layout aligned for the two mandatory columns.
        if(col.index == 0 || col.index == 1)
            removeButton.setVisibility(View.INVISIBLE);
        else
            removeButton.setVisibility(View.VISIBLE);
        // The click listeners set up in initItemView read the column back from these tags.
        removeButton.setTag(col);
        editButton.setTag(col);

        final String hintText = columnHints[col.index];
        if(TextUtils.isEmpty(hintText))
            hint.setVisibility(View.GONE);
        else {
            // A hint starting with [W] is shown as a warning and its three-character prefix is
            // stripped, so "[W]Too wide" becomes "Too wide".
            final boolean warn = hintText.startsWith("[W]");
            final String text = warn ? hintText.substring(3) : hintText;
            hint.setVisibility(View.VISIBLE);
            final int color = ContextCompat.getColor(getContext(), warn ? ColorRes.hintWarning : ColorRes.hintInfo);
            hint.setTextColor(color);
            // The row shows only a one-character marker in the hint colour, and the full text
            // appears in the tooltip.
            hint.setText(warn ? "f" : "Z");
            // The listener is replaced on each bind so it captures this row's text and colour.
            hint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TooltipHelper.showTooltip(getContext(), v, text, color, -1);
                }
            });
        }
    }

    public void setPropsVisible(boolean visible) {
        propsVisible = visible;
        // A full rebind is needed because visibility is applied in bindItemView.
        getAdapter().notifyDataSetChanged();
    }
}
