/*
 * Backs a searchable RecyclerView of settings, shown as category headers, each followed by its
 * matching settings. A fixed catalogue of entries is cut down once, in the constructor, to those
 * the loaded features do not hide. Each query passed to the Filter from getFilter is checked
 * against that reduced set, case-insensitively, on title, description and keyword text. The
 * results become one flat list of Category and SettingItem objects, which getItemViewType,
 * onCreateViewHolder and onBindViewHolder read by position. Row clicks go to the listener set with
 * setListener, and setHiddenSettingIds excludes further ids from later searches.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.FeaturesLoader;
import app.ids.IdRes;
import app.ids.LayoutRes;
import res.StringRes;

import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.Arrays;

public class CustomizeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type 0 marks a setting row and 1 a category header. getItemViewType returns these
     * values and onCreateViewHolder and onBindViewHolder branch on them, so the two must stay
     * distinct.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeHeader = 1;

    /**
     * May be null. The click handler built in onBindViewHolder reads this field at click time, so
     * a listener set after binding still receives clicks.
     */
    private OnSettingClickListener listener;

    /**
     * Created on the first getFilter call and reused after that.
     */
    private SearchFilter searchFilter;

    /**
     * Each entry gives its category, setting id, title string, description string (or -1 for none)
     * and a keyword string. Ids may repeat across categories (IdRes.u4 sits under PHOTOS, PDF and
     * WORD), so one setting can appear under several headers in a result. Keywords are matched as
     * one string, commas included, so a query such as "e,p" hits "image,photo". An empty keyword
     * string only contains an empty query, and an empty query never reaches matches.
     */
    protected SettingItem[] allSettings = new SettingItem[]
            {
                    // GENERAL SETTINGS
                    new SettingItem(Category.GENERAL_SETTINGS, IdRes.t,
                            StringRes.resUpperD, StringRes.resUpperG, "schedule,repeat"),

                    // DESIGN
                    new SettingItem(Category.DESIGN, IdRes.M7, StringRes.resUpperO6, -1,
                            "load,save,theme"),
                    new SettingItem(Category.DESIGN, IdRes.W, StringRes.resLowerS0,
                            StringRes.resLowerT0, "image,photo"),
                    new SettingItem(Category.DESIGN, IdRes.r2, StringRes.resLowerW0,
                            StringRes.resLowerX0, "textx"),
                    new SettingItem(Category.DESIGN, IdRes.e2, StringRes.resLowerS1,
                            -1, "text color"),
                    new SettingItem(Category.DESIGN, IdRes.O4, StringRes.resLowerH1, -1,
                            "background,image,photo,pattern", () -> hasBackgroundImage()),
                    new SettingItem(Category.DESIGN, IdRes.I2, StringRes.resLowerU1, -1, ""),
                    new SettingItem(Category.DESIGN, IdRes.G2, StringRes.resLowerT1, -1,
                            "icon"),
                    new SettingItem(Category.DESIGN, IdRes.B6, StringRes.resLowerS0,
                            StringRes.resLowerZ0, "sent"),
                    new SettingItem(Category.DESIGN, IdRes.F6, StringRes.resUpperA0,
                            StringRes.resUpperB0, "sent,text,font"),
                    new SettingItem(Category.DESIGN, IdRes.D6, StringRes.resLowerU0,
                            StringRes.resLowerV0, "sent,text,font"),
                    new SettingItem(Category.DESIGN, IdRes.H5, StringRes.resLowerS0,
                            StringRes.resLowerY0, ""),
                    new SettingItem(Category.DESIGN, IdRes.L5, StringRes.resUpperA0,
                            StringRes.resUpperB0, "text,font"),
                    new SettingItem(Category.DESIGN, IdRes.J5, StringRes.resLowerU0,
                            StringRes.resLowerV0, "text,font"),

                    // ADVANCED
                    new SettingItem(Category.ADVANCED, IdRes.J7, StringRes.resUpperX0, -1, ""),
                    new SettingItem(Category.ADVANCED, IdRes.L6, StringRes.resUpperW0, -1, ""),
                    new SettingItem(Category.ADVANCED, IdRes.p1, StringRes.resUpperX3,
                            StringRes.resUpperY3, ""),
                    new SettingItem(Category.ADVANCED, IdRes.J5, StringRes.resLowerI0,
                            StringRes.resLowerJ0, ""),
                    new SettingItem(Category.ADVANCED, IdRes.o, StringRes.resUpperY0, -1, ""),
                    new SettingItem(Category.ADVANCED, IdRes.k, StringRes.resLowerO0, -1, ""),
                    new SettingItem(Category.ADVANCED, IdRes.m8, StringRes.resLowerQ0, -1, ""),
                    new SettingItem(Category.ADVANCED, IdRes.N5, StringRes.resUpperR0,
                            StringRes.resUpperS0, ""),
                    new SettingItem(Category.ADVANCED, IdRes.O5, StringRes.resUpperT0,
                            StringRes.resUpperU0, ""),

                    // DETAILS
                    new SettingItem(Category.DETAILS, IdRes.b4, StringRes.resUpperK0, -1,
                            "profile,user"),
                    new SettingItem(Category.DETAILS, IdRes.d4, StringRes.resUpperL0, -1,
                            "profile,user"),
                    new SettingItem(Category.DETAILS, IdRes.V4, StringRes.resUpperM0, -1,
                            "profile,image,picture,user"),

                    // FORMATTING
                    new SettingItem(Category.FORMATTING, IdRes.W7, StringRes.resUpperC1, -1,
                            "phone,number,name,contact"),
                    new SettingItem(Category.FORMATTING, IdRes.P7, StringRes.resLowerO1, -1,
                            "time,date"),
                    new SettingItem(Category.FORMATTING, IdRes.s6, StringRes.resLowerL1, -1,
                            "time"),
                    new SettingItem(Category.FORMATTING, IdRes.X0, StringRes.resLowerR1, -1, ""),
                    new SettingItem(Category.FORMATTING, IdRes.P6, StringRes.resUpperB1, -1,
                            "time"),
                    new SettingItem(Category.FORMATTING, IdRes.N3, StringRes.resLowerW1, -1,
                            "title"),
                    new SettingItem(Category.FORMATTING, IdRes.Q3, StringRes.resLowerX1,
                            StringRes.resLowerY1, ""),
                    new SettingItem(Category.FORMATTING, IdRes.U3, StringRes.resLowerZ1,
                            StringRes.resUpperA1, ""),
                    new SettingItem(Category.FORMATTING, IdRes.F7, StringRes.resLowerV1, -1, ""),
                    new SettingItem(Category.FORMATTING, IdRes.w2, StringRes.resUpperZ0, -1, ""),
                    new SettingItem(Category.FORMATTING, IdRes.j1, StringRes.resLowerF1, -1,
                            "left,right"),
                    new SettingItem(Category.FORMATTING, IdRes.S3, StringRes.resLowerM1, -1,
                            "direction"),
                    new SettingItem(Category.FORMATTING, IdRes.f3, StringRes.resLowerA1, -1,
                            "web,hyperlink"),

                    // LINK PREVIEWS
                    new SettingItem(Category.LINK_PREVIEWS, IdRes.h3, StringRes.resLowerZ2,
                            StringRes.resUpperA2, "web"),
                    new SettingItem(Category.LINK_PREVIEWS, IdRes.c0, StringRes.resLowerB1,
                            StringRes.resLowerC1, ""),
                    new SettingItem(Category.LINK_PREVIEWS, IdRes.p3, StringRes.resLowerD1,
                            StringRes.resLowerE1, ""),
                    new SettingItem(Category.LINK_PREVIEWS, IdRes.A1, StringRes.resLowerP3,
                            StringRes.resLowerQ3, ""),
                    new SettingItem(Category.LINK_PREVIEWS, IdRes.j6, StringRes.resLowerA7, -1,
                            ""),

                    // EXPORT
                    new SettingItem(Category.EXPORT, IdRes.c6, StringRes.resUpperF5, -1,
                            "sd,sdcard,export,directory,folder"),
                    new SettingItem(Category.EXPORT, IdRes.C8, StringRes.resUpperZ, -1,
                            "zip,save"),
                    new SettingItem(Category.EXPORT, IdRes.V1, StringRes.resLowerL3, -1, "save,export"),
                    new SettingItem(Category.EXPORT, IdRes.Q5, StringRes.resUpperB5, -1,
                            "restore"),

                    // ZIP
                    new SettingItem(Category.ZIP, IdRes.z0, StringRes.resLowerM1, -1, ""),
                    new SettingItem(Category.ZIP, IdRes.L4, StringRes.resLowerG1, -1, ""),
                    new SettingItem(Category.ZIP, IdRes.J4, StringRes.resUpperE1, -1, ""),

                    // PHOTOS
                    new SettingItem(Category.PHOTOS, IdRes.j2, StringRes.resLowerJ1, -1,
                            "photo,picture,image"),
                    new SettingItem(Category.PHOTOS, IdRes.U0, StringRes.resLowerK1, -1,
                            "photos,picture,image"),
                    new SettingItem(Category.PHOTOS, IdRes.e8, StringRes.resLowerG5,
                            StringRes.resLowerH5, ""),
                    new SettingItem(Category.PHOTOS, IdRes.u4, StringRes.resLowerD5,
                            StringRes.resLowerE5, "photo,picture,image"),

                    // HTML
                    new SettingItem(Category.HTML, IdRes.e7, StringRes.resLowerV6, -1, ""),
                    new SettingItem(Category.HTML, IdRes.T0, StringRes.resLowerN1, -1, ""),
                    new SettingItem(Category.HTML, IdRes.U6, StringRes.resLowerA4,
                            StringRes.resLowerB4, ""),

                    // PDF
                    new SettingItem(Category.PDF, IdRes.u4, StringRes.resUpperR4, -1, ""),
                    new SettingItem(Category.PDF, IdRes.e7, StringRes.resLowerV6, -1, ""),
                    new SettingItem(Category.PDF, IdRes.T0, StringRes.resLowerN1, -1, ""),
                    new SettingItem(Category.PDF, IdRes.J4, StringRes.resLowerG1, -1, "encryption"),
                    new SettingItem(Category.PDF, IdRes.q6, StringRes.resUpperP5,
                            StringRes.resUpperQ5, ""),

                    // WORD
                    new SettingItem(Category.WORD, IdRes.u4, StringRes.resUpperR4, -1, ""),
                    new SettingItem(Category.WORD, IdRes.h2, StringRes.resLowerF7,
                            StringRes.resLowerG7, ""),
                    new SettingItem(Category.WORD, IdRes.z0, StringRes.resUpperC0, -1, "zip"),
                    new SettingItem(Category.WORD, IdRes.B0, StringRes.resLowerC7, -1, "zip"),
                    new SettingItem(Category.WORD, IdRes.Z4, StringRes.resLowerJ7, -1,
                            "image,picture"),

                    // SPREADSHEET
                    new SettingItem(Category.SPREADSHEET, IdRes.j2, StringRes.resUpperG0, -1,
                            "csv,xls,xlsx"),
                    new SettingItem(Category.SPREADSHEET, IdRes.Y3, StringRes.resUpperH0, -1,
                            "sheet"),
                    new SettingItem(Category.SPREADSHEET, IdRes.w0, StringRes.resUpperE0, -1,
                            "design"),
                    new SettingItem(Category.SPREADSHEET, IdRes.Y1, StringRes.resUpperF0, -1,
                            ""),
                    new SettingItem(Category.SPREADSHEET, IdRes.C7, StringRes.resUpperI0, -1,
                            ""),
                    new SettingItem(Category.SPREADSHEET, IdRes.H7, StringRes.resUpperJ0, -1,
                            ""),
                    new SettingItem(Category.SPREADSHEET, IdRes.t0, StringRes.resUpperD0, -1,
                            ""),

                    // PAGE_LAYOUT
                    new SettingItem(Category.PAGE_LAYOUT, IdRes.F4, StringRes.resUpperV4, -1,
                            "layout"),
                    new SettingItem(Category.PAGE_LAYOUT, IdRes.z3, StringRes.resLowerU4, -1,
                            "width,content,padding,margin"),
                    new SettingItem(Category.PAGE_LAYOUT, IdRes.F7, StringRes.resUpperD1, -1,
                            "font"),
                    new SettingItem(Category.PAGE_LAYOUT, IdRes.G2, StringRes.resLowerT1, -1,
                            "profile"),
                    new SettingItem(Category.PAGE_LAYOUT, IdRes.K2, StringRes.resLowerV1, -1,
                            "image,photo"),

                    // FILE NAMES
                    new SettingItem(Category.FILE_NAMES, IdRes.B1, StringRes.resLowerK3, -1,
                            "name,filename,file,storage"),
                    new SettingItem(Category.FILE_NAMES, IdRes.E1, StringRes.resLowerN3, -1,
                            "name,filename,file,storage"),
                    new SettingItem(Category.FILE_NAMES, IdRes.F1, StringRes.resLowerO3, -1,
                            "name,filename,file,storage"),
                    new SettingItem(Category.FILE_NAMES, IdRes.G1, StringRes.resLowerR3, -1,
                            "name,filename,file,folder,directory,zip,storage"),
                    new SettingItem(Category.FILE_NAMES, IdRes.z1, StringRes.resLowerH3, -1,
                            "folder,directory,name,cloud,auto,schedule,dropbox,drive,storage")
            };

    /**
     * Subset of allSettings, kept in the same order, left after the constructor drops ids the
     * features hide; it is the only list the filter searches.
     */
    protected SettingItem[] visibleSettings;

    /**
     * Used to turn the title and description resource ids into text during matching.
     */
    private final Context context;

    /**
     * Flat result list in which each Category is followed by its matching SettingItems. It is null
     * until the first filter pass publishes, and getItemCount reports that as zero rows.
     */
    private List<Object> items;
    /**
     * Ids excluded from search results on top of the feature-level hiding; null means none are
     * excluded.
     */
    private int[] hiddenSettingIds;

    /**
     * Queried on every match, so an entry can drop out of results, or come back, between searches
     * as its condition changes.
     */
    public interface Availability {
        boolean isAvailable();
    }

    /**
     * Reads the preferences singleton anew on each call. The DESIGN entry whose keywords start
     * with "background" uses it, so that entry is found only while a background image is set.
     */
    private static boolean hasBackgroundImage() {
        final PreferencesHelper pref = PreferencesHelper.getInstance();
        return pref.backgroundImage != null;
    }

    /**
     * Inner rather than static so that matches can read the adapter's hiddenSettingIds. A
     * descriptionResId of -1 means the entry has no description.
     */
    public class SettingItem {
        public final int titleResId;
        public final int descriptionResId;
        public final String keywords;
        public final Category category;
        public final int settingId;
        public final Availability availability;

        /**
         * Backs the default availability used by the five-argument constructor.
         */
        private boolean alwaysAvailable() {
            return true;
        }

        /**
         * Five-argument form: the entry counts as available in every search.
         */
        public SettingItem(Category category, int settingId, int titleId, int descriptionId, String keywords) {
            this.titleResId = titleId;
            this.descriptionResId = descriptionId;
            this.keywords = keywords;
            this.category = category;
            this.settingId = settingId;
            this.availability = () -> alwaysAvailable();
        }

        /**
         * Stores the given availability as it is; a null one would make matches throw
         * NullPointerException.
         */
        public SettingItem(Category category, int settingId, int titleId, int descriptionId, String keywords, Availability availability) {
            this.titleResId = titleId;
            this.descriptionResId = descriptionId;
            this.keywords = keywords;
            this.category = category;
            this.settingId = settingId;
            this.availability = availability;
        }

        /**
         * Returns false for the -1 sentinel without calling getString. Otherwise both sides are
         * lowercased with the default locale before the substring test. For example, a title "Font
         * Size" and the query "SIZE" become "font size" and "size", which matches.
         */
        private boolean matchesResource(Context context, int resId, String searchText) {
            if (resId == -1) {
                return false;
            } else {
                final String text = context.getString(resId).toLowerCase();
                return text.contains(searchText.toLowerCase());
            }
        }

        /**
         * Checks run in a fixed order. An id listed in hiddenSettingIds, or an unavailable entry,
         * is rejected before any text is compared. After that, title, description and keywords are
         * tried in turn and the first hit wins.
         */
        public boolean matches(Context context, String searchText) {
            if (CustomizeSearchAdapter.this.hiddenSettingIds != null && SmsShareUtils.containsInt(CustomizeSearchAdapter.this.hiddenSettingIds, settingId)) {
                return false;
            }
            else if (!availability.isAvailable()) {
                // Evaluated on every search, so for the background entry the preferences are read
                // again each time.
                return false;
            }
            else if (matchesResource(context, titleResId, searchText)) {
                return true;
            } else if (matchesResource(context, descriptionResId, searchText)) {
                return true;
            } else if (keywords == null) {
                return false;
            } else {
                // Reached only when keywords is non-null and neither resource string matched.
                return keywords.toLowerCase().contains(searchText.toLowerCase());
            }
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, and items is replaced there.
     */
    public class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence s) {
            // Groups hits by category. Because this is a HashMap, its key order (and so the order
            // of headers in the result) does not follow the catalogue; within a category, settings
            // keep visibleSettings order.
            final Map<Category, List<SettingItem>> map = new HashMap<>();
            int count = 0;

            // An empty query matches nothing, so the published list is empty and count is 0.
            if (s.length() > 0) {
                for (SettingItem item : CustomizeSearchAdapter.this.visibleSettings) {
                    if (item.matches(CustomizeSearchAdapter.this.context, s.toString())) {
                        // Gets or creates the category's list; put stores a new list and stores an
                        // existing one again.
                        List<SettingItem> list = map.get(item.category);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(item);
                        map.put(item.category, list);
                        // Counts settings only, not headers. Three hits spread across two
                        // categories give a count of 3 but five entries in items.
                        ++count;
                    }
                }
            }

            final List<Object> items = new ArrayList<>();
            // Flattens each group into a header followed by its settings.
            for (Category category : map.keySet()) {
                items.add(category);
                items.addAll(map.get(category));
            }

            final FilterResults filterResults = new FilterResults();
            filterResults.values = items;
            filterResults.count = count;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // values is the List<Object> built in performFiltering, so this unchecked cast holds.
            CustomizeSearchAdapter.this.items = (List<Object>)filterResults.values;
            // The whole list has been replaced, so every row is rebound.
            CustomizeSearchAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Field initialisers run before this body, so allSettings is already filled here. Entries
     * whose settingId is in the features' hide list are dropped, and visibleSettings is computed
     * only here.
     */
    public CustomizeSearchAdapter(Context context) {
        final List<SettingItem> visibleSettings = new ArrayList<>();
        for (SettingItem sc : allSettings) {
            // The hide list is fetched again for each catalogue entry.
            if (!Arrays.contains(FeaturesLoader.getFeatures().getSettingContainersToHide(), sc.settingId)) {
                visibleSettings.add(sc);
            }
        }

        this.visibleSettings = visibleSettings.toArray(new SettingItem[0]);
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        if (searchFilter == null) {
            searchFilter = new SearchFilter();
        }

        return searchFilter;
    }

    @Override
    public int getItemCount() {
        // Zero rows until the first search result is published.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a SettingItem is a Category and is drawn as a header.
        if (items.get(position) instanceof SettingItem) {
            return viewTypeItem;
        } else {
            return viewTypeHeader;
        }
    }

    /**
     * Takes effect in matches on the next filter pass; the current items list is kept and only
     * rebound.
     */
    public void setHiddenSettingIds(int[] ids) {
        this.hiddenSettingIds = ids;
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener. Passing null stops click delivery, because the click handler
     * checks for null.
     */
    public void setListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's view type decides the cast: onCreateViewHolder made a ViewHolder for type 0
        // and a HeaderHolder for any other type.
        if (holder.getItemViewType() == viewTypeItem) {
            ViewHolder h = (ViewHolder)holder;
            final SettingItem settingItem = (SettingItem)items.get(position);

            h.titleView.setText(settingItem.titleResId);
            // Clears any text a recycled row may still show when this entry has no description.
            if (settingItem.descriptionResId == -1) {
                h.descriptionView.setText(null);
            } else {
                h.descriptionView.setText(settingItem.descriptionResId);
            }

            // A new listener on each bind replaces the one left from the row's previous use and
            // captures this position's settingItem.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSettingClicked(settingItem);
                    }
                }
            });
        } else {
            HeaderHolder h = (HeaderHolder)holder;
            final Category category = (Category)items.get(position);
            final int resId = getCategoryTitleResId(category);
            // Categories without a title string, such as WORD, show their enum name instead.
            if (resId == -1) {
                h.titleView.setText(category.name());
            } else {
                h.titleView.setText(resId);
            }
        }
    }

    /**
     * Has no default branch, so any category not listed yields -1; WORD is the one such category
     * used in allSettings.
     */
    private int getCategoryTitleResId(Category category) {
        switch (category) {
            case DETAILS:
                return StringRes.resUpperO0;
            case DESIGN:
                return StringRes.resUpperN0;
            case FORMATTING:
                return StringRes.resUpperQ0;
            case EXPORT:
                return StringRes.resUpperP0;
            case FILE_NAMES:
                return StringRes.resLowerL3;
            case GENERAL_SETTINGS:
                return StringRes.resUpperV0;
            case ADVANCED:
                return StringRes.resLowerP0;
            case HTML:
                return StringRes.resUpperZ3;
            case PDF:
                return StringRes.resUpperX4;
            case PHOTOS:
                return StringRes.resLowerK6;
            case SPREADSHEET:
                return StringRes.resLowerG6;
            case ZIP:
                return StringRes.resLowerR6;
            case PAGE_LAYOUT:
                return StringRes.resUpperU4;
            case TEXT_FILE:
                return StringRes.resLowerO6;
            case LINK_PREVIEWS:
                return StringRes.resLowerA1;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 inflates the setting-row layout and any other type the header layout.
        // attachToRoot is false because RecyclerView attaches the view itself.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.t0, viewGroup, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.u0, viewGroup, false);
            return new HeaderHolder(view);
        }
    }

    public interface OnSettingClickListener {
        void onSettingClicked(SettingItem settingItem);
    }

    /**
     * The fields are package-private so that CustomizeSearchAdapter$ViewHolder_ViewBinding can
     * assign them during ButterKnife.bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(IdRes.R7)
        TextView titleView;

        @BindView(IdRes.b1)
        TextView descriptionView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Uses the same title id as the setting row but is inflated from the header layout;
     * CustomizeSearchAdapter$HeaderHolder_ViewBinding fills its field.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(IdRes.R7)
        TextView titleView;

        public HeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
