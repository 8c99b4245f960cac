/*
 * Backs the list of an automation's save locations with a mutable list that the adapter shares
 * with its owner. setLocations swaps in the caller's list, addLocation appends to it, and the
 * delete button removes from it; each change is followed by the matching RecyclerView
 * notification. Binding reads each AutomationDestination's pathMode to pick an icon and a label
 * from CloudStorageSetup's arrays. It then asks the destination to resolve its folder with the
 * current automationName. setFilter only replaces that name and rebinds every row.
 */
package com.weltenix.smsshare2.automation.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.automation.AutomationDestination;

import app.cloudsync.CloudStorageSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an automation's save locations: the storage icon and label with the account, and the
 * folder the backup goes to, resolved with the automation name set by setFilter. The delete button
 * removes the row itself, then tells the OnItemDeleteListener.
 */
public class SaveLocationsAdapter extends RecyclerView.Adapter<SaveLocationsAdapter.ViewHolder> {
    /**
     * Used to inflate rows and to look up label strings.
     */
    private final Context context;
    /**
     * Never null; the editor stores this very list in the automation.
     */
    public List<AutomationDestination> locations = new ArrayList<>();
    /**
     * Optional; when it is null, a delete still removes the row.
     */
    private OnItemDeleteListener deleteListener;
    /**
     * Null until setFilter is called, and passed as is to resolvePath on every bind.
     */
    private String automationName;

    public interface OnItemDeleteListener {
        void onItemDeleted(AutomationDestination location, int position);
    }

    public SaveLocationsAdapter(Context context) {
        this.context = context;
    }

    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * A null list starts an empty one. The list given is kept as it is, not copied.
     */
    public void setLocations(List<AutomationDestination> locations) {
        this.locations = locations != null ? locations : new ArrayList<AutomationDestination>();
        // A full refresh, because the new list may differ from the old one in both length and
        // content.
        notifyDataSetChanged();
    }

    public List<AutomationDestination> getLocations() {
        return locations;
    }

    public void addLocation(AutomationDestination location) {
        locations.add(location);
        // Only the new last index is announced; with 3 rows, the new row is position 3.
        notifyItemInserted(locations.size() - 1);
    }

    public void setFilter(String automationName) {
        this.automationName = automationName;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_save_location, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AutomationDestination location = locations.get(position);
        // pathMode indexes both CloudStorageSetup arrays, so it must lie within their bounds:
        // titleIds gives the drawable and summaryIds the label string.
        holder.icon.setImageResource(CloudStorageSetup.titleIds[location.pathMode]);
        String title = context.getString(CloudStorageSetup.summaryIds[location.pathMode]);
        // TextUtils.isEmpty covers both null and empty, so only a real cloudPath is appended in
        // parentheses after the label.
        if (!TextUtils.isEmpty(location.cloudPath)) {
            title = title + " (" + location.cloudPath + ")";
        }
        holder.title.setText(title);
        holder.path.setText(location.resolvePath(automationName));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // earlier deletes shift rows without rebinding them. NO_POSITION means the row is
                // being removed or is unbound, so the tap is ignored.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) return;
                // The item leaves the shared list before the notification, so getItemCount already
                // matches when RecyclerView animates. The listener gets the removed item and its
                // former index.
                AutomationDestination removed = locations.remove(index);
                notifyItemRemoved(index);
                if (deleteListener != null) {
                    deleteListener.onItemDeleted(removed, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * Holds the four row views, looked up once from item_save_location.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView path;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.save_location_icon);
            title = itemView.findViewById(R.id.save_location_title);
            path = itemView.findViewById(R.id.save_location_path);
            delete = itemView.findViewById(R.id.save_location_delete);
        }
    }
}
