/*
 * Builds the photo export settings screen: output format, quality, numbering and trimming, each
 * stored in the shared PreferencesHelper. onAttach requires a FragmentListener host, and changes
 * are reported through its onDefaultsRestored. The format spinner also turns the quality slider on
 * or off. Guards on the spinner and slider keep the initial setup from counting as user edits, and
 * tapping a row's surrounding layout forwards the tap to its widget.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

public class PhotosFragment extends HideViewsFragment {

    @BindView(R.id.f_photos_formats)
    Spinner mPhotoFormats;
    @BindView(R.id.f_photos_quality)
    SeekBar mPhotosQuality;
    @BindView(R.id.f_photos_quality_value)
    TextView mPhotosQualityDisplay;
    @BindView(R.id.f_numbering)
    Switch mNumbering;
    @BindView(R.id.f_numbering_desc)
    TextView mNumberingDescription;

    /**
     * Set in onAttach and cleared in onDetach; every listener below calls it, so it must be
     * attached while the views are live.
     */
    private FragmentListener listener;

    @Override
    public int getTitleResId() {
        return R.string.titlePhotos;
    }

    @OnClick(R.id.f_photos_formats_lt)
    public void onFormatsClicked() {
        // Lets a tap anywhere on the row open the spinner.
        mPhotoFormats.performClick();
    }

    @OnClick(R.id.f_numbering_lt)
    public void onNumberingClicked() {
        // A tap on the row toggles the switch, which runs the change listener installed by
        // bindSwitch.
        mNumbering.performClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Callback that receives the switch's new checked state so the caller can store it.
     */
    private interface NumberingListener {
        void onNumberingChanged(boolean value);
    }

    /**
     * Installs the listener before applying the stored value. If setChecked(value) differs from
     * the switch's current state it fires the listener, so a switch that starts unchecked with a
     * stored true writes true again and notifies the host once.
     */
    private void bindSwitch(Switch sw,
                            final TextView desc,
                            boolean value,
                            final int checkedText,
                            final int uncheckedText,
                            final NumberingListener numberingListener) {

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the value first, then notifies the host and updates the description.
                numberingListener.onNumberingChanged(isChecked);
                listener.onDefaultsRestored();
                desc.setText(isChecked ? checkedText : uncheckedText);
            }
        });

        // The description is set directly because setChecked fires no callback when the state is
        // unchanged.
        int text = !value ? uncheckedText : checkedText;
        desc.setText(text);
        sw.setChecked(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        ButterKnife.bind(this, view);

        final PreferencesHelper h = PreferencesHelper.getInstance();

        //region photos
        mPhotoFormats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view showing the selection; it is restyled grey with no padding
                // each time, and null is skipped.
                TextView selected = (TextView) parent.getChildAt(0);
                if (selected != null) {
                    selected.setTextColor(Color.parseColor("#888888"));
                    selected.setPadding(0, 0, 0, 0);
                }

                // Only a real change is stored and reported, so the setSelection below with the
                // stored index does not count as an edit.
                if (h.photosFormat != position) {
                    h.photosFormat = position;
                    listener.onDefaultsRestored();
                }

                // Quality applies only to format position 0, so the slider is disabled for every
                // other format.
                mPhotosQuality.setEnabled(position == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows the stored format; the listener above then sets the slider's enabled state.
        mPhotoFormats.setSelection(PreferencesHelper.getInstance().photosFormat);


        // The range is set before setProgress so a stored quality of up to 100 is not clamped.
        mPhotosQuality.setMax(100);
        mPhotosQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPhotosQualityDisplay.setText(progress + "%");

                // Programmatic updates such as setProgress below only refresh the text; only user
                // drags are stored and reported.
                if (fromUser) {
                    h.photosQuality = progress;
                    listener.onDefaultsRestored();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mPhotosQuality.setProgress(h.photosQuality);
        // Needed when setProgress fires no callback. For example, with a stored quality of 0 and a
        // slider already at 0, nothing fires and the label would otherwise stay empty.
        mPhotosQualityDisplay.setText(h.photosQuality + "%");

        bindSwitch(mNumbering, mNumberingDescription, h.photosNumbering,
                R.string.lblEnableNumbering,
                R.string.lblDisableNumbering,
                new NumberingListener() {
                    @Override
                    public void onNumberingChanged(boolean value) {
                        h.photosNumbering = value;
                    }
                });

        Switch trim = (Switch) view.findViewById(R.id.f_photos_trim);
        // The description view is passed as the container argument here.
        FormViewBinder.bindSwitchSimple(trim, view.findViewById(R.id.f_photos_trim_desc), h.photosTrimEnd, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        h.photosTrimEnd = value;
                        return true;
                    }
                });

        //endregion

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference when the fragment detaches.
        listener = null;
    }
}
