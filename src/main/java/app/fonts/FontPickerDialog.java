/*
 * Shows a dialog that downloads a web font catalogue on a background task and drops icon and emoji
 * families. It reads language definitions from an asset and precomputes, per language, the
 * categories its fonts use. On success the synthetic all-languages entry is selected, both
 * spinners are filled and the adapter gets the list with a default-font row added first. The
 * spinners and the search box each rerun one adapter filter that combines category, language
 * subsets and a name substring. A tapped font, the default font or a picked file is reported to
 * the listener resolved in onAttach, and the dialog closes.
 */
package app.fonts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.weltenix.smsshare2.util.ServerUrls;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.ids.IdGroupThree;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.MenuRes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontPickerDialog extends RoundCornersDialog {
    private RecyclerView recyclerView;
    private EditText searchBox;
    private ShimmerFrameLayout shimmer;
    private TextView errorView;
    private View contentView, retryView;
    /**
     * categorySpinner is bound to the language_spinner view and lists language names, while
     * languageSpinner is bound to category_spinner and lists the categories of the selected
     * language.
     */
    private Spinner categorySpinner, languageSpinner;
    private AsyncTasks.TaskResult loadTask;
    /**
     * Filled by loadLanguages, with the all-languages entry at index 0; its order matches the
     * positions of categorySpinner.
     */
    private List<FontLanguage> fonts;
    /**
     * The current language; the filter reads its subsets and isAll flag, and each row preview
     * renders its example text.
     */
    private FontLanguage selectedFont;
    private String selectedCategory;

    private FontAdapter adapter;
    private FontSelectedListener listener;

    /**
     * One language from the asset. Its subsets are matched against each font's subsets, and
     * categories holds the options for languageSpinner, with the all-categories label at index 0.
     */
    private class FontLanguage
    {
        String name;
        String example;
        String[] subsets;
        boolean isAll = false;
        String[] categories = new String[0];
    }

    public static void show(FragmentManager fragmentManager)
    {
        new FontPickerDialog().show(fragmentManager,null);
    }

    @Override
    protected int getOverflowMenuRes() {
        return MenuRes.font_picker;
    }

    @Override
    protected String getCancelText() {
        return getString(IdGroupThree.cancel);
    }

    @Override
    protected String getTitleText() {
        return getString(IdGroupThree.select_font);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.dialog_font_picker, null);
        shimmer = root.findViewById(IdRes.shimmer);
        shimmer.startShimmer();
        contentView = root.findViewById(IdRes.content);
        errorView = root.findViewById(IdRes.error_text);
        retryView = root.findViewById(IdRes.retry);
        categorySpinner = root.findViewById(IdRes.language_spinner);
        languageSpinner = root.findViewById(IdRes.category_spinner);
        searchBox = root.findViewById(IdRes.search);
        recyclerView = root.findViewById(IdRes.font_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        adapter = new FontAdapter();
        recyclerView.setAdapter(adapter);
        // The content stays invisible behind the shimmer until showFontList makes it visible once
        // loading succeeds.
        contentView.setVisibility(View.INVISIBLE);

        // The load starts before the search watcher is attached; the filter it triggers later
        // reads the search box text directly.
        loadFontList();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters with the typed text and the current language and category,
                // so all three conditions always apply together.
                adapter.getFilter().filter(s.toString());
            }
        });

        return root;
    }

    private String[] buildCategoryOptions(FontLanguage language, List<FontInfo> fonts)
    {
        // A font counts for a language when any of its subsets is among the language's subsets; a
        // null language counts every font. The set removes duplicate categories, so the order of
        // options after index 0 follows the HashSet and is not sorted.
        Set<String> values = new HashSet<>();
        for (FontInfo font: fonts)
            if (language == null || SmsShareUtils.containsAnyElement(font.subsets, language.subsets))
                values.add(SmsShareUtils.capitalizeWords(font.category));

        // There is one extra slot for the all-categories label, so two distinct categories give an
        // array of length 3.
        String[] options = new String[values.size() + 1];
        options[0] = getString(IdGroupThree.all_categories);
        int i = 1;
        for (String value: values)
            options[i++] = value;

        return options;
    }

    @NonNull
    private FontInfo emptyCategory()
    {
        // The null file URL marks this row as the default font: the filter keeps it only under the
        // all-languages and all-categories selections, and FontRequestHandler recognises the same
        // family label.
        return new FontInfo(getString(IdGroupThree.default_font), null);
    }

    private void pickFontFile()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted, so the chosen file is not checked here as being a font.
        intent.setType("*/*");

        launchForResult(intent, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK)
                {
                    // The dialog closes before the listener gets the chosen content Uri.
                    FontPickerDialog.this.dismissAllowingStateLoss();
                    if (listener != null)
                        listener.onFontFileSelected(result.getData().getData());
                }
            }
        });
    }

    private void setupSpinners()
    {
        // Names are copied in the order of the fonts list, so spinner position i maps straight to
        // fonts.get(i).
        final String[] languages = new String[fonts.size()];
        int i = 0;
        for (FontLanguage fontLanguage: fonts) {
            languages[i++] = fontLanguage.name;
        }

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, languages);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerArrayAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Restyles the text shown in the closed spinner as grey with no padding, each time
                // a selection is made.
                TextView selectedView = (TextView) adapterView.getChildAt(0);
                if (selectedView != null) {
                    selectedView.setTextColor(Color.parseColor("#888888"));
                    selectedView.setPadding(0, 0, 0, 0); // Remove padding
                }

                // Switching language rebuilds the category spinner through selectLanguage, which
                // then refilters.
                selectLanguage(fonts.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView selectedView = (TextView) adapterView.getChildAt(0);
                if (selectedView != null) {
                    selectedView.setTextColor(Color.parseColor("#888888"));
                    selectedView.setPadding(0, 0, 0, 0); // Remove padding
                }

                filterByCategory((String) languageSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Selecting position 0, the all-languages entry that onSuccess already chose, leaves
        // selectLanguage as a no-op.
        categorySpinner.setSelection(0);
    }

    private boolean isSupportedFont(FontInfo font)
    {
        // Families whose names contain "material icons" or "material symbols" in any case, and
        // fonts that list an "emoji" subset, are excluded.
        if (font.family.toLowerCase().contains("material icons") || font.family.toLowerCase().contains("material symbols"))
            return false;

        if (font.subsets != null && Arrays.asList(font.subsets).contains("emoji"))
            return false;

        return true;
    }

    private void loadFontList() {
        // Clears any earlier error or retry state so the retry button can call this again.
        errorView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        shimmer.setVisibility(View.VISIBLE);
        setOverflowVisible(false);
        // Without a network connection no request is made and only the retry button is shown.
        if (!SmsShareUtils.isNetworkAvailable(getContext()))
        {
            showRetry();
            return;
        }

        loadTask = AsyncTasks.start(new AsyncTasks.TaskCallback() {
            @Override
            public Object doInBackground() {
                try {
                    Request request = new Request.Builder()
                            .url(ServerUrls.webFontsUrl)
                            .get()
                            .build();
                    Response response = App.getHttpClient(getContext()).newCall(request).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    JSONArray items = json.getJSONArray("items");
                    List<FontInfo> fonts = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        // The cancelled flag is set when onDestroy cancels the task, which ends
                        // parsing early with a null result.
                        if (cancelled)
                            return null;

                        JSONObject fontJson = items.getJSONObject(i);
                        FontInfo font;
                        // Entries without family, files or a regular file are skipped; a missing
                        // category makes getString throw, which fails the whole load into onError.
                        if (fontJson.has("family") && fontJson.has("files")) {
                            JSONObject files = fontJson.getJSONObject("files");
                            if (files.has("regular")) {
                                font = new FontInfo(fontJson.getString("family"), files.getString("regular"));
                                font.category = fontJson.getString("category");

                                if (fontJson.has("subsets"))
                                {
                                    JSONArray subsets = fontJson.getJSONArray("subsets");
                                    font.subsets = new String[subsets.length()];
                                    for (int j = 0; j < subsets.length(); j++) {
                                        font.subsets[j] = subsets.getString(j);
                                    }
                                }

                                if (isSupportedFont(font))
                                    fonts.add(font);
                            }
                        }
                    }

                    // Runs on the background thread and replaces the fonts field with the
                    // languages and their category options before onSuccess reads them.
                    loadLanguages(fonts);

                    return fonts;
                } catch (Exception e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                showError(e);
                super.onError(e, taskResult);
            }

            @Override
            public void onSuccess(Object result, AsyncTasks.TaskResult taskResult) {
                // Here fonts is the dialog's language list, so index 0 is the all-languages entry;
                // its first category is the all-categories label.
                selectLanguage(fonts.get(0));
                filterByCategory(selectedFont.categories[0]);
                showFontList((List<FontInfo>) result);
                super.onSuccess(result, taskResult);
            }
        });
    }

    private void loadLanguages(List<FontInfo> fonts)
    {
        try {
            // The asset is a JSON object whose keys are language names, each holding an example
            // string and a subsets array.
            InputStream in = getContext().getAssets().open("font_languages.json");
            String jsonStr = FileUtils2.readStreamText(in, true);
            JSONObject jsonObj = new JSONObject(jsonStr);
            Iterator<String> it = jsonObj.keys();
            this.fonts = new ArrayList<>();
            String latinExample = "";
            while (it.hasNext()) {
                FontLanguage font = new FontLanguage();
                font.name = it.next();
                JSONObject obj = jsonObj.getJSONObject(font.name);
                font.example = obj.getString("example");
                JSONArray subsets = obj.getJSONArray("subsets");
                font.subsets = new String[subsets.length()];
                for (int i = 0; i < subsets.length(); i++) {
                    font.subsets[i] = subsets.getString(i);
                    // If several languages list a latin subset, the example of the last one in key
                    // order is kept.
                    if (font.subsets[i].equalsIgnoreCase("latin"))
                        latinExample = font.example;
                }

                font.categories = buildCategoryOptions(font, fonts);
                this.fonts.add(font);
            }

            // Names containing "latin", ignoring case, come first, and each group is then sorted
            // by plain string order.
            Collections.sort(this.fonts, new Comparator<FontLanguage>() {
                @Override
                public int compare(FontLanguage o1, FontLanguage o2) {
                    boolean latin1 = o1.name.toLowerCase().contains("latin");
                    boolean latin2 = o2.name.toLowerCase().contains("latin");
                    if (latin1 != latin2)
                        return latin1 ? -1 : 1;

                    return o1.name.compareTo(o2.name);
                }
            });

            // The synthetic entry uses the latin example text and categories built over every
            // font, and is inserted ahead of the sorted languages.
            FontLanguage all = new FontLanguage();
            all.name = getString(IdGroupThree.all_languages);
            all.example = latinExample;
            all.isAll = true;
            all.categories = buildCategoryOptions(null, fonts);

            this.fonts.add(0, all);
        } catch (Exception e) {
            // Rethrown so the exception leaves doInBackground and reaches onError.
            throw sneakyThrow(e);
        }
    }

    private void filterByCategory(String category) {
        selectedCategory = category;
        // Storing the category first matters because the filter reads selectedCategory when it
        // runs.
        adapter.getFilter().filter(searchBox.getText().toString());
    }

    private void showError(Exception e) {
        errorView.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.INVISIBLE);
        setOverflowVisible(false);

        // A fixed message is shown; the exception's own text is not displayed.
        errorView.setText(IdGroupThree.font_load_error);
    }

    private void showRetry() {
        retryView.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.INVISIBLE);
        setOverflowVisible(false);

        // Each tap restarts the whole load, including the network check.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               loadFontList();
            }
        });
    }

    private void showFontList(List<FontInfo> fonts) {
        // The spinners are set up only after loading, because the language names exist only once
        // loadLanguages has run.
        setupSpinners();
        setOverflowVisible(true);
        contentView.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.GONE);
        adapter.setFonts(fonts);
    }

    private void selectLanguage(FontLanguage font) {
        // The category spinner is rebuilt only when the language name changes; resetting it to
        // position 0 fires its selection listener, which refilters with the all-categories label.
        if (selectedFont == null || !selectedFont.name.equals(font.name)) {
            selectedFont = font;
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, font.categories);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(spinnerArrayAdapter);
            languageSpinner.setSelection(0);
        }
    }


    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> implements Filterable {
        private FontFilter filter = new FontFilter();
        List<FontInfo> allFonts = new ArrayList<>();
        List<FontInfo> shownFonts = new ArrayList<>();


        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            FontInfo font = shownFonts.get(position);
            // The position stored in the tag lets the click listener from onCreateViewHolder find
            // the row in shownFonts.
            holder.itemView.setTag(position);
            holder.nameView.setText(font.family);
            holder.loadingView.startShimmer();
            holder.loadingView.setVisibility(View.VISIBLE);
            // The preview URI carries the family as host, 50 as the port used for text size and
            // the example as path; FontRequestHandler decodes it and renders the bitmap. The
            // shimmer is hidden on success and on failure.
            Picasso.get().load("fontpreview://" + font.family + ":50/" + selectedFont.example).into(holder.preview, new Callback() {
                @Override
                public void onSuccess() {
                    holder.loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.loadingView.setVisibility(View.GONE);
                }
            });
        }

        @NonNull
        @Override
        public FontAdapter.FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(LayoutRes.item_font, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    FontInfo font = shownFonts.get(position);

                    // This uses the shownFonts list current at click time, which matches the tag
                    // set during the latest bind.
                    listener.onFontSelected(font);
                    FontPickerDialog.this.dismissAllowingStateLoss();
                }
            });

            return new FontViewHolder(v);
        }

        public void setFonts(List<FontInfo> fonts) {
            // Inserts the default row into the caller's list, and allFonts and shownFonts then
            // share that list until the first filter result replaces shownFonts.
            fonts.add(0, emptyCategory());
            this.allFonts = fonts;
            this.shownFonts = fonts;
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public int getItemCount() {
            return shownFonts.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public class FontFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<FontInfo> filteredFonts = new ArrayList<>();
                for (int i = 0; i < allFonts.size(); i++) {
                    FontInfo font = allFonts.get(i);

                    // The default row has no category or subsets, so it is shown only when the
                    // category is unset or the all-categories label and the language is unset or
                    // the all-languages entry.
                    if (font.fileUrl == null)
                    {
                        if (selectedCategory != null && !selectedCategory.equals(getString(IdGroupThree.all_categories)) || (selectedFont != null && !selectedFont.isAll))
                            continue;
                    }
                    else {
                        // Given the operator precedence, a font is skipped when a specific
                        // category is chosen and its category differs ignoring case, or when a
                        // specific language is chosen and none of its subsets match.
                        if (selectedCategory != null && !selectedCategory.equals(getString(IdGroupThree.all_categories)) && !font.category.equalsIgnoreCase(selectedCategory) || (selectedFont != null && !selectedFont.isAll && !SmsShareUtils.containsAnyElement(font.subsets, selectedFont.subsets)))
                            continue;

                    }

                    // An empty query keeps every row that passed the category and language checks;
                    // otherwise the family must contain the query, ignoring case.
                    if (TextUtils.isEmpty(query))
                        filteredFonts.add(font);
                    else if (font.family.toLowerCase().indexOf(query.toString().toLowerCase()) > -1)
                        filteredFonts.add(font);
                }

                if (!TextUtils.isEmpty(query))
                {
                    // Matches are ranked by where the query occurs in the name: for "sans",
                    // "Sansita" (index 0) comes before "Open Sans" (index 5). The sort is stable,
                    // so equal positions keep their earlier order.
                    Collections.sort(filteredFonts, new Comparator<FontInfo>() {
                        @Override
                        public int compare(FontInfo o1, FontInfo o2) {
                            return Integer.compare(o1.family.toLowerCase().indexOf(query.toString().toLowerCase()), o2.family.toLowerCase().indexOf(query.toString().toLowerCase()));
                        }
                    });
                }

                FilterResults results = new FilterResults();
                results.count = filteredFonts.size();
                results.values = filteredFonts;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers the results on the main thread, where the list is swapped and
                // the whole RecyclerView is redrawn.
                shownFonts = (List<FontInfo>) results.values;
                notifyDataSetChanged();
            }
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            public final ImageView preview;
            public final TextView nameView;
            public final ShimmerFrameLayout loadingView;

            public FontViewHolder(@NonNull View itemView) {
                super(itemView);
                preview = itemView.findViewById(IdRes.preview);
                nameView = itemView.findViewById(IdRes.font_name);
                loadingView = itemView.findViewById(IdRes.shimmer);
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        // A parent fragment implementing the listener takes priority; otherwise the hosting
        // context must implement it, or attaching fails with a RuntimeException.
        Fragment fragment = this.getParentFragment();
        if (fragment instanceof FontSelectedListener) {
            this.listener = (FontSelectedListener) fragment;
        } else {
            if (!(context instanceof FontSelectedListener))
                throw new RuntimeException("Parent " + context.getClass().getName() + " must implement FontSelectDialog.FontSelectedListener");

            this.listener = ((FontSelectedListener) context);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the background loop at its next cancelled check and keeps callbacks
        // from running on a destroyed dialog.
        if (loadTask != null)
            loadTask.cancel();
    }

    @Override
    protected boolean onOverflowItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.pick_file)
            pickFontFile();

        if (item.getItemId() == IdRes.default_font) {
            // Reports the same default-font row the list shows at the top, then closes the dialog.
            listener.onFontSelected(emptyCategory());
            dismissAllowingStateLoss();
        }


        return super.onOverflowItemSelected(item);
    }

    // Rethrows the given exception unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked at run time, so a checked exception passes through, and
        // the RuntimeException return type lets callers write throw to satisfy the compiler.
        throw (T) thrown;
    }

    public interface FontSelectedListener
    {
        void onFontSelected(FontInfo font);
        void onFontFileSelected(Uri path);
    }
}
