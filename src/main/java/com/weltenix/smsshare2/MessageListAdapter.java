/*
 * Feeds a RecyclerView with one conversation's messages and, unless the preference to show dates
 * with messages is on, puts a date header row before the first message of each new day. All rows
 * live in one Object array of Message and Date entries built by setItems, and the adapter methods
 * index that array, so every position counts header rows. The selection is a set of Message
 * objects changed by check boxes, date ranges and selectAll, and each change is reported through
 * Listener.onSelectionChanged. Text search runs through MessageFilter, which reports the positions
 * of matching rows. The last successful query is run again whenever updateItems replaces the
 * messages.
 */
package com.weltenix.smsshare2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public final ContactGroup dataStore;

    private final Context context;
    private boolean allSelected = false;
    /**
     * Rows in display order: each entry is either a Message (view type 0) or a Date for a day
     * header (view type 1).
     */
    private Object[] items;
    /**
     * The list last passed to setItems, kept so refreshDates can rebuild the rows when the header
     * preference changes.
     */
    private List<Message> messages;
    /**
     * Set from the first and last message of the list; an empty list leaves them unchanged, so
     * they may be null or refer to an older list.
     */
    private Calendar firstDate, lastDate;
    /**
     * Membership depends on Message's equals and hashCode, and rebuilding the rows does not clear
     * it.
     */
    private Set<Message> selectedMessages;

    private String highlight = null;
    private boolean showDates = true;

    /**
     * Query of the last filter pass that found matches; it is null after a pass with no results,
     * and updateItems then reports no results again.
     */
    private CharSequence lastQuery;
    private MessageFilter filter;

    /**
     * Derives the old height from the previous bounds and compares it with the current height,
     * sending nothing when they are equal or no listener is set.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int old = oldBottom - oldTop;
            int neww = v.getHeight();
            if (neww != old && listener != null)
                listener.onItemHeightChanged(neww, old);
        }
    };

    private Listener listener;

    public MessageListAdapter(Context context, ContactGroup dataStore, List<Message> items) {
        this.context = context;
        this.dataStore = dataStore;
        this.selectedMessages = new HashSet<>();
        setItems(items);
    }

    /**
     * Expects messages in ascending date order: firstDate comes from the first item, lastDate from
     * the last, and a header is added only when a message falls after the midnight that ends the
     * previous header's day.
     */
    private void setItems(List<Message> items) {
        messages = items;
        PreferencesHelper pref = PreferencesHelper.getInstance();

        AppLog.logInfoForced("loadData " + items.size(), false);
        if (items.size() > 0) {
            firstDate = Calendar.getInstance();
            firstDate.setTime(items.get(0).date);

            lastDate = Calendar.getInstance();
            lastDate.setTime(items.get(items.size() - 1).date);
        }

        Calendar cal = Calendar.getInstance();
        // This local shadows the field and holds the start of the day after the last header; it is
        // null until the first header is added.
        Date lastDate = null;
        int seqNumber = 1;
        List<Object> list = new ArrayList<>();
        // Headers are built only when the preference is off, and refreshDates relies on this
        // inverse relation.
        showDates = !pref.showDatesWithMessages;
        for (Message msg : items) {
            // Example: messages on day 1 at 10:00 and 15:00 and on day 2 at 09:00 give a header,
            // the 10:00 message (boundary now day 2 at 00:00), the 15:00 message, then a second
            // header and the day 2 message.
            if (showDates && (lastDate == null || msg.date.after(lastDate))) {
                cal.setTime(msg.date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                lastDate = cal.getTime();
                list.add(msg.date);
            }

            // Numbers run 1, 2, 3 over messages only, so header rows do not shift them.
            msg.seqNumber = seqNumber++;
            list.add(msg);
        }

        AppLog.logInfoForced("loadData finish " + list.size(), false);
        this.items = list.toArray(new Object[0]);
    }

    public Calendar getFirstDate() {
        return firstDate;
    }

    /**
     * Returns the row index of a selected message, counting header rows. It returns -1 when
     * nothing is selected or when that message is not among the rows. With several messages
     * selected, which one is taken depends on HashSet iteration order.
     */
    public int getSelectedPosition() {
        if (selectedMessages.size() == 0)
            return -1;
        return Arrays.asList(items).indexOf(selectedMessages.iterator().next());
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new MessageFilter();
        return filter;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        return items[position] instanceof Message ? 0 : 1;
    }

    public Calendar getLastDate() {
        return lastDate;
    }

    public Collection<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Selects or deselects each message whose time lies from from (inclusive) up to to
     * (exclusive), then redraws all rows and notifies the listener once.
     */
    public void selectByDateRange(Date from, Date to, boolean select) {
        for (Object item : items) {
            if (item instanceof Message) {
                Message message = (Message) item;

                if (message.date.getTime() >= from.getTime() && message.date.getTime() < to.getTime()) {
                    if (select)
                        selectedMessages.add(message);
                    else
                        selectedMessages.remove(message);
                }
            }
        }

        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged();
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the selection with every message row or with nothing, and redraws all rows before
     * the listener is told.
     */
    public void selectAll(boolean selected) {
        selectedMessages.clear();

        if (selected)
            for (Object item : items)
                if (item instanceof Message)
                    selectedMessages.add((Message) item);

        notifyDataSetChanged();

        allSelected = selected;
        if (listener != null)
            listener.onSelectionChanged();
    }

    /**
     * Reruns the last successful query so the positions sent to the listener match the new rows;
     * with no such query, the rerun ends in onNoResults. The filter works asynchronously, so its
     * results arrive after this redraw.
     */
    public void updateItems(List<Message> items) {
        setItems(items);
        getFilter().filter(lastQuery);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            final Message message = (Message) items[position];

            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.messageView.setMessage(message);
            // A recycled view still carries the listener bound to its former message, and
            // setChecked would otherwise add that message to the selection or remove it.
            messageViewHolder.messageView.setOnCheckedChangeListener(null);
            messageViewHolder.messageView.setChecked(selectedMessages.contains(message));
            messageViewHolder.messageView.setHighlight(highlight);
            messageViewHolder.messageView.setAsyncImageLoading(true);

            messageViewHolder.messageView.bindMessage();

            messageViewHolder.messageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked)
                        selectedMessages.add(message);
                    else
                        selectedMessages.remove(message);

                    if (listener != null)
                        listener.onSelectionChanged();
                }
            });
        } else {
            final Date date = (Date) items[position];

            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            dateViewHolder.dateHeaderView.setDate(date);
            dateViewHolder.dateHeaderView.refresh();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final MessageView us = new MessageView(context);
            // View.getWidth() is 0 while the list has not yet been laid out, so the cap can be 0
            // for the first views.
            us.setImageMaxWidth(parent.getWidth());
            // This one-shot listener removes itself after the first global layout and then
            // attaches layoutListener, so the first layout is never reported as a height change.
            us.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    us.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    us.addOnLayoutChangeListener(layoutListener);
                }
            });
            return new MessageViewHolder(us);
        } else {
            return new DateViewHolder(new DateHeaderView(context));
        }
    }

    /**
     * Always redraws all rows, even when the preference has not changed.
     */
    public void refreshDates() {
        PreferencesHelper pref = PreferencesHelper.getInstance();
        // showDates holds the inverse of the preference, so equality means the preference changed
        boolean changed = showDates == pref.showDatesWithMessages;
        if (changed && messages != null)
            setItems(messages);
        notifyDataSetChanged();
    }

    /**
     * onFilterResults receives row positions that count header rows.
     */
    public interface Listener {
        void onItemHeightChanged(int neww, int old);

        void onSelectionChanged();

        void onNoResults();

        void onFilterResults(List<Integer> results, CharSequence query);
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public DateHeaderView dateHeaderView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateHeaderView = (DateHeaderView) itemView;
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageView messageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageView = (MessageView) itemView;
        }
    }

    private class MessageFilter extends Filter {
        /**
         * Does a case-insensitive substring test over text, subject and link, skipping null
         * fields; lowercasing uses the default locale.
         */
        private boolean matches(Message message, CharSequence query) {
            query = query.toString().toLowerCase();

            if (message.text != null && message.text.toLowerCase().contains(query))
                return true;
            if (message.subject != null && message.subject.toLowerCase().contains(query))
                return true;
            if (message.link != null && message.link.toLowerCase().contains(query))
                return true;

            return false;
        }

        /**
         * Runs on a worker thread and scans the row array, skipping header rows while still
         * counting them. Example: rows [header, msgA, msgB] with only msgB matching give [2]. An
         * empty query or zero matches returns null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (TextUtils.isEmpty(constraint))
                return null;

            List<Integer> results = new ArrayList<>();

            int pos = 0;
            for (Object item : items) {
                if (item instanceof Message && matches((Message) item, constraint))
                    results.add(pos);
                pos++;
            }

            if (results.size() == 0)
                return null;

            FilterResults filterResults = new FilterResults();
            filterResults.values = results;
            filterResults.count = results.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Without a listener, nothing is reported and lastQuery keeps its previous value.
            if (listener == null) return;

            // A null result covers both an empty query and no matches, and clearing lastQuery
            // stops updateItems from running it again.
            if (results == null) {
                listener.onNoResults();
                lastQuery = null;
            } else {
                List<Integer> positions = (List<Integer>) results.values;
                lastQuery = constraint;
                listener.onFilterResults(positions, constraint);
            }
        }
    }
}
