/*
 * Builds the page settings screen, which holds the page size, margin, text, icon and image
 * sliders, and writes every change straight into the shared PreferencesHelper instance. onAttach
 * requires the host to implement FragmentListener, and each edit then calls its
 * onDefaultsRestored. onCreateView hands the stored values and ranges to FormViewBinder. The page
 * size is chosen in PageSizeDialog and comes back through onPageSizeChanged, which stores it and
 * rebuilds the size label.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.PageSizeDialog;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

import es.dmoral.toasty.Toasty;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

public class PageFragment extends HideViewsFragment implements PageSizeDialog.OnPageSizeChangedListener {

    /**
     * Slider for the f_page_texts_size id; onCreateView binds it with mImageSizeDesc to
     * maxImageHeight over 100 to 9999.
     */
    @BindView(R.id.f_page_texts_size)
    SeekBar mImageSize;
    @BindView(R.id.f_page_texts_size_text)
    EditText mImageSizeDesc;
    @BindView(R.id.f_page_size_desc)
    TextView mPageSizeDesc;
    @BindView(R.id.f_page_margins_value)
    EditText mMarginsValue;
    @BindView(R.id.f_page_margins)
    SeekBar mMargins;

    /**
     * Set in onAttach and cleared in onDetach; every setting change on this screen calls its
     * onDefaultsRestored.
     */
    private FragmentListener listener;

    /**
     * Picks the first entry of PAGE_SIZE_NAMES whose iText rectangle exactly equals the stored
     * width and height, or falls back to the custom label, then appends the dimensions.
     */
    private void updatePageSizeDesc() {
        PreferencesHelper h = PreferencesHelper.getInstance();

        String sizeName = getContext().getString(R.string.lblCustom);

        // Any exception in the lookup leaves the custom label in place, and the dimensions are
        // still appended.
        try {
            for (String name : PageSizeDialog.PAGE_SIZE_NAMES) {
                Rectangle rect = PageSize.getRectangle(name);
                // Exact equality, so a size one point off a named size is labelled custom.
                if (rect.getHeight() == h.pageHeight && rect.getWidth() == h.pageWidth) {
                    sizeName = name;
                    break;
                }
            }
        } catch (Exception ex) {
            // keep the custom label
        }

        // For example, a stored width of 500 and height of 700 that matches no name gives the
        // custom label followed by " (500X700)".
        sizeName = sizeName + " (" + h.pageWidth + "X" + h.pageHeight + ")";

        mPageSizeDesc.setText(sizeName);
    }

    @Override
    public int getTitleResId() {
        return R.string.titlePage;
    }

    @OnClick(R.id.f_page_size_lt)
    public void onPageSizeClicked() {
        PreferencesHelper h = PreferencesHelper.getInstance();
        // Opens the dialog in the child fragment manager, seeded with the current stored width and
        // height.
        PageSizeDialog.show(getChildFragmentManager(), h.pageWidth, h.pageHeight);
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        PreferencesHelper h = PreferencesHelper.getInstance();
        h.pageHeight = height;
        h.pageWidth = width;

        // The size is already stored before this check, so a width or height above 2112 is kept
        // and the user only sees a warning.
        if (height > 2112 || width > 2112) {
            Toasty.warning(getContext(), getString(R.string.msgMaxPageSize, 2112), Toast.LENGTH_LONG).show();
        }

        // The host is notified first, then the label is rebuilt from the newly stored values.
        listener.onDefaultsRestored();
        updatePageSizeDesc();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement FragmentListener fail fast here, so later callbacks can rely
        // on listener.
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
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        // Must run before the bound fields below are used, because it fills them from the inflated
        // view.
        ButterKnife.bind(this, view);

        // Each binder call below gets a view pair, the stored value, a minimum and maximum, the
        // listener and a sink that writes the new value into h and returns true.
        final PreferencesHelper h = PreferencesHelper.getInstance();

        //region page

        FormViewBinder.bindSeekBar(mMargins, mMarginsValue,
                h.pageMargin, 0, 30,
                listener, new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.pageMargin = value;
                        return true;
                    }
                });

        // Text size, range 50 to 500; its views are looked up directly rather than through bound
        // fields.
        FormViewBinder.bindSeekBar((SeekBar) view.findViewById(R.id.f_page_fonts_size), (TextView) view.findViewById(R.id.f_page_fonts_size_text),
                h.textSize, 50, 500,
                listener, new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.textSize = value;
                        return true;
                    }
                });

        // Icon size, also 50 to 500, looked up the same way.
        FormViewBinder.bindSeekBar((SeekBar) view.findViewById(R.id.f_page_icons_size), (TextView) view.findViewById(R.id.f_page_icons_size_text),
                h.iconsSize, 50, 500,
                listener, new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.iconsSize = value;
                        return true;
                    }
                });

        // Largest image height, 100 to 9999.
        FormViewBinder.bindSeekBar(mImageSize, mImageSizeDesc,
                h.maxImageHeight, 100, 9999,
                listener, new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.maxImageHeight = value;
                        return true;
                    }
                });

        // Shows the stored size as soon as the view is created, before any dialog use.
        updatePageSizeDesc();

        //endregion

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep it after detaching.
        listener = null;
    }
}
