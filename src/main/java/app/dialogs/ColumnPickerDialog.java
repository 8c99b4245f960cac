/*
 * Lets the user pick one more data-sheet column from those not yet in use. Each item is an index
 * into the parallel string arrays of titles and descriptions, and the index is offered only when
 * no existing data-sheet column already uses it and it is not one of the fixed excluded indexes.
 * loadItems builds that list once and caches it. bindItem shows the title and a tappable
 * description that opens a tooltip. A click is passed to the base class and then closes the
 * dialog.
 */
package app.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.TooltipHelper;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.Arrays;

import app.dialog.RecyclerListDialog;
import app.ids.ArrayRes;
import app.ids.ColorRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.StringRes;

public class ColumnPickerDialog extends RecyclerListDialog<Integer> {

    /**
     * Indexed by column number, like descriptions; bindItem reads both arrays with the same index,
     * so descriptions must be at least as long as titles.
     */
    private final String[] titles;
    private final String[] descriptions;
    private List<Integer> columns;

    /**
     * Indexes 0 and 1 are never offered, even when the data sheet does not use them.
     */
    private static final int[] excludedIndexes = new int[]{0, 1};

    public ColumnPickerDialog(Context context) {
        titles = context.getResources().getStringArray(ArrayRes.titles);
        descriptions = context.getResources().getStringArray(ArrayRes.descriptions);
    }

    @Override
    protected String getTitleText() {
        return getString(StringRes.columnPickerTitle);
    }

    @Override
    protected int getItemLayoutId() {
        return LayoutRes.columnPickerItem;
    }

    @Override
    public List<Integer> loadItems() {
        // The list is built only on the first call and reused afterwards, so preference changes
        // made while this dialog instance lives are not reflected.
        if (columns == null) {
            columns = new ArrayList<>();
            List<PreferencesHelper.DataSheetColumn> dataSheetCols = PreferencesHelper.getInstance().dataSheetCols;
            int indexes[] = new int[dataSheetCols.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = dataSheetCols.get(i).index;
            }
            // Example: with five titles and data-sheet columns using index 3, the loop skips 0 and
            // 1 (excluded) and 3 (in use), leaving [2, 4].
            for (int i = 0; i < titles.length; i++) {
                if (!Arrays.contains(indexes, i) && !Arrays.contains(excludedIndexes, i)) {
                    columns.add(i);
                }
            }
        }
        return columns;
    }

    @Override
    protected void bindItem(View cell, final Integer item) {
        TextView titleView = (TextView) cell.findViewById(IdRes.titleView);
        final TextView descriptionView = (TextView) cell.findViewById(IdRes.descriptionView);
        titleView.setText(titles[item]);
        String description = descriptions[item];
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            // A "[W]" prefix marks a description shown as a warning
            boolean dangerous = false;
            if (description.startsWith("[W]")) {
                dangerous = true;
                // Drops the three characters of "[W]" so the tooltip shows only the text after the
                // marker.
                description = description.substring(3);
            }
            descriptionView.setVisibility(View.VISIBLE);
            // The same color is used for the description text and passed to the tooltip, so
            // warnings look the same in both places.
            final int color = ContextCompat.getColor(getContext(), dangerous ? ColorRes.accent : ColorRes.normal);
            descriptionView.setTextColor(color);
            descriptionView.setText(dangerous ? "f" : "Z");
            // Copied into a final local because the anonymous listener can only capture
            // effectively final variables, and description is reassigned above.
            final String finalDescription = description;
            descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TooltipHelper.showTooltip(getContext(), v, finalDescription,
                            color, -1);
                }
            });
        }
    }

    @Override
    protected void onItemClicked(View cell, Integer item, int position) {
        super.onItemClicked(cell, item, position);
        // Runs after the base handling, and the state-loss variant avoids an exception if the host
        // has already saved its state.
        dismissAllowingStateLoss();
    }

}
