/*
 * Lists help-center articles in a RecyclerView, with an optional contact-support row at position
 * 0, and narrows them by a text query. setArticles stores the full array and shows all of it.
 * FaqFilter builds the matching subset in performFiltering and swaps it in with publishResults,
 * which also records filterText. filterText decides whether the contact row appears and what gets
 * highlighted, so getItemCount and onBindViewHolder both rely on isHeaderVisible to agree on
 * positions. Row taps go to the FaqActionListener when one is set.
 */
package com.weltenix.smsshare2.support;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.zendesk.sdk.model.helpcenter.Article;

import app.ids.DrawableRes;
import app.ids.LayoutRes;
import ids.StringRes;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> implements Filterable {

    private final Context context;
    /**
     * The full, unfiltered list. filteredArticles is what is shown, and it is the same array
     * whenever no filter result applies.
     */
    private Article[] articles;
    private FaqFilter filter;
    /**
     * The last published query, or null once it is cleared. It is read by isHeaderVisible and used
     * for highlighting.
     */
    private String filterText;
    private Article[] filteredArticles;

    private FaqActionListener listener;

    public FaqAdapter(Context context) {
        this.context = context;
    }

    // The contact entry is listed first unless the current filter excludes it
    private boolean isHeaderVisible() {
        // This test is a case-sensitive contains on the localized label, unlike the
        // case-insensitive match used for articles.
        return TextUtils.isEmpty(filterText) || context.getString(StringRes.contact_support).contains(filterText);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position 0 is the contact row only while it is visible; otherwise it holds the first
        // article.
        if (position == 0 && isHeaderVisible()) {
            holder.titleView.setText(context.getString(StringRes.contact_support));
            if (!TextUtils.isEmpty(filterText)) {
                SmsShareUtils.highlightText(holder.titleView, filterText, Color.WHITE);
            }
            holder.subtitleView.setVisibility(View.GONE);
            holder.icon.setImageResource(DrawableRes.ic_contact);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onContactClicked();
                    }
                }
            });
            return;
        }
        holder.icon.setImageResource(DrawableRes.ic_article);
        // While the contact row takes position 0, article indices shift down by one, so adapter
        // position 3 shows filteredArticles[2].
        if (isHeaderVisible()) {
            position--;
        }
        final Article article = filteredArticles[position];
        holder.titleView.setText(article.getTitle());
        if (!TextUtils.isEmpty(filterText)) {
            SmsShareUtils.highlightText(holder.titleView, filterText, Color.WHITE);

            //matching subtitle
            final String body = SmsShareUtils.stripHtml(article.getBody());
            // The match ignores case, which is why both sides are uppercased, the same way
            // FaqFilter matches bodies.
            if (body.toUpperCase().contains(filterText.toUpperCase())) {

                holder.subtitleView.setVisibility(View.VISIBLE);
                int startIdx = body.toUpperCase().indexOf(filterText.toUpperCase());
                // Swapping each line break for one space keeps the length, so startIdx still
                // points at the match. For the body "Send messages from your computer" and the
                // query "computer", startIdx is 24 and the snippet starts at 9, giving "ages from
                // your computer". Its first space is at 4, which is no later than 15, so the
                // snippet becomes " from your computer".
                String subStr = body.replace("\n", " ").replace("\r", " ").substring(Math.max(0, startIdx - 15));
                // The snippet is cut forward to its first space, if that space comes no later than
                // the match, so it does not open mid-word. A snippet that already starts with a
                // space is kept as is.
                int space = subStr.indexOf(" ");
                // The match sits min(startIdx, 15) characters into the snippet.
                if (space > 0 && space <= Math.min(startIdx, 15)) {
                    subStr = subStr.substring(space);
                }
                holder.subtitleView.setText(subStr);

                SmsShareUtils.highlightText(holder.subtitleView, filterText, Color.WHITE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        // The listener captures the final article bound to this row, so a recycled holder gets a
        // new listener each time it is bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArticleClicked(article);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.faq_item, parent, false);
        return new ViewHolder(view);
    }

    public void setArticles(Article[] articles) {
        this.articles = articles;
        // The filtered view is reset to the full list, but filterText is kept, so the header and
        // highlights still follow the previous query.
        this.filteredArticles = articles;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every caller shares one filter.
        if (filter == null) {
            filter = new FaqFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // Before setArticles the list is null, so the count is only the contact row, or 0 if the
        // query hides it.
        int count = filteredArticles == null ? 0 : filteredArticles.length;
        if (isHeaderVisible()) {
            count++;
        }
        return count;
    }

    public void setActionListener(FaqActionListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView titleView;

        @BindView(R.id.subtitle)
        TextView subtitleView;

        @BindView(R.id.icon)
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class FaqFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // An empty query returns null, which publishResults treats as "show every article".
            if (TextUtils.isEmpty(charSequence)) {
                return null;
            }
            ArrayList<Article> filteredList = new ArrayList<>();
            for (Article article : articles) {
                if (matchesQuery(article, charSequence)) {
                    filteredList.add(article);
                }
            }
            FilterResults results = new FilterResults();
            results.count = filteredList.size();
            results.values = filteredList;
            return results;
        }

        private boolean matchesQuery(Article article, CharSequence charSequence) {
            // An article matches when the query appears, ignoring case, in its title or in its
            // body with the HTML stripped.
            return article.getTitle().toUpperCase().contains(charSequence.toString().toUpperCase()) ||
                    SmsShareUtils.stripHtml(article.getBody()).toUpperCase().contains(charSequence.toString().toUpperCase());
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A null result restores the full list. A result whose values are null leaves the
            // current list unchanged.
            if (filterResults == null) {
                filteredArticles = articles;
            } else {
                ArrayList<Article> filtered = (ArrayList<Article>) filterResults.values;
                if (filtered != null) {
                    filteredArticles = filtered.toArray(new Article[]{});
                }
            }
            // filterText is updated together with the list, before notifyDataSetChanged, so the
            // rebind uses the new query for the header and the highlights.
            filterText = charSequence == null ? null : charSequence.toString();
            notifyDataSetChanged();
        }
    }

    public interface FaqActionListener {
        void onArticleClicked(Article article);

        void onContactClicked();
    }
}
