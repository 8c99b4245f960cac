/*
 * Builds the Word document export settings screen: compression level, numbering, font embedding,
 * photo compression and photo quality. Each control goes through FormViewBinder with a callback
 * that writes into the shared PreferencesHelper. Hosts must implement FragmentListener, which
 * onAttach checks. The photo compression callback also shows or hides the quality row, linking
 * those two settings.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

public class WordFragment extends HideViewsFragment {

    /**
     * This id is also used by the numbering switch on the photos screen; each screen inflates its
     * own layout.
     */
    @BindView(R.id.f_numbering)
    Switch mNumbering;
    @BindView(R.id.f_word_fonts)
    Switch mFonts;
    @BindView(R.id.f_word_photos_compress)
    Switch mCompressPhotos;
    @BindView(R.id.f_numbering_desc)
    TextView mNumberingDescription;
    @BindView(R.id.f_photos_quality)
    SeekBar mPhotosQuality;
    @BindView(R.id.f_word_photos_compress_desc)
    TextView mCompressPhotosDesc;
    @BindView(R.id.f_compression_level)
    Spinner mCompressionLevel;

    /**
     * Text field paired with mPhotosQuality in the seek bar binding below.
     */
    @BindView(R.id.f_word_photos_quality_value)
    EditText mPhotosQualityValue;
    /**
     * Row holding the quality controls; its visibility follows the photo compression switch.
     */
    @BindView(R.id.f_photos_quality_lt)
    View mPhotosQualityContainer;
    @BindView(R.id.f_word_fonts_lt)
    View mFontsContainer;
    @BindView(R.id.f_numbering_lt)
    View mNumberingContainer;
    @BindView(R.id.f_word_photos_compress_lt)
    View mCompressPhotosContainer;
    @BindView(R.id.f_compression_level_lt)
    View mCompressionLevelContainer;

    /**
     * Set in onAttach and cleared in onDetach; passed to every binder call below.
     */
    private FragmentListener listener;

    @Override
    public int getTitleResId() {
        return R.string.titleWord;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that doesn't implement FragmentListener fails fast here.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_word, container, false);
        // Fills the bound fields; every binder call below depends on them.
        ButterKnife.bind(this, view);

        final PreferencesHelper h = PreferencesHelper.getInstance();

        // The container is passed with the spinner; the sink stores the chosen level and returns
        // true.
        FormViewBinder.bindSpinner(mCompressionLevel, mCompressionLevelContainer,
                h.wordCompressionLevel, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.wordCompressionLevel = value;
                        return true;
                    }
                });

        // The two string ids become the switch's description text for the enabled and disabled
        // states.
        FormViewBinder.bindSwitch(mNumbering, mNumberingContainer, mNumberingDescription,
                h.wordNumbering,
                R.string.lblEnableWordNumbering, R.string.lblDisableWordNumbering,
                listener, new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        h.wordNumbering = value;
                        return true;
                    }
                });

        // Font embedding uses the simple binding, with no description strings.
        FormViewBinder.bindSwitchSimple(mFonts, mFontsContainer, h.wordEmbedFonts, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        h.wordEmbedFonts = value;
                        return true;
                    }
                });

        FormViewBinder.bindSwitch(mCompressPhotos, mCompressPhotosContainer, mCompressPhotosDesc,
                h.wordCompressPhotos,
                R.string.lblEnableCompressPhotos, R.string.lblDisableCompressPhotos,
                listener, new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        h.wordCompressPhotos = value;
                        // Hides the quality row whenever photo compression is off, since the
                        // quality only matters when compressing.
                        mPhotosQualityContainer.setVisibility(value ? View.VISIBLE : View.GONE);
                        return true;
                    }
                });

        // Photo quality runs from 20 to 100 and is stored in wordPhotosQuality.
        FormViewBinder.bindSeekBar(mPhotosQuality, mPhotosQualityValue,
                h.wordPhotosQuality, 20, 100,
                listener, new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.wordPhotosQuality = value;
                        return true;
                    }
                });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference on detach.
        listener = null;
    }
}
