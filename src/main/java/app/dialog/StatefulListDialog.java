/*
 * Base for a rounded dialog that loads its list as a task and switches between loading, error and
 * list views. createContentView inflates a fixed layout, wires the adapter and calls startLoading.
 * startLoading either shows the no-network state or runs loadItems through AsyncTasks. On success
 * the result goes to the adapter and the list is shown; on failure the exception is logged and an
 * error panel with a help link appears. Rows carry their position as a tag, so the shared click
 * handler can find the item, call onItemClicked and notify a listener taken on attach.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.IdGroupThree;
import app.ids.IdRes;
import app.ids.LayoutRes;

import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StatefulListDialog<T> extends RoundCornersDialog {

    protected abstract void bindItem(View itemView, T item);

    protected abstract List<T> loadItems() throws Exception;

    /** Optional Methods: Override to customize values returned from this methods */
    protected int getItemLayoutId() {
        // inflateItemView passes this value straight to inflate, so subclasses override it with a
        // real layout.
        return -1;
    }

    protected void onItemViewCreated(View itemView) {   }

    protected void onItemClicked(View itemView, T item, int position) {   }

    protected boolean hasItemDecoration() {
        return true;
    }

    /** Private Methods / Members */
    private ListAdapter adapter;
    /**
     * Starts empty so getItemCount works before the first load completes. setItems replaces the
     * reference rather than copying into it.
     */
    private List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private View errorView;
    private View loadingView;
    private AsyncTasks.TaskResult currentTask;
    private TextView errorTitle;
    private TextView errorButton;

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder.
            int position = (int)view.getTag();
            T item = items.get(position);
            onItemClicked(view, item, position);
            // The listener is called after the subclass hook, and only if onAttach found one.
            if(listener != null) {
                listener.onThemeItemSelected(StatefulListDialog.this, item);
            }
        }
    };

    private void startLoading() {
        // Resets to the loading state before each attempt, so a retry hides any earlier list or
        // error panel.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Without a network no task is started, and the no-internet panel offers a retry instead.
        if(!SmsShareUtils.isNetworkAvailable(getContext())) {
            showNoNetwork();
        } else {
            currentTask = AsyncTasks.execute(new AsyncTasks.TaskCallback<List<T>>() {
                @Override
                public List<T> doInBackground() throws Exception {
                    // loadItems may throw; the callback's onError handles the failure with logging
                    // and the error panel.
                    return loadItems();
                }

                @Override
                public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                    AppLog.logException(e);
                    showError();
                    super.onError(e, taskResult);
                }

                @Override
                public void onSuccess(List<T> result, AsyncTasks.TaskResult taskResult) {
                    // setItems swaps the list and refreshes the adapter before the list becomes
                    // visible.
                    adapter.setItems(result);
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    super.onSuccess(result, taskResult);
                }
            });
        }
    }

    private void showError() {
        errorTitle.setText(IdGroupThree.load_error);
        errorButton.setText(IdGroupThree.learn_more);
        errorView.setVisibility(View.VISIBLE);
        // The list was already hidden by startLoading, so only the loading and error views change
        // here.
        loadingView.setVisibility(View.GONE);
        // The click listener is replaced on each call, so the button's action matches the last
        // state shown.
        errorButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SmsShareUtils.openFaq(getActivity());
            }
        });
    }

    private void showNoNetwork() {
        errorTitle.setText(IdGroupThree.no_internet);
        errorButton.setText(IdGroupThree.try_again);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // On retry, startLoading sets these visibilities again and rechecks the network.
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                startLoading();
            }
        });
    }

    protected View inflateItemView(LayoutInflater inflater, ViewGroup container) {
        View itemView = inflater.inflate(getItemLayoutId(), container, false);
        onItemViewCreated(itemView);
        return itemView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent. Each id looked up below must exist in this layout, because
        // the later visibility and text calls use the views directly.
        View conent = inflater.inflate(LayoutRes.stateful_data_dialog, null);
        errorView = conent.findViewById(IdRes.error_view);
        errorTitle = conent.findViewById(IdRes.error_title);
        errorButton = conent.findViewById(IdRes.error_button);
        loadingView = conent.findViewById(IdRes.lnr_loading_content);
        recyclerView = conent.findViewById(IdRes.recycler_view);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        setupRecyclerView(recyclerView);
        // Loading starts as soon as the content view is built, after the adapter is attached.
        startLoading();
        return conent;
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if(hasItemDecoration()) {
            ListDividerDecoration decoration = new ListDividerDecoration(getContext());
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListItemHolder> {

        public class ListItemHolder extends RecyclerView.ViewHolder {
            public ListItemHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        @NonNull
        @Override
        public ListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflateItemView(inflater, parent);
            itemView.setOnClickListener(itemClickHandler);
            return new ListItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ListItemHolder holder, int position) {
            // Rewritten on every bind so a recycled view reports its current position.
            holder.itemView.setTag(position);
            StatefulListDialog.this.bindItem(holder.itemView, items.get(position));
        }

        public void setItems(List<T> items) {
            // Empties the previous list object, then points the field at the new one without
            // copying it.
            StatefulListDialog.this.items.clear();
            StatefulListDialog.this.items = items;
            // A full refresh, since the old and new lists are not compared.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private OnRowClickListener listener;
    public interface OnRowClickListener<T> {
        void onThemeItemSelected(StatefulListDialog listDialog, T dataItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment listener takes precedence over the host context; if neither implements
        // the interface, listener stays null.
        if(getParentFragment() != null && getParentFragment() instanceof OnRowClickListener) {
            listener = (OnRowClickListener)getParentFragment();
        } else if(context instanceof OnRowClickListener) {
            listener = (OnRowClickListener)context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
