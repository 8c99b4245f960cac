/*
 * Drives a RecyclerView list of conversation rows that can be filtered by a text query and
 * multi-selected. The full list and the shown list are kept apart. While no query is active the
 * shown list is the full list itself; otherwise ConversationFilter's results replace it, and
 * filterQuery remembers the last query so list changes can be filtered again. An optional header
 * row at position 0 shifts every data position by one, so binding and selection convert between
 * adapter positions and list indexes. Row clicks, long clicks and filter progress are reported
 * through the ClickListener and StatusListener interfaces.
 */
package com.weltenix.smsshare2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.AvatarDrawable;
import com.weltenix.smsshare2.util.CircleTransform;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;

import app.conversations.ConversationRepository;
import app.ids.DrawableRes;
import app.ids.IdGroupThree;
import app.ids.LayoutRes;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.Holder> implements Filterable {
    public class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgContact) public QuickContactBadge contactBadge;
        @BindView(R.id.title1)public TextView title1;
        @BindView(R.id.title2)public TextView title2;
        @BindView(R.id.date)public TextView date;
        @BindView(R.id.count)public TextView count;
        @BindView(R.id.imgCheck)public  ImageView imgCheck;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private final Context context;
    /**
     * Full, unfiltered list; the constructor replaces null with an empty list, and
     * setConversations stores the given reference without copying.
     */
    private List<ContactGroup> conversations;
    /**
     * Membership relies on ContactGroup's equals and hashCode, and lasts through filtering because
     * it is kept apart from the shown list.
     */
    private Set<ContactGroup> selected;
    /**
     * Rows actually displayed; this is the same object as conversations while no query is active,
     * otherwise the list published by the filter.
     */
    private List<ContactGroup> filteredConversations;
    private ClickListener clickListener;
    private boolean allSelected = false;
    /**
     * When true, an extra "deselect all" row sits at adapter position 0, and list index i appears
     * at position i + 1.
     */
    private boolean headerShown = false;
    private boolean contactBadgeClickable = true;
    private ConversationFilter conversationFilter;
    private StatusListener statusListener;
    /**
     * Last query published by the filter, or null; it is reused to filter again when the list
     * changes and to highlight matches in titles.
     */
    private String filterQuery;

    public ConversationsAdapter(Context context, List<ContactGroup> conversations) {
        this.conversations = conversations == null ? new ArrayList<ContactGroup>() : conversations;
        selected = new HashSet<>();
        filteredConversations = this.conversations;
        this.context = context;
    }

    /**
     * Picks a format by age relative to today's midnight: today shows the time, the previous six
     * days the weekday, the current year month and day, and older dates add a two-digit year. Null
     * gives an empty string.
     */
    private String formatDate(Date date) {
        if (date == null)
            return "";

        Calendar cl = Calendar.getInstance();
        // Truncating to midnight makes "after" mean "later today", whatever the current time is.
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);

        if (date.after(cl.getTime())) {
            if (PreferencesHelper.getInstance().use24Format)
                return new SimpleDateFormat("H:mm").format(date);
            else {
                return new SimpleDateFormat("h:mm a").format(date);
            }
        } else {
            // Going back six days from midnight, for example from a Wednesday to the previous
            // Thursday, makes anything from that Thursday through yesterday show a weekday name.
            cl.add(Calendar.DAY_OF_YEAR, -6);
            if (date.after(cl.getTime())) {
                return new SimpleDateFormat("EEE").format(date);
            } else {
                // Restores today's midnight. In the lenient Calendar, day-of-year 0 resolves to
                // the last day of the previous year, so the next test covers the current year.
                cl.add(Calendar.DAY_OF_YEAR, 6);
                cl.set(Calendar.DAY_OF_YEAR, 0);
                if (date.after(cl.getTime())) {
                    return new SimpleDateFormat("MMM d").format(date);
                }
            }
        }
        return new SimpleDateFormat("MMM d, yy").format(date);
    }

    @NonNull
    private RoundedBitmapDrawable roundBitmap(Bitmap bm) {
        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(context.getResources(),
                bm);
        // Using half the larger side as the corner radius turns a square bitmap into a circle,
        // e.g. 96x96 gives radius 48.
        roundedBitmap.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 2.0f);
        return roundedBitmap;
    }

    /**
     * Finds every conversation in the full list that has a contact with the same key, reloads
     * custom values for all of its contacts and notifies that conversation's index. Several
     * conversations can match.
     */
    public void refreshMessage(Contact2 contact) {
        int pos = 0;
        for (ContactGroup conv : conversations) {
            boolean found = false;
            for (Contact2 c : conv.contacts) {
                if (c.getKey().equals(contact.getKey())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                for (Contact2 c : conv.contacts) {
                    c.loadCustomValues();
                }
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so all filter requests share one ConversationFilter and its
        // Handler.
        if (conversationFilter == null)
            conversationFilter = new ConversationFilter();
        return conversationFilter;
    }

    @Override
    public int getItemCount() {
        // For example, three shown conversations plus the header give four rows.
        return filteredConversations.size() + (headerShown ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // Id strings are hashed to a long, so two distinct ids with the same hash code get the
        // same item id; empty ids fall back to the base implementation.
        return TextUtils.isEmpty(filteredConversations.get(position).id) ? super.getItemId(position)
                : filteredConversations.get(position).id.hashCode();
    }

    public void addConversations(List<ContactGroup> conversations) {
        // New items go into the full list. With no active query the shown list becomes that list
        // again; otherwise the stored query is rerun, and its results arrive later through
        // publishResults.
        this.conversations.addAll(conversations);
        if (TextUtils.isEmpty(filterQuery)) {
            filteredConversations = this.conversations;
            notifyDataSetChanged();
        } else
            getFilter().filter(filterQuery);
    }

    public void clearConversations() {
        conversations.clear();
        // This may be the same list as conversations, in which case the list is already empty
        // here.
        if (filteredConversations != null) {
            filteredConversations.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        allSelected = false;
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, so changes made by callers affect which rows show as selected after
     * the next bind.
     */
    public Set<ContactGroup> getSelected() {
        return selected;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Badge clickability is applied again on each bind because holders are recycled between
        // rows.
        holder.contactBadge.setClickable(contactBadgeClickable);
        holder.contactBadge.setFocusable(contactBadgeClickable);
        // Header row: shows the deselect-all icon and label, hides the other views, and reports
        // clicks with a null conversation at position 0, returning before any conversation is
        // read.
        if (position == 0 && headerShown) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            holder.imgCheck.setImageResource(DrawableRes.ic_deselect_all);
            holder.contactBadge.setVisibility(View.GONE);
            holder.title1.setText(IdGroupThree.deselete_all);
            holder.title2.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(null, 0);
                    }
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(null, 0);
                    }
                }
            });

            return;
        } else {
            // A recycled header holder still carries the deselect-all icon, so the check icon is
            // restored here.
            holder.imgCheck.setImageResource(DrawableRes.ic_check);
        }

        // Converts the adapter position to a list index, e.g. position 1 with the header becomes
        // index 0.
        if (headerShown)
            position -= 1;

        final ContactGroup conv = filteredConversations.get(position);
        // The tag records which conversation this holder shows; the async group-avatar callback
        // compares against it to decide whether its result still applies.
        holder.itemView.setTag(conv.id);
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time rather than captured at bind time, since
                    // rows may have moved in between.
                    int pos = holder.getAdapterPosition();
                    if (pos == 0 && headerShown) {
                        clickListener.onItemClick(null, pos);
                    } else {
                        clickListener.onItemClick(conv, pos);
                    }
                }
            }
        };
        // Selected rows show the check mark in place of the badge.
        boolean contains = selected.contains(conv);
        holder.imgCheck.setVisibility(contains ? View.VISIBLE : View.GONE);
        holder.contactBadge.setVisibility(contains ? View.GONE : View.VISIBLE);
        holder.contactBadge.setOverlay(null);

        holder.itemView.setOnClickListener(listener);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemLongClick(conv, holder.getAdapterPosition());
                }
                return true;
            }
        });
        // Single contact: a placeholder goes in first. A photo URL is then loaded by Picasso as a
        // circle. Failing that, a device contact id links the badge to that contact and shows its
        // rounded image or a generated avatar. Otherwise the raw image or a generated avatar is
        // used.
        if (conv.contacts.size() == 1) {
            holder.contactBadge.setImageResource(DrawableRes.ic_contact_placeholder);
            final Contact2 contact2 = conv.contacts.get(0);
            if (!TextUtils.isEmpty(contact2.photoUrl)) {
                Picasso.get().load(contact2.photoUrl).placeholder(DrawableRes.ic_contact_placeholder)
                        .transform(new CircleTransform())
                        .into(holder.contactBadge, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                AppLog.logException(e);
                            }
                        });
            } else if (contact2.id != null) {
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                        String.valueOf(contact2.id));
                holder.contactBadge.assignContactUri(uri);
                if (contact2.getImage() != null) {
                    RoundedBitmapDrawable roundedBitmap = roundBitmap(contact2.getImage());
                    holder.contactBadge.setImageDrawable(roundedBitmap);
                } else {
                    holder.contactBadge.setImageDrawable(contact2.createAvatarDrawable(context));
                }
            } else if (contact2.getImage() != null) {
                holder.contactBadge.setImageBitmap(contact2.getImage());
            } else {
                holder.contactBadge.setImageDrawable(contact2.createAvatarDrawable(context));
            }
        } else {
            // Groups without a stored avatar show a generic group drawable; only groups of more
            // than two contacts build a combined avatar off the main thread, and smaller groups
            // keep the drawable.
            if (conv.avatar == null) {
                holder.contactBadge.setImageDrawable(new AvatarDrawable(context, conv.id, DrawableRes.ic_group));
                if (conv.contacts.size() > 2) {
                    AsyncTasks.execute(new Callable<Bitmap>() {
                                      @Override
                                      public Bitmap call() {
                                          return conv.buildAvatar();
                                      }
                                  }, new AsyncTasks.ResultCallback<Bitmap>() {
                                      @Override
                                      public void onResult(Bitmap result, Callable task, Throwable throwable) {
                                          // the holder may have been rebound to another conversation meanwhile
                                          if (holder.itemView.getTag().equals(conv.id))
                                              if (throwable != null) {
                                                  // On failure the generic group drawable is set
                                                  // again.
                                                  holder.contactBadge.setImageDrawable(new AvatarDrawable(context, conv.id, DrawableRes.ic_group));
                                              } else {
                                                  holder.contactBadge.setImageBitmap(result);
                                              }
                                      }
                                  }
                    );
                }
            } else {
                holder.contactBadge.setImageDrawable(roundBitmap(conv.avatar));
            }
        }

        // left-to-right mark keeps the text direction stable
        holder.title1.setText("\u200E" + conv.getDisplayName(context));
        // A positive kind is shown in parentheses, e.g. 3 as "(3)"; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (conv.kind > 0) {
            holder.count.setText("(" + conv.kind + ")");
            holder.count.setVisibility(View.VISIBLE);
        } else
            holder.count.setVisibility(View.INVISIBLE);
        // Made visible on every bind because a recycled header holder has it hidden.
        holder.title2.setText(TextUtils.isEmpty(conv.title) ? "" : "\u200E" + conv.title);
        holder.title2.setVisibility(View.VISIBLE);
        // Falls back to the conversation key when there is no date, and hides the date column only
        // when both are missing.
        if (conv.date != null) {
            holder.date.setText(formatDate(conv.date));
            holder.date.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(conv.key))
            holder.date.setVisibility(View.INVISIBLE);
        else {
            holder.date.setText(conv.key);
            holder.date.setVisibility(View.VISIBLE);
        }
        // Uses the last published query, so rows bound while a filter is active highlight the
        // matched text in title1.
        if (!TextUtils.isEmpty(filterQuery)) {
            SmsShareUtils.highlightText(holder.title1, filterQuery, Color.WHITE);
        }

    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.list_item_conversation, parent, false);
        final Holder holder = new Holder(view);
        // The badge normally opens the contact itself; when badge clicks are disabled, the tap is
        // passed on to the row's click listener instead.
        holder.contactBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactBadgeClickable) {
                    holder.contactBadge.onClick(v);
                } else {
                    holder.itemView.callOnClick();
                }
            }
        });
        return holder;
    }

    /**
     * Takes effect on rows as they are next bound; nothing is notified here.
     */
    public void setContactBadgeClickable(boolean clickable) {
        this.contactBadgeClickable = clickable;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Selects every conversation in the full list, including those hidden by the current filter.
     */
    public void selectAll() {
        selected.addAll(conversations);
        notifyDataSetChanged();
        allSelected = true;
    }

    /**
     * Replaces the selection with the conversations whose id SmsShareUtils.containsElement finds
     * in numbers, searching the full list rather than only the shown rows.
     */
    public void selectMatching(String[] numbers) {
        selected.clear();
        for (ContactGroup c : conversations) {
            if (SmsShareUtils.containsElement(numbers, c.id)) {
                selected.add(c);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only a real change notifies, as an insertion or removal at position 0, which shifts every
     * other row by one.
     */
    public void setHeaderShown(boolean headerShown) {
        if (this.headerShown != headerShown) {
            this.headerShown = headerShown;
            if (headerShown)
                notifyItemInserted(0);
            else notifyItemRemoved(0);
        }
    }

    /**
     * The position goes straight to notifyItemChanged, so callers must pass the adapter position,
     * including any header offset.
     */
    public void toggleSelection(ContactGroup conv, int position) {
        if (selected.contains(conv)) {
            selected.remove(conv);
        } else {
            selected.add(conv);
        }
        notifyItemChanged(position);
    }

    /**
     * Takes an adapter position and maps it to a list index and back for the notification; e.g.
     * with the header, position 3 toggles index 2 and refreshes position 3.
     */
    public void toggleSelectionAt(int pos) {
        if (headerShown)
            pos -= 1;
        ContactGroup conv = filteredConversations.get(pos);
        if (selected.contains(conv)) {
            selected.remove(conv);
        } else {
            selected.add(conv);
        }
        notifyItemChanged(pos + (headerShown ? 1 : 0));
    }

    /**
     * Matches by id in the full list; each match reloads its contacts' custom values and its
     * custom name, then its index is notified.
     */
    public void refreshConversation(ContactGroup conversation) {
        int pos = 0;
        for (ContactGroup conv : conversations) {
            if (conv.id.equals(conversation.id)) {
                for (Contact2 c : conv.contacts) {
                    c.loadCustomValues();
                }
                conv.loadCustomName();
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * Follows the same rule as addConversations for filtering again, but swaps in the given list
     * reference instead of appending.
     */
    public void setConversations(List<ContactGroup> conversations) {
        this.conversations = conversations;
        if (TextUtils.isEmpty(filterQuery)) {
            filteredConversations = this.conversations;
            notifyDataSetChanged();
        } else
            getFilter().filter(filterQuery);
    }

    /**
     * onFilterStarted is posted through the filter's Handler, while the other two are called from
     * publishResults.
     */
    public interface StatusListener {
        void onFilterStarted();
        void onFilterCleared();
        void onFilterApplied();
    }

    public interface ClickListener {
        void onItemLongClick(ContactGroup conv, int position);
        void onItemClick(ContactGroup conv, int position);
    }

    private class ConversationFilter extends Filter {

        /**
         * Built with the no-argument constructor, so it uses the looper of the thread that first
         * calls getFilter; performFiltering posts through it to reach that thread from the
         * filter's worker thread.
         */
        Handler handler = new Handler();

        /**
         * Case-insensitive substring test, in order, against the display name, autoName, then each
         * contact's display name and phone; e.g. query "ann" matches "Joanna". Lowercasing uses
         * the default locale.
         */
        private boolean matchesQuery(ContactGroup conv, CharSequence constraint) {
            String query = constraint.toString().toLowerCase();
            String query2 = conv.getDisplayName(context);
            if (!TextUtils.isEmpty(query2) && query2.toLowerCase().contains(query)) {
                return true;
            } else if (!TextUtils.isEmpty(conv.autoName) && conv.autoName.toLowerCase().contains(query)) {
                return true;
            } else if (conv.contacts != null) {
                for (Contact2 contact : conv.contacts) {
                    if (contact.getDisplayName() != null
                            && contact.getDisplayName().toLowerCase().contains(query)) {
                        return true;
                    } else if (contact.getDisplayPhone() != null
                            && contact.getDisplayPhone().toLowerCase().contains(query))
                        return true;
                }
            }
            return false;
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // An empty query returns null, which publishResults treats as "show the full list".
            if (TextUtils.isEmpty(constraint)) {
                return null;
            }
            if (statusListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusListener.onFilterStarted();
                    }
                });

            }
            FilterResults results = new FilterResults();
            // With a paging repository, the search goes to the repository instead of the in-memory
            // list.
            if (ConversationRepository.getInstance().supportsPaging()) {
                final List<ContactGroup> list = ConversationRepository.getInstance().searchConversations(constraint.toString());
                // local matches first
                Collections.sort(list, new Comparator<ContactGroup>() {
                    @Override
                    public int compare(ContactGroup conversation, ContactGroup t1) {
                        // match2 - match1 is -1 when only the first conversation matches, which
                        // puts it earlier; Collections.sort is stable, so order within each group
                        // is kept.
                        int match1 = matchesQuery(conversation, constraint) ? 1 : 0;
                        int match2 = matchesQuery(t1, constraint) ? 1 : 0;
                        return match2 - match1;
                    }
                });
                results.values = list;
                results.count = list.size();
            } else {
                // Otherwise the full in-memory list is scanned, keeping its order.
                List<ContactGroup> list = new ArrayList<>();
                for (ContactGroup conv : conversations) {
                    if (matchesQuery(conv, constraint)) {
                        list.add(conv);
                    }
                }
                results.count = list.size();
                results.values = list;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null results come from an empty query, so the full list is shown again.
            if (results == null) {
                filteredConversations = conversations;
            } else {
                // values is cast to ArrayList, which the non-paging branch builds; a null list
                // keeps the current rows.
                final ArrayList<ContactGroup> result = (ArrayList<ContactGroup>) results.values;
                if (result != null)
                    filteredConversations = result;
            }
            // Stored before notifyDataSetChanged, so the rebinding rows highlight the new query.
            filterQuery = constraint == null ? null : constraint.toString();
            notifyDataSetChanged();
            if (statusListener != null) {
                // An empty constraint reports the filter as cleared; any other reports it as
                // applied.
                if (TextUtils.isEmpty(constraint)) {
                    statusListener.onFilterCleared();
                } else {
                    statusListener.onFilterApplied();
                }
            }
        }
    }
}
