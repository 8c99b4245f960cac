/*
 * Shows the settings categories as rows and hands the tapped row's category to the host activity
 * through OptionsListener. The host is captured in onAttach and cleared in onDetach, so taps reach
 * it only while the fragment is attached. onCreateView wires every row from two index-paired
 * arrays before the view goes to hideViewsIn.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltenix.smsshare2.R;

import app.ui.fragment.HideViewsFragment;

/**
 * The first page of the settings screen: one row per settings category. A tap asks the host to
 * open that category's page. The export formats' pages are reached through the export page.
 */
public class MainOptionsFragment extends HideViewsFragment {

    /**
     * Row view ids and the category each opens, in the same order.
     */
    private static final int[] ROW_IDS = new int[]{
            R.id.options_details,
            R.id.options_formatting,
            R.id.options_design,
            R.id.options_page_layout,
            R.id.options_export,
            R.id.options_general,
            R.id.options_advanced
    };
    /**
     * Must match ROW_IDS in length and order, because onCreateView pairs the two by index:
     * ROW_IDS[4] (options_export) opens ROW_CATEGORIES[4] (EXPORT). A shorter array would throw
     * while the view is built.
     */
    private static final Category[] ROW_CATEGORIES = new Category[]{
            Category.DETAILS,
            Category.FORMATTING,
            Category.DESIGN,
            Category.PAGE_LAYOUT,
            Category.EXPORT,
            Category.GENERAL_SETTINGS,
            Category.ADVANCED
    };

    private OptionsListener listener;

    @Override
    public int getTitleResId() {
        return R.string.settings_title;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OptionsListener) {
            listener = (OptionsListener) context;
        } else {
            // A host without OptionsListener fails here, at attach time, rather than silently
            // ignoring taps later.
            throw new RuntimeException(context.toString()
                    + " must implement OptionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_options, container, false);
        for (int i = 0; i < ROW_IDS.length; i++) {
            // A fresh final local on each pass, so each row's listener keeps its own category.
            // Every id must exist in fragment_main_options, or findViewById returns null and
            // setOnClickListener fails.
            final Category category = ROW_CATEGORIES[i];
            view.findViewById(ROW_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is null once detached; a late click then does nothing.
                    if (listener != null) {
                        listener.openCategory(category);
                    }
                }
            });
        }
        hideViewsIn(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host that opens a category's page.
     */
    public interface OptionsListener {
        void openCategory(Category category);
    }
}
