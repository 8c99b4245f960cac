/*
 * Builds the link preview settings page: two switches and a spinner, bound through FormViewBinder
 * to fields of the shared PreferencesHelper, with the FragmentListener host passed to each
 * binding. Turning previews on or off also updates the sample message in CustomizeActivity.
 * onResume does the same, so the sample matches the stored setting while the page is visible.
 * Hosted by any other activity, the page skips the sample update but still writes the fields.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

/**
 * Settings page for link previews: whether they are shown, whether exports keep them, and which
 * picture a preview uses (websiteScreenshots 0, 1 or 2). While this page is shown, the sample
 * outgoing message of the settings screen shows its link preview as set here.
 */
public class LinkPreviewsFragment extends HideViewsFragment {

    /**
     * The host activity, set in onAttach and handed to every binding; null after onDetach.
     */
    private FragmentListener listener;

    @Override
    public int getTitleResId() {
        return R.string.link_previews_title;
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
        View view = inflater.inflate(R.layout.fragment_link_previews, container, false);
        final PreferencesHelper preferences = PreferencesHelper.getInstance();

        FormViewBinder.bindSwitchSimple((Switch) view.findViewById(R.id.show_link_previews_switch),
                view.findViewById(R.id.show_link_previews_container), preferences.showLinkPreviews, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        // Assigned before showSamplePreview, which reads the value back from the
                        // shared instance; with the two swapped, the sample would show the old
                        // setting.
                        preferences.showLinkPreviews = value;
                        showSamplePreview();
                        return true;
                    }
                });
        FormViewBinder.bindSwitchSimple((Switch) view.findViewById(R.id.export_link_previews_switch),
                view.findViewById(R.id.export_link_previews_container), preferences.exportLinkPreviews, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        // This only affects exports, so the sample is left alone.
                        preferences.exportLinkPreviews = value;
                        return true;
                    }
                });
        FormViewBinder.bindSpinner((Spinner) view.findViewById(R.id.website_screenshots_spinner),
                view.findViewById(R.id.website_screenshots_container), preferences.websiteScreenshots, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        // Stores the value the binder reports for the spinner; the sample is not
                        // updated.
                        preferences.websiteScreenshots = value;
                        return true;
                    }
                });

        hideViewsIn(view);
        return view;
    }

    /**
     * The settings screen hides the sample's link preview whenever a page starts, so this page
     * turns it back on after its start, in onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        showSamplePreview();
    }

    private void showSamplePreview() {
        // getActivity is null after detach and may be another activity; the instanceof test covers
        // both, and the method then does nothing.
        if (getActivity() instanceof CustomizeActivity) {
            CustomizeActivity activity = (CustomizeActivity) getActivity();
            // Visibility is set first and bindMessage follows, so the sample is bound again with
            // the new setting.
            activity.mMessageMe.setLinkPreviewsVisible(PreferencesHelper.getInstance().showLinkPreviews);
            activity.mMessageMe.bindMessage();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        listener = null;
    }
}
