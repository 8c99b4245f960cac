/*
 * Backs the ZIP entry list with one checkbox row per name and keeps the user's choice in a set of
 * checked names rather than in the rows. Each checkbox carries its name as a tag, so the single
 * listener attached in onCreateViewHolder updates the right entry however rows are recycled.
 * SelectionListener is notified only when the set actually changes, through a row or through
 * selectAll. The activity reads the live set through getCheckedItems.
 */
package com.weltenix.smsshare2.restore.importfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ZipHeaderAdapter extends RecyclerView.Adapter<ZipHeaderAdapter.ZipHeaderHolder> {

    private final String[] items;
    private final Set<String> checkedItems;
    private SelectionListener listener;

    public ZipHeaderAdapter(@NonNull Set<String> items) {
        // The names are copied once into an array, which fixes row order to the set's iteration
        // order at construction.
        this.items = items.toArray(new String[]{});
        this.checkedItems = new HashSet<>();
    }

    @NonNull
    public Set<String> getCheckedItems() {
        // Returns the live set, not a copy, so later changes from the rows show through to anyone
        // holding this reference.
        return checkedItems;
    }

    public boolean isAllChecked() {
        // Comparing sizes is enough because the set only ever holds names taken from items. With
        // an empty list this returns true.
        return checkedItems.size() == items.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ZipHeaderHolder holder, int position) {
        String item = items[position];
        boolean isChecked = checkedItems.contains(item);
        holder.titleView.setText(item);
        // The tag is set before setChecked because setChecked can fire the listener, which must
        // see this row's name. The state comes from checkedItems, so add or remove then finds
        // nothing to change and no event fires.
        holder.checkBox.setTag(item);
        holder.checkBox.setChecked(isChecked);
    }

    @NonNull
    @Override
    public ZipHeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_zip_header, parent, false);

        final ZipHeaderHolder holder = new ZipHeaderHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.checkBox.toggle();
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String item = (String) compoundButton.getTag();
                if (b) {
                    // add and remove return false when the set already matches, so rebinding and
                    // repeated toggles do not notify.
                    if (checkedItems.add(item)) {
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                } else {
                    if (checkedItems.remove(item)) {
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                }
            }
        });
        return holder;
    }

    public void selectAll(boolean checked) {
        boolean modified;
        if (checked) {
            modified = checkedItems.addAll(Arrays.asList(items));
        } else {
            // Clearing counts as a change only if something was checked.
            modified = checkedItems.size() > 0;
            checkedItems.clear();
        }
        if (modified) {
            // Rows are rebound so that every checkbox shows the new state.
            notifyDataSetChanged();

            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public class ZipHeaderHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView titleView;

        public ZipHeaderHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
