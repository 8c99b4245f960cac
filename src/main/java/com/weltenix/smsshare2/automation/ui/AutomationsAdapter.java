/*
 * Backs the automations RecyclerView and tracks multi-selection by list position. The activity
 * supplies the list through setAutomations and gets taps back through ItemClickListener. Each
 * bound row shows the name, a summary, a checkmark and a collage of icons for its destinations'
 * path modes. Because the selection is kept as positions rather than items, every removal has to
 * shift or drop the stored positions, and setAutomations clears the selection.
 */
package com.weltenix.smsshare2.automation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;

import res.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutomationsAdapter extends RecyclerView.Adapter<AutomationsAdapter.ViewHolder>
{
    /**
     * Held by reference: setAutomations stores the caller's list, and removals change that list in
     * place.
     */
    List<Automation> automations = new ArrayList<>();
    /**
     * Indices into automations, valid only while the list order stays the same.
     */
    Set<Integer> selectedPositions = new HashSet<>();
    private ItemClickListener listener;
    private boolean selectionEnabled = false;

    /**
     * Does not touch selectedPositions; callers have to keep it consistent.
     */
    private void removeItem(int position)
    {
        automations.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only empties the set and asks for no redraw, so callers follow it with a change such as
     * setSelectionEnabled(false).
     */
    public void clearSelection()
    {
        selectedPositions.clear();
    }

    public Automation getItem(int position)
    {
        return automations.get(position);
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect the adapter.
     */
    public Set<Integer> getSelectedPositions()
    {
        return selectedPositions;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        Automation item = automations.get(position);
        holder.name.setText(item.name);
        holder.itemView.setTag(item);

        // A checkmark shows only while selection is enabled, so leftover positions never show
        // checks in normal mode.
        boolean selected = selectionEnabled && selectedPositions.contains(position);
        holder.icon.setImageResource(selected ? R.drawable.icon_checked : R.drawable.icon_unchecked);

        // Create icons
        Set<Integer> storageIcons = new HashSet<>();
        // A set, so destinations sharing a pathMode add one icon. A null saveLocations gives an
        // empty collage.
        if (item.saveLocations != null) {
            for (AutomationDestination destination : item.saveLocations) {
                storageIcons.add(destination.pathMode);
            }
        }
        holder.storage.setImageBitmap(AutomationHelper.createCollage(holder.itemView.getContext(), 30, 3, storageIcons.toArray(new Integer[0])));

        holder.summery.setText(AutomationHelper.getAutomationSummary(holder.itemView.getContext(), item));

        // The click position is found again at click time from the item stored in the tag.
        // Removals only call notifyItemRemoved, so the position captured at bind time can be out
        // of date.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null) {
                    listener.onItemClick(automations.indexOf((Automation)view.getTag()));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (listener != null) {
                    listener.onItemLongClick(automations.indexOf((Automation)view.getTag()));
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return automations.size();
    }

    /**
     * The order follows the HashSet's iteration, not the list order.
     */
    public List<Automation> getSelectedItems()
    {
        List<Automation> result = new ArrayList<>();
        for (int pos : selectedPositions) {
            result.add(automations.get(pos));
        }
        return result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_automation, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Removes one item and rewrites the selection: lower positions stay, the removed index is
     * dropped, and higher ones move down by one. For example, selection {1,3,5} with index 3
     * becomes {1,4}.
     */
    public void removeAutomation(Automation automation)
    {
        int index = automations.indexOf(automation);
        if (index != -1) {
            automations.remove(index);
            Set<Integer> shifted = new HashSet<>();
            for (int pos : selectedPositions) {
                if (pos < index) {
                    shifted.add(pos);
                } else if (pos > index) {
                    shifted.add(pos - 1);
                }
            }
            selectedPositions.clear();
            selectedPositions.addAll(shifted);
        }
        notifyItemRemoved(index);
    }

    /**
     * Removes from the highest position down, so each removal leaves the lower positions still
     * valid. For example, {2,5} removes 5 first, then 2. The selection set itself is left as it
     * is.
     */
    public void removeSelectedItems()
    {
        List<Integer> positions = Arrays.asList(selectedPositions.toArray(new Integer[0]));
        Collections.sort(positions, (a, b) -> b.compareTo(a));
        for (int position : positions) {
            removeItem(position);
        }
    }

    public void setListener(ItemClickListener l)
    {
        listener = l;
    }

    /**
     * The selection is cleared because old positions have no meaning in a new list.
     */
    public void setAutomations(List<Automation> automations)
    {
        this.automations = automations;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Every row is redrawn only on an actual change, since the flag affects each row's checkmark.
     */
    public void setSelectionEnabled(boolean selectionEnabled)
    {
        if (this.selectionEnabled != selectionEnabled) {
            this.selectionEnabled = selectionEnabled;
            notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position)
    {
        setSelected(position, !selectedPositions.contains(position));
    }

    /**
     * position is boxed to Integer, so remove drops that value from the set.
     */
    public void setSelected(int position, boolean selected)
    {
        if (selected) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
        notifyItemChanged(position);
    }

    public interface ItemClickListener
    {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.icon)
        public ImageView icon;

        @BindView(R.id.name)
        public TextView name;

        @BindView(R.id.summery)
        public TextView summery;

        @BindView(R.id.storage)
        ImageView storage;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
