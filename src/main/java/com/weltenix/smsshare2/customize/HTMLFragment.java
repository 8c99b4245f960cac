/*
 * Builds the HTML export settings page from the current values in PreferencesHelper and binds each
 * control through FormViewBinder. The binder calls back into small handlers that assign the new
 * value to the shared instance. The splitting switch also enables or disables the page-size
 * controls, both at creation and on every change. The host activity must implement
 * FragmentListener; it is passed to every binding and dropped on detach.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

/**
 * Settings page for HTML exports: splitting into pages of a set number of messages, and shrinking
 * the photos. Each control writes straight into the shared PreferencesHelper instance.
 */
public class HTMLFragment extends HideViewsFragment {

    /**
     * The host activity, set in onAttach and handed to every binding; null after onDetach.
     */
    private FragmentListener listener;

    @Override
    public int getTitleResId() {
        return R.string.html_title;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that is not a FragmentListener fails at once with a
        // RuntimeException.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html, container, false);
        // Every control reads and writes this one shared instance; this code only assigns its
        // fields.
        final PreferencesHelper preferences = PreferencesHelper.getInstance();

        final SeekBar splitCount = view.findViewById(R.id.html_split_count);
        final EditText splitCountValue = view.findViewById(R.id.html_split_count_value);
        // The same range as the PDF page: 20 to 10000 messages per page.
        FormViewBinder.bindSeekBar(splitCount, splitCountValue, preferences.htmlSplitCount, 20, 10000, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        // Stores the chosen count; returning true accepts it.
                        preferences.htmlSplitCount = value;
                        return true;
                    }
                });

        FormViewBinder.bindSwitchSimple((Switch) view.findViewById(R.id.html_splitting),
                view.findViewById(R.id.html_splitting_container), preferences.htmlSplitting, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        // The count controls follow the switch, so the page size cannot be edited
                        // while splitting is off.
                        preferences.htmlSplitting = value;
                        splitCount.setEnabled(value);
                        splitCountValue.setEnabled(value);
                        return true;
                    }
                });
        // Sets the starting enabled state from the stored value, whether or not binding calls the
        // validator.
        splitCount.setEnabled(preferences.htmlSplitting);
        splitCountValue.setEnabled(preferences.htmlSplitting);

        FormViewBinder.bindSwitchSimple((Switch) view.findViewById(R.id.html_shrink_photos),
                view.findViewById(R.id.html_shrink_photos_container), preferences.shouldShrinkHTMLPhotos, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        preferences.shouldShrinkHTMLPhotos = value;
                        return true;
                    }
                });

        // Called last, on the view with all bindings in place.
        hideViewsIn(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        listener = null;
    }
}
