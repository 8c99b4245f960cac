/*
 * Shows a dialog where the user picks an export format from a list and sets export options with
 * switches, then hands the choice to the hosting activity. onAttach requires the host to implement
 * Callbacks. onCreateView binds the views, builds the list adapter and fills the switches from
 * PreferencesHelper, then lets the arguments packed by show override them. The adapter reports row
 * taps back through ItemListener, which enables the next button or forwards a settings request.
 * onNextClicked reads the selected type and the switches, writes any changed option back to
 * PreferencesHelper, passes the choice to the host and dismisses.
 */
package com.weltenix.smsshare2.dialogs.sharedialog;

import app.FeaturesLoader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ids.ColorRes;
import app.ids.IdGroupThree;
import app.ids.IdRes;
import app.ids.LayoutRes;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.customize.Category;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.TooltipHelper;
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;

public class ShareTypeDialog extends DialogFragment implements ShareTypesAdapter.ItemListener {

    @BindView(R.id.share_types) RecyclerView mShareTypes;
    @BindView(R.id.save_pdf_compress) LabeledSwitch mCompressSwitch;
    @BindView(R.id.restorable_backup) LabeledSwitch mRestoreSwitch;
    @BindView(R.id.export_media) LabeledSwitch mMediaSwitch;
    @BindView(R.id.show_link_previews) LabeledSwitch mLinksSwitch;
    @BindView(R.id.hide_options) CustomFontAutofitTextView mHideOptions;
    @BindView(R.id.options_container) View mOptionsContainer;
    @BindView(R.id.button_next) Button mNextButton;
    @BindView(R.id.info_restorable) View mRestorableInfoButton;
    @BindView(R.id.info_media) View mMediaInfoButton;
    @BindView(R.id.info_links) View mLinksInfoButton;
    /**
     * Built in onCreateView. applyArguments and onNextClicked use it, so they must run after it is
     * set.
     */
    private ShareTypesAdapter adapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null between a detach and
     * the next attach.
     */
    private Callbacks listener;

    /**
     * All three info buttons share one click listener, which picks the tooltip text by which view
     * was clicked.
     */
    private void setupInfoButtons(ViewGroup container) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check keeps the earlier text unless its own view matches. Tapping the media
                // button yields the media explanation, and a view matching none of the three gives
                // an empty string.
                String text = (view == mRestorableInfoButton) ?
                        getString(IdGroupThree.sprintf_restorable_tips, "smsbackup", getString(IdGroupThree.app_name)) : "";
                text = (view == mMediaInfoButton) ?
                        getString(IdGroupThree.export_media_explanation) : text;
                text = (view == mLinksInfoButton) ?
                        getString(IdGroupThree.show_link_previews_explanation) : text;
                TooltipHelper.showTooltip(getContext(), view, text,
                        ContextCompat.getColor(getContext(), ColorRes.tooltip_background), -1);
            }
        };
        mMediaInfoButton.setOnClickListener(listener);
        mRestorableInfoButton.setOnClickListener(listener);
        mLinksInfoButton.setOnClickListener(listener);
    }

    /**
     * Applies the values packed by show on top of the saved preferences. It must run after the
     * adapter and switches are set up, because it overrides them.
     */
    private void applyArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("extra_positive_button_text")) {
                mNextButton.setText(args.getString("extra_positive_button_text"));
            }
            if (args.containsKey("extra_share_type")) {
                // The stored int is an ordinal of ShareTypeName. -1 means no preselection, and any
                // other value must lie within that enum's range or the array lookup throws.
                int index = args.getInt("extra_share_type", -1);
                if (index != -1) {
                    adapter.selectShareType(ShareTypeName.values()[index]);
                    mNextButton.setEnabled(true);
                }
            }

            if (args.containsKey("extra_add_media")) {
                mMediaSwitch.setOn(args.getBoolean("extra_add_media"));
            }

            if (args.containsKey("extra_should_zip")) {
                mCompressSwitch.setOn(args.getBoolean("extra_should_zip"));
            }

            if (args.containsKey("extra_is_restorable")) {
                mRestoreSwitch.setOn(args.getBoolean("extra_is_restorable"));
            }
        }
    }

    /**
     * Shows or hides the advanced options block and sets the toggle label to match.
     */
    private void setOptionsVisible(boolean visible) {
        if (visible) {
            mOptionsContainer.setVisibility(View.VISIBLE);
            mHideOptions.setText("X");
        } else {
            mOptionsContainer.setVisibility(View.GONE);
            mHideOptions.setText("Y");
        }
    }

    /**
     * Packs every option into the arguments Bundle so the values survive fragment recreation.
     * Passing -1 as appItemIndex leaves the list without a selection.
     */
    public static void show(FragmentManager fm, String okButtonText, int appItemIndex, boolean addMedia,
                            boolean isRestorable, boolean shouldZip) {
        ShareTypeDialog dialog = new ShareTypeDialog();
        Bundle args = new Bundle();
        args.putInt("extra_share_type", appItemIndex);
        args.putBoolean("extra_add_media", addMedia);
        args.putBoolean("extra_is_restorable", isRestorable);
        args.putBoolean("extra_should_zip", shouldZip);
        args.putString("extra_positive_button_text", okButtonText);
        dialog.setArguments(args);

        dialog.show(fm, "fragment_share_type");
    }

    @Override
    public void onShareTypeSettingsClicked(ShareType shareType) {
        listener.onShareTypeChosen(shareType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            listener = (Callbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @OnClick(R.id.cancel_dialog)
    public void onCancelClicked() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception ignored) {}
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(LayoutRes.fragment_share_type, container, false);
        // Binds the annotated fields and click handlers, so every view used below must exist in
        // this layout.
        ButterKnife.bind(this, view);


        // A features provider may supply its own adapter. When it returns null, the default
        // five-type list is used.
        adapter = FeaturesLoader.getFeatures().getShareTypeAdapter();
        if (adapter == null) {
            adapter = new ShareTypesAdapter(getContext());
        }
        adapter.setListener(this);
        mShareTypes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL
                , false));
        mShareTypes.addItemDecoration(new ListDividerDecoration(getContext()));
        mShareTypes.setItemAnimator(new DefaultItemAnimator());
        mShareTypes.setAdapter(adapter);

        PreferencesHelper helper = PreferencesHelper.getInstance();
        mCompressSwitch.setOn(helper.shouldCompress);
        // The restore switch decides whether list rows show subtitles. The adapter is also set
        // directly from the saved value below, so it starts in step with the switch.
        mRestoreSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                adapter.setShowSubtitles(isOn);
            }
        });
        mRestoreSwitch.setOn(helper.shouldCreateRestoreFiles);
        adapter.setShowSubtitles(helper.shouldCreateRestoreFiles);
        // The whole restorable option row is hidden when the restore feature is off, and
        // onNextClicked then treats backup as false whatever the switch says.
        view.findViewById(IdRes.restorable_layout).setVisibility(FeaturesLoader.getFeatures().isRestoreEnabled() ?
                View.VISIBLE : View.GONE);
        mMediaSwitch.setOn(helper.shouldExportMedia);
        mLinksSwitch.setOn(helper.showLinkPreviews);
        // Whether the options block starts open comes from the default shared preferences, and it
        // stays closed if the key was never written.
        setOptionsVisible(PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean("show_advanced_export_options", false));

        setupInfoButtons(view);

        // Runs last so the values passed to show win over the saved preferences.
        applyArguments();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.hide_options_layout)
    public void onHideOptionsClick() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        boolean newVal = mOptionsContainer.getVisibility() == View.GONE;
        setOptionsVisible(newVal);
        editor.putBoolean("show_advanced_export_options", newVal); editor.apply();
    }

    @OnClick(R.id.link_settings)
    public void onLinksPreviewSettingsClicked() {
        // Guards against a click that arrives after the dialog has been detached.
        if (listener != null) {
            listener.onCategorySettingsRequested(Category.LINK_PREVIEWS);
        }
    }

    @OnClick(R.id.button_next)
    public void onNextClicked() {
        // Null when no row has been selected.
        ShareType selected = adapter.getSelectedShareType();
        boolean compress = mCompressSwitch.isOn();
        // Backup is forced to false when the restore feature is disabled, even if the switch is
        // on.
        boolean backup = FeaturesLoader.getFeatures().isRestoreEnabled() && mRestoreSwitch.isOn();
        boolean media = mMediaSwitch.isOn();
        boolean links = mLinksSwitch.isOn();
        PreferencesHelper helper = PreferencesHelper.getInstance();
        // Saves only when at least one of the four options differs from the stored value. For
        // example, toggling only media writes all four fields, with the other three unchanged.
        if (helper.shouldCreateRestoreFiles != backup || helper.shouldCompress != compress
                || helper.shouldExportMedia != media || helper.showLinkPreviews != links) {
            helper.shouldCompress = compress;
            helper.shouldCreateRestoreFiles = backup;
            helper.shouldExportMedia = media;
            helper.showLinkPreviews = links;
            helper.save(true);
        }
        // The link preview option is saved above but is not passed to the host.
        listener.onExportRequested(selected, compress, backup, media);
        try {
            dismissAllowingStateLoss();
        } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the window to full width each time the dialog resumes, while the height stays
        // at content size.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // dialog maximal increasing
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onShareTypeSelected(ShareType shareType) {
        mNextButton.setEnabled(true);
    }

    /**
     * Implemented by the host activity; onAttach enforces this.
     */
    public interface Callbacks {
        void onShareTypeChosen(ShareType clickedShareType);
        void onExportRequested(ShareType shareType, boolean shouldZip, boolean isRestorable,
                               boolean addMedia);
        void onCategorySettingsRequested(Category clickedCategory);
    }
}
