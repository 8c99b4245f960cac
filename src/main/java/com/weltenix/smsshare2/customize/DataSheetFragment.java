/*
 * Builds the spreadsheet export settings screen. The user picks an output format, a
 * multi-conversation method, a column list and per-row-type cell styling, and a sample table
 * previews the result live. Each choice is written straight into the PreferencesHelper singleton
 * and then pushed to the MessagesSpreadSheet through setColsData, buildTable, refresh or
 * applyTableStyle. The updatingControls flag separates control updates made by code from user
 * edits, so listeners do not write back while controls are being synced. Colors come from two
 * pickers, and both feed into onColorSelected, keyed by a request code, while table refresh is
 * held off in onCreateView and released after the entering transition.
 */
package com.weltenix.smsshare2.customize;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.lists.DataColsList;
import com.weltenix.smsshare2.lists.ListRecyclerView;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.theming.TableStyle;
import com.weltenix.smsshare2.util.AnimationEndListener;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PaletteColors;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.CircleView;
import com.weltenix.smsshare2.widgets.ImageCheckView;
import com.weltenix.smsshare2.widgets.MessagesSpreadSheet;
import com.weltenix.smsshare2.widgets.NestedScrollViewEx;
import com.mrudultora.colorpicker.ColorPickerBottomSheetDialog;
import com.mrudultora.colorpicker.listeners.OnSelectColorListener;
import com.mrudultora.colorpicker.util.ColorItemShape;
import com.otaliastudios.zoom.ZoomLayout;
import com.soumya.wwdablu.blurred.Blurred;
import com.soumya.wwdablu.blurred.TextViewBlur;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

import app.dialogs.ColumnPickerDialog;
import dialogs.ColumnIndexDialog;

import app.garbetro.GarbeTro;
import app.garbetro.PatternPickListener;

import app.dialog.RecyclerListDialog;

/**
 * Implements the callbacks of the column list, the column picker dialog, the rounded dialogs and
 * the pattern picker, so each of those components reports back to this one instance. The host
 * activity must implement FragmentListener, which onAttach checks.
 */
public class DataSheetFragment extends HideViewsFragment implements RecyclerListDialog.OnItemClickListener, ListRecyclerView.ItemInteractionListener, RoundCornersDialog.Callback2, PatternPickListener, ListRecyclerView.ListDataChangeListener {

    /**
     * Request codes given to both color pickers and handed back to onColorSelected, which uses
     * them only to tell the fill swatch (RC_FILL_COLOR) from the text swatch (any other code).
     */
    private static final int RC_FILL_COLOR = 343;
    private static final int RC_TEXT_COLOR = 563;

    @BindView(R.id.scroll)
    NestedScrollViewEx mScroll;
    @BindView(R.id.preview_text)
    TextView mPreviewText;
    @BindView(R.id.chkBold)
    ImageCheckView mChkBold;
    @BindView(R.id.chkItalic)
    ImageCheckView mChkItalic;
    @BindView(R.id.chkUnderline)
    ImageCheckView mChkUnderline;
    @BindView(R.id.chkUp)
    ImageCheckView mChkUp;
    @BindView(R.id.chkFill)
    CheckBox mChkFill;
    @BindView(R.id.chkText)
    CheckBox mChkText;
    @BindView(R.id.fill_color)
    CircleView mFillColor;
    @BindView(R.id.text_color)
    CircleView mTextColor;
    @BindView(R.id.col_list)
    DataColsList mColList;
    @BindView(R.id.design_container)
    View mDesignContainer;
    @BindView(R.id.preview_container)
    View mPreviewContainer;
    @BindView(R.id.table)
    MessagesSpreadSheet mTable;
    @BindView(R.id.pinch_indicator)
    View mPinchIndicatorView;
    @BindView(R.id.zoom_layout)
    ZoomLayout mZoomLayout;
    @BindView(R.id.cChkSpreadsheetFormat)
    Spinner mFormatSpinner;
    @BindView(R.id.cChkSpreadsheetMultiMethod)
    Spinner mMultiSpinner;

    /**
     * Host callback set in onAttach and cleared in onDetach; it is passed to the format and
     * multi-method spinner bindings, while the cell spinner binding gets null.
     */
    private FragmentListener listener;

    /**
     * Which style row the design controls edit: 0 is the header, 1 the odd rows, and any other
     * value the even rows, as every switch in this class reads it.
     */
    private int selectedStyleIndex;

    /**
     * Set while the preview height animation runs, so a second call to animatePreviewHeight is
     * ignored instead of fighting over the layout height.
     */
    private boolean previewAnimating = false;
    /**
     * True while controls are being set from code; every listener returns early while it is set,
     * so syncing a checkbox or spinner neither writes back into the style or preferences nor
     * reopens a picker.
     */
    private boolean updatingControls = false;
    /**
     * Custom palette of a throwaway HSSFWorkbook, created on first use by either getPaletteColors
     * or toPaletteIndex and then shared by both.
     */
    private HSSFPalette palette;
    /**
     * Sorted, de-duplicated palette colors, built once and reused for every palette picker opened
     * from this instance.
     */
    private int[] cachedPaletteColors;

    /**
     * Fills the preview table with three fixed messages so that style and column changes have
     * something to show: an outgoing one with no contact, an incoming one from the sample contact
     * with a subject and link, and an outgoing one with a subject, a link and one attachment. The
     * sequence numbers 1 to 3 set their order, and the table is built with the columns active for
     * the current format.
     */
    private void addSampleMessages() {
        Message m1 = new Message();
        m1.text = getString(R.string.sample_sms_3);
        m1.date = new Date();
        m1.isOut = true;
        m1.seqNumber = 1;
        Contact2 c = new Contact2();
        c.name = getString(R.string.sample_sender_3);
        c.phone = getString(R.string.sample_phone_3);

        Message m2 = new Message();
        m2.text = getString(R.string.sample_sms_1);
        m2.date = new Date();
        m2.isOut = false;
        m2.seqNumber = 2;
        m2.number = c.phone;
        m2.recipient = c;
        m2.subject = "Response";
        m2.dataType = 2;
        m2.link= "http://www.google.com";

        Message m3 = new Message();
        m3.text = getString(R.string.sample_sms_4);
        m3.date = new Date();
        m3.isOut = true;
        m3.seqNumber = 3;
        m3.subject = "My Long Message";
        m3.dataType = 3;
        m3.link = "http://www.sample-site.example";
        Attachment att = new Attachment();
        att.fileName = "Attachment.jpg";
        m3.attachments.add(att);

        Message[] messages = new Message[] {m1, m2, m3};
        // The group holds only the sample contact, which m2 also references as its recipient.
        ContactGroup group = new ContactGroup();
        group.contacts.add(c);
        group.kind = 3;
        mTable.setData(group, messages);
        mTable.buildTable(getActiveColumns());
    }

    /**
     * Returns clones with fixed sizing, so the saved columns are left untouched: each clone has
     * auto width off, width 9 and overflow 3. Order matches the input, so positions still line up
     * with the column list.
     */
    private List<PreferencesHelper.DataSheetColumn> copyColumnsForCsv(List<PreferencesHelper.DataSheetColumn> dataSheetCols) {
        List<PreferencesHelper.DataSheetColumn> copy = new ArrayList<>();
        for (PreferencesHelper.DataSheetColumn col : dataSheetCols) {
            PreferencesHelper.DataSheetColumn colClone = col.clone();
            colClone.autoWidth = false;
            colClone.width = 9;
            colClone.overflow = 3;
            copy.add(colClone);
        }
        return copy;
    }

    /**
     * Lazily builds the picker's color set from the HSSF custom palette and caches it. Starting at
     * index 8, it reads each palette entry until getColor returns null, converts the RGB triplet
     * to an Android color and keeps only the first occurrence of each value, so two entries with
     * the same RGB give one swatch.
     */
    private int[] getPaletteColors() {
        if (cachedPaletteColors == null) {
            if (palette == null) {
                HSSFWorkbook wb = new HSSFWorkbook();
                palette = wb.getCustomPalette();
            }
            HSSFColor color = palette.getColor((short) 8);
            List<Integer> colors = new ArrayList<>();
            short i = 8;
            while (color != null) {
                short[] triplet = color.getTriplet();
                // Color.rgb sets alpha to 255, so every swatch is opaque.
                int iColor = Color.rgb(triplet[0], triplet[1], triplet[2]);

                if (!colors.contains(iColor)) {
                    colors.add(iColor);
                }
                // The pre-increment moves to the next index before reading, so index 8 is read
                // once before the loop and each later index exactly once.
                color = palette.getColor(++i);
            }
            // brightest colors first
            Collections.sort(colors, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    // Negating the ascending comparison gives descending brightness; colors of
                    // equal brightness keep their palette order because Collections.sort is
                    // stable.
                    int i1 = Double.compare(BitmapUtils.getBrightness(o1), BitmapUtils.getBrightness(o2));
                    return i1 * -1;
                }
            });
            // Unboxes into the primitive array form that the color picker takes.
            int[] colorri = new int[colors.size()];
            for (int j = 0; j < colors.size(); j++) {
                colorri[j] = colors.get(j);
            }
            cachedPaletteColors = colorri;
        }
        return cachedPaletteColors;
    }

    /**
     * Picks the columns the table should use. At format position 2 it returns a fresh set of
     * fixed-width copies; otherwise it returns the live preference list itself, so edits to that
     * list appear on the next build. Example: at position 2, a column saved with width 20 and auto
     * width on is built here with width 9 and auto width off.
     */
    private List<PreferencesHelper.DataSheetColumn> getActiveColumns() {
        if (mFormatSpinner.getSelectedItemPosition() == 2) {
            List<PreferencesHelper.DataSheetColumn> cols = copyColumnsForCsv(PreferencesHelper.getInstance().dataSheetCols);
            return cols;
        } else {
            return PreferencesHelper.getInstance().dataSheetCols;
        }
    }

    /**
     * Shares the lazily created palette with getPaletteColors and delegates to
     * PaletteColors.getClosestColor; applyStyleToControls uses the result for the swatches when
     * the format spinner is at position 1.
     */
    private int toPaletteIndex(int iColor) {
        if (palette == null) {
            HSSFWorkbook wb = new HSSFWorkbook();
            palette = wb.getCustomPalette();
        }
        return PaletteColors.getClosestColor(iColor, palette);
    }

    /**
     * Loads the style fields of the selected row type into the design controls. The flag is raised
     * first because setChecked fires the checkbox listeners, which would otherwise write the same
     * values back or open a color picker.
     */
    private void applyStyleToControls(PreferencesHelper pref) {
        updatingControls = true;
        TableStyle style = pref.spreadsheetStyle;
        String fillColor;
        String textColor;
        boolean bold, italic, underline, superscript;
        switch (selectedStyleIndex) {
            case 0:
                fillColor = style.headerFillColor;
                textColor = style.headerTextColor;
                bold = style.headerBold;
                italic = style.headerItalic;
                underline = style.headerUnderline;
                superscript = style.headerUp;
                break;
            case 1:
                fillColor = style.oddFillColor;
                textColor = style.oddTextColor;
                bold = style.oddBold;
                italic = style.oddItalic;
                underline = style.oddUnderline;
                superscript = style.oddUp;
                break;
            default:
                fillColor = style.evenFillColor;
                textColor = style.evenTextColor;
                bold = style.evenBold;
                italic = style.evenItalic;
                underline = style.evenUnderline;
                superscript = style.evenUp;
                break;
        }

        mChkBold.setChecked(bold);
        mChkItalic.setChecked(italic);
        mChkUnderline.setChecked(underline);
        mChkUp.setChecked(superscript);

        // An empty or null color means no color is set for this row type. The checkbox is cleared
        // and the swatch hidden, while the swatch gets a placeholder (white here, blue for text)
        // that a picker opened later starts from.
        if (TextUtils.isEmpty(fillColor)) {
            mChkFill.setChecked(false);
            mFillColor.setVisibility(View.INVISIBLE);
            mFillColor.setFillColor(Color.WHITE);
        } else {
            mChkFill.setChecked(true);
            mFillColor.setVisibility(View.VISIBLE);

            // Stored colors are strings in the #RRGGBB form that onColorSelected writes;
            // Color.parseColor turns them back into ints and throws IllegalArgumentException on
            // any form it cannot parse.
            if (mFormatSpinner.getSelectedItemPosition() == 1) {
                mFillColor.setFillColor(toPaletteIndex(Color.parseColor(fillColor)));
            } else {
                mFillColor.setFillColor(Color.parseColor(fillColor));
            }
        }
        if (TextUtils.isEmpty(textColor)) {
            mChkText.setChecked(false);
            mTextColor.setVisibility(View.INVISIBLE);
            mTextColor.setFillColor(Color.BLUE);
        } else {
            mChkText.setChecked(true);
            mTextColor.setVisibility(View.VISIBLE);
            if (mFormatSpinner.getSelectedItemPosition() == 1) {
                mTextColor.setFillColor(toPaletteIndex(Color.parseColor(textColor)));
            } else {
                mTextColor.setFillColor(Color.parseColor(textColor));
            }
        }
        updatingControls = false;
    }

    /**
     * Opens the column picker; a chosen column comes back through onItemClick.
     */
    @OnClick(R.id.add_col_btn)
    public void onAddColClicked() {
        new ColumnPickerDialog(getContext())
                .show(getChildFragmentManager(), null);
    }

    /**
     * Waits for the next layout pass, when the table has its measured width, then zooms out just
     * enough to fit it. The listener removes itself first, so it runs once per call. Example: a
     * 1200 px table in a 600 px zoom layout gives min(1, 600/1200) = 0.5, while a 400 px table
     * gives min(1, 1.5) = 1, so the table is never zoomed in.
     */
    private void fitZoomToTable() {
        mZoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mZoomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = mTable.getWidth();
                int maxW = mZoomLayout.getWidth();

                float zoom = Math.min(1f, (float) maxW / w);
                mZoomLayout.moveTo(zoom, 0, 0, true);
            }
        });
    }

    /**
     * The picker item is the column index. A new column for it is appended to the saved list, and
     * the adapter is told about an insertion at the last position, so only that row is added in
     * the list.
     */
    @Override
    public void onItemClick(RecyclerListDialog recyclerListDialog, Object item, View componentView, int position) {
        PreferencesHelper pref = PreferencesHelper.getInstance();
        pref.dataSheetCols.add(PreferencesHelper.DataSheetColumn.create(getContext(), (int) item));
        mColList.getAdapter().notifyItemInserted(pref.dataSheetCols.size() - 1);
    }

    @Override
    public void onItemInserted(RecyclerView recyclerview, int position) {

    }

    @Override
    public void onItemMoved(RecyclerView recyclerview, int oldPosition, int newPosition) {
        // The table mirrors list moves and removals by position, so both must keep the same column
        // order. A build under way is redone from the columns as they are now.
        mTable.setColsData(getActiveColumns());
        mTable.swapColumns(oldPosition, newPosition);
    }

    /**
     * Same pattern as onItemMoved: the column data is reset before the table drops the column at
     * the same position the list removed.
     */
    @Override
    public void onItemRemoved(RecyclerView recyclerview, int position) {
        mTable.setColsData(getActiveColumns());
        mTable.removeColumn(position);
    }

    @Override
    public void onDataChanged(RecyclerView recyclerview) {

    }

    /**
     * Only interaction state 1523 is handled; it opens the column index dialog for the item, which
     * is cast to an int.
     */
    @Override
    public void onItemInteraction(int state, final Object item, RecyclerView recyclerview) {
        if (state == 1523) {
            ColumnIndexDialog.show(getChildFragmentManager(), (int) item);
        }
    }

    @Override
    public void onConfirmed(RoundCornersDialog dialog) {

    }

    @Override
    public void onCancelled(RoundCornersDialog dialog) {

    }

    /**
     * Whenever a rounded dialog closes, the column list is redrawn from the saved columns and the
     * table is rebuilt with the active columns, so any change made while the dialog was open shows
     * in both.
     */
    @Override
    public void onDismissed(RoundCornersDialog dialog) {
        mColList.getAdapter().notifyDataSetChanged();
        mTable.buildTable(getActiveColumns());
    }

    @Override
    public int getTitleResId() {
        return R.string.data_sheet_title;
    }


    /**
     * Performs the refresh that onCreateView held back. It runs once, because the flag is cleared
     * before the refresh; later calls do nothing.
     */
    public void refreshTableIfNeeded() {
        if (mTable.isDisableRefresh()) {
            mTable.setDisableRefresh(false);
            mTable.refresh();
        }
    }

    /**
     * Grows the preview container from 0 to 230 dp when maxHeight is true, or shrinks it from 230
     * dp to 0 otherwise, over 500 ms after the given delay, by setting the layout height on each
     * animation frame. Calls made while an animation runs are dropped, and their onEnd never runs.
     */
    public void animatePreviewHeight(final boolean maxHeight, int delay, final Runnable onEnd) {
        if (previewAnimating) {
            return;
        }
        previewAnimating = true;
        ViewGroup.LayoutParams lp = mPreviewContainer.getLayoutParams();
        lp.height = 0;
        mPreviewContainer.setLayoutParams(lp);
        mPreviewContainer.setVisibility(View.VISIBLE);
        float height = 230f;

        ValueAnimator anim;
        // The animator works in pixels, so the dp height is converted by dpToPx against the
        // current context first.
        int dPx = (int) SmsShareUtils.dpToPx(height, getContext());
        if (maxHeight) {
            anim = ValueAnimator.ofInt(0, dPx);
        } else {
            anim = ValueAnimator.ofInt(dPx, 0);
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mPreviewContainer.getLayoutParams();
                layoutParams.height = val;
                mPreviewContainer.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Object tag) {
                // Cleared before onEnd runs, so the callback is free to start another animation.
                previewAnimating = false;
                if (maxHeight) {
                    // the pinch hint is shown at most three times
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // The count is kept in the default shared preferences, so the limit spans app
                    // launches; only expanding animations add to it.
                    int count = pref.getInt("key_pref_spreasheet_pinch_showen", 0);
                    if (count < 3) {
                        showPinchHint();
                        count++;
                        pref.edit().putInt("key_pref_spreasheet_pinch_showen", count).apply();
                    }
                }
                // onEnd is optional; null is allowed.
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        anim.setDuration(500);
        anim.setStartDelay(delay);
        anim.start();
    }

    /**
     * Fails fast when the host activity does not implement FragmentListener, since the spinner
     * bindings in onCreateView pass that listener on.
     */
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
     * Hooks the fragment transition so that the deferred table refresh runs when the animation
     * ends. When nextAnim cannot be loaded, for example 0 when no transition is set, loadAnimation
     * throws; the refresh is then posted to the main thread after 300 ms and the default animation
     * is returned.
     */
    @Override
    @Nullable
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        try {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Object tag) {
                    refreshTableIfNeeded();
                }
            });
            return animation;
        } catch (Exception e) {
            SmsShareUtils.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    refreshTableIfNeeded();
                }
            }, 300);
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_data_sheet, container, false);
        // ButterKnife must bind the views before any field below is used.
        ButterKnife.bind(this, v);
        // Lets the column list work together with the outer scroll view.
        mColList.setNestedScroller(mScroll);

        final PreferencesHelper preferences = PreferencesHelper.getInstance();
        Blurred.with(getContext())
                .load(mPreviewText)
                .blur(TextViewBlur.BlurMode.OUTSIDE, 10);

        // Table refresh is held off while the screen is set up and the entering transition plays;
        // refreshTableIfNeeded clears the flag and refreshes once.
        mTable.setDisableRefresh(true);

        // Binds the format spinner to the saved format. Position 2 switches to the CSV style with
        // fixed-width column copies and hides the design controls and column properties. Position
        // 1 turns on conversion to HSSF colors, and positions 0 and 1 restore the saved style and
        // columns.
        FormViewBinder.bindSpinner(mFormatSpinner, v.findViewById(R.id.cChkSpreadsheetFormatRy), preferences.spreadsheetFormat, listener, new FormViewBinder.IntValueSink() {
            @Override
            public boolean setValue(int value) {
                //Android 6.0 and lower
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && value != 2) {
                    preferences.spreadsheetFormat = 2;
                    Toasty.warning(getContext(), R.string.not_supported).show();
                    return false;
                }
                // A change made by code while controls are syncing is accepted without side
                // effects.
                if (updatingControls) {
                    return true;
                }
                updatingControls = true;
                preferences.spreadsheetFormat = value;
                mTable.setShouldConvertToHSSFColors(value == 1);
                if (value == 2) {
                    // The multi spinner refuses its position 2 together with format 2, so that
                    // position is reset to 0 before switching.
                    if (mMultiSpinner.getSelectedItemPosition() == 2) {
                        mMultiSpinner.setSelection(0);
                    }
                    mTable.setTableStyle(TableStyle.CSVStyle());
                    mTable.setColsData(copyColumnsForCsv(preferences.dataSheetCols));
                    mTable.refresh();
                    mDesignContainer.setVisibility(View.GONE);
                    mColList.setPropsVisible(false);
                } else {
                    mTable.setTableStyle(preferences.spreadsheetStyle);
                    mDesignContainer.setVisibility(View.VISIBLE);
                    mColList.setPropsVisible(true);
                    // Resyncs the design controls to the saved style of the selected row type
                    // before they are shown again.
                    applyStyleToControls(PreferencesHelper.getInstance());
                    mTable.setColsData(preferences.dataSheetCols);
                    mTable.refresh();
                }
                updatingControls = false;
                return true;
            }
        });

        // Binds the multi-conversation method spinner. Position 1 makes sure a column with index 0
        // sits at the front of the list, and any other position removes the first such column.
        // Position 2 is refused while the format spinner is at position 2.
        FormViewBinder.bindSpinner(mMultiSpinner, v.findViewById(R.id.cChkSpreadsheetMultiMethodRy), preferences.spreadsheetMultiConversationMethod, listener, new FormViewBinder.IntValueSink() {
            @Override
            public boolean setValue(int value) {
                if (updatingControls) {
                    return true;
                }
                updatingControls = true;
                if (value == 2 && mFormatSpinner.getSelectedItemPosition() == 2) {
                    Toasty.warning(getContext(), R.string.multi_method_diff_sheet_integrity_warning, Toast.LENGTH_LONG).show();
                    // The flag is lowered before the early return, so later user changes are not
                    // ignored.
                    updatingControls = false;
                    return false;
                }
                preferences.spreadsheetMultiConversationMethod = value;
                if (value != 1) {
                    int i = 0;
                    // Removes only the first matching column. The break right after remove is
                    // needed because continuing a for-each over a list changed by remove can throw
                    // ConcurrentModificationException. The counter i gives the adapter the removed
                    // position.
                    for (PreferencesHelper.DataSheetColumn col : preferences.dataSheetCols) {
                        if (col.index == 0) {
                            preferences.dataSheetCols.remove(col);
                            mColList.getAdapter().notifyItemRemoved(i);
                            mTable.refresh();
                            break;
                        }
                        i++;
                    }
                } else {
                    // Adds the column only if none with index 0 exists, so choosing position 1
                    // again does not duplicate it; the table is rebuilt because a column was added
                    // at the front.
                    if (!preferences.isDataSheetColsContainsAny(0)) {
                        preferences.dataSheetCols.add(0, PreferencesHelper.DataSheetColumn.create(getContext(), 0));
                        mColList.getAdapter().notifyItemInserted(0);
                        mTable.buildTable(getActiveColumns());
                    }
                }
                updatingControls = false;
                return true;
            }
        });


        mColList.setItemInteractionListener(this);
        mColList.setListDataChangeListener(this);

        // Starts on the header style and loads its values before the listeners are attached, so
        // this first sync fires none of them.
        selectedStyleIndex = 0;
        applyStyleToControls(preferences);
        // Each of the four format checkboxes writes one flag of the selected row type and
        // reapplies the style to the table; the same header, odd and even switch as in
        // applyStyleToControls picks the field.
        mChkBold.setOnCheckedChangeListener(new ImageCheckView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ImageCheckView buttonView, boolean isChecked) {
                if (updatingControls) {
                    return;
                }
                TableStyle style = preferences.spreadsheetStyle;
                switch (selectedStyleIndex) {
                    case 0:
                        style.headerBold = isChecked;
                        break;
                    case 1:
                        style.oddBold = isChecked;
                        break;
                    default:
                        style.evenBold = isChecked;
                        break;
                }
                mTable.applyTableStyle();
            }
        });
        mChkItalic.setOnCheckedChangeListener(new ImageCheckView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ImageCheckView buttonView, boolean isChecked) {
                if (updatingControls) {
                    return;
                }
                TableStyle style = preferences.spreadsheetStyle;
                switch (selectedStyleIndex) {
                    case 0:
                        style.headerItalic = isChecked;
                        break;
                    case 1:
                        style.oddItalic = isChecked;
                        break;
                    default:
                        style.evenItalic = isChecked;
                        break;
                }
                mTable.applyTableStyle();
            }
        });
        mChkUnderline.setOnCheckedChangeListener(new ImageCheckView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ImageCheckView buttonView, boolean isChecked) {
                if (updatingControls) {
                    return;
                }
                TableStyle style = preferences.spreadsheetStyle;
                switch (selectedStyleIndex) {
                    case 0:
                        style.headerUnderline = isChecked;
                        break;
                    case 1:
                        style.oddUnderline = isChecked;
                        break;
                    default:
                        style.evenUnderline = isChecked;
                        break;
                }
                mTable.applyTableStyle();
            }
        });

        mChkUp.setOnCheckedChangeListener(new ImageCheckView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ImageCheckView buttonView, boolean isChecked) {
                if (updatingControls) {
                    return;
                }
                TableStyle style = preferences.spreadsheetStyle;
                switch (selectedStyleIndex) {
                    case 0:
                        style.headerUp = isChecked;
                        break;
                    case 1:
                        style.oddUp = isChecked;
                        break;
                    default:
                        style.evenUp = isChecked;
                        break;
                }
                mTable.applyTableStyle();
            }
        });

        // Unchecking clears the color of the selected row type to null, which applyStyleToControls
        // treats as no color. Checking opens the picker instead, and the style keeps its old value
        // until a color is chosen in onColorSelected.
        mChkFill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingControls) {
                    return;
                }
                if (!isChecked) {
                    mFillColor.setVisibility(View.INVISIBLE);
                    switch (selectedStyleIndex) {
                        case 0:
                            preferences.spreadsheetStyle.headerFillColor = null;
                            break;
                        case 1:
                            preferences.spreadsheetStyle.oddFillColor = null;
                            break;
                        default:
                            preferences.spreadsheetStyle.evenFillColor = null;
                            break;
                    }
                } else {
                    onFillColorClicked();
                }
                mTable.applyTableStyle();
            }
        });
        // Works like the fill checkbox, for the text color.
        mChkText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingControls) {
                    return;
                }
                if (!isChecked) {
                    mTextColor.setVisibility(View.INVISIBLE);
                    switch (selectedStyleIndex) {
                        case 0:
                            preferences.spreadsheetStyle.headerTextColor = null;
                            break;
                        case 1:
                            preferences.spreadsheetStyle.oddTextColor = null;
                            break;
                        default:
                            preferences.spreadsheetStyle.evenTextColor = null;
                            break;
                    }
                } else {
                    onTextColorClicked();
                }
                mTable.applyTableStyle();
            }
        });

        // The row type spinner starts at 0 (header) and is bound to no preference and no host
        // listener; changing it only switches which style fields the controls show and edit.
        Spinner cellSpinner = v.findViewById(R.id.spinCell);
        FormViewBinder.bindSpinner(cellSpinner, v.findViewById(R.id.spinCellRy), 0, null, new FormViewBinder.IntValueSink() {
            @Override
            public boolean setValue(int value) {
                if (updatingControls) {
                    return true;
                }
                selectedStyleIndex = value;
                applyStyleToControls(preferences);
                return true;
            }
        });

        // Touching the pinch hint fades it out and hides it once the fade ends; returning false
        // leaves the touch unconsumed, so it still reaches the views below.
        mPinchIndicatorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YoYo.with(Techniques.FadeOutDown)
                        .withListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Object tag) {
                                mPinchIndicatorView.setVisibility(View.GONE);
                            }
                        })
                        .playOn(mPinchIndicatorView);

                return false;
            }
        });
        // The sample data goes in after all bindings and listeners are in place.
        addSampleMessages();
        // Each table change first expands the preview if it is still gone, then refits the zoom to
        // the new table width.
        mTable.setListener(new MessagesSpreadSheet.OnSheetChangedListener() {
            @Override
            public void onChanged(MessagesSpreadSheet messagesSpreadSheet) {
                if (mPreviewContainer.getVisibility() == View.GONE) {
                    animatePreviewHeight(true, 0, null);
                }
                fitZoomToTable();
            }
        });

        return v;
    }

    /**
     * Fades the hint in 500 ms after the call and starts fading it out at 3000 ms, so it stays
     * fully shown for about two seconds after its 500 ms fade-in. Both runnables are posted
     * through Handlers bound to the calling thread's looper.
     */
    private void showPinchHint() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPinchIndicatorView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(500)
                        .playOn(mPinchIndicatorView);
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.FadeOutDown)
                        .withListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Object tag) {
                                mPinchIndicatorView.setVisibility(View.GONE);
                            }
                        })
                        .playOn(mPinchIndicatorView);
            }
        }, 3000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that it is not held after detaching.
        listener = null;
    }

    /**
     * Format position 0 uses the GarbeTro picker, starting from the current swatch color, and the
     * other positions use the palette picker. Both report back through onColorSelected with
     * RC_FILL_COLOR. The fill checkbox listener also calls this when the box is checked.
     */
    @OnClick(R.id.fill_color_container)
    public void onFillColorClicked() {
        if (mFormatSpinner.getSelectedItemPosition() == 0) {
            GarbeTro.show(getChildFragmentManager(), false, false, mFillColor.getFillColor(), RC_FILL_COLOR);
        } else {
            showColorPicker(RC_FILL_COLOR, mFillColor.getFillColor());
        }
    }

    @OnClick(R.id.text_color_container)
    public void onTextColorClicked() {
        if (mFormatSpinner.getSelectedItemPosition() == 0) {
            GarbeTro.show(getChildFragmentManager(), false, false, mTextColor.getFillColor(), RC_TEXT_COLOR);
        } else {
            showColorPicker(RC_TEXT_COLOR, mTextColor.getFillColor());
        }
    }

    /**
     * Shows the palette in six columns with the current color preselected. The first eight colors
     * of the sorted list, which are the brightest, get a light gray tick; Arrays.copyOf pads that
     * array with zeros if the palette had fewer than eight. Selections are forwarded together with
     * the request code, and the dialog is dismissed here only on cancel.
     */
    private void showColorPicker(int RC, int selectedColor) {
        ColorPickerBottomSheetDialog dialog = new ColorPickerBottomSheetDialog(getContext());
        dialog.setColumns(6)
                .setColors(getPaletteColors())
                .setTickColor(Color.LTGRAY, Arrays.copyOf(getPaletteColors(), 8))
                .setDefaultSelectedColor(selectedColor)
                .setColorItemShape(ColorItemShape.CIRCLE)
                .setOnSelectColorListener(new OnSelectColorListener() {
                    @Override
                    public void cancel() {
                        dialog.dismissDialog();
                    }

                    @Override
                    public void onColorSelected(int color, int position) {
                        DataSheetFragment.this.onColorSelected(color, RC);
                    }
                }).show();

    }



    /**
     * Stores a picked color for the selected row type and updates the swatch and checkbox. The
     * color is saved as #RRGGBB with alpha dropped: for 0xFF3366CC the mask leaves 0x3366CC and
     * the string is #3366CC. Any code other than RC_FILL_COLOR is treated as the text color.
     */
    @Override
    public void onColorSelected(int color, int RC) {
        String scolor = String.format("#%06X", (0xFFFFFF & color));
        TableStyle style = PreferencesHelper.getInstance().spreadsheetStyle;
        if (RC == RC_FILL_COLOR) {
            mFillColor.setFillColor(color);
            switch (selectedStyleIndex) {
                case 0:
                    style.headerFillColor = scolor;
                    break;
                case 1:
                    style.oddFillColor = scolor;
                    break;
                default:
                    style.evenFillColor = scolor;
                    break;
            }
            // The checkbox is set while the flag is raised, so its listener does not open the
            // picker again.
            updatingControls = true;
            mChkFill.setChecked(true);
            mFillColor.setVisibility(View.VISIBLE);
        } else {
            mTextColor.setFillColor(color);
            switch (selectedStyleIndex) {
                case 0:
                    style.headerTextColor = scolor;
                    break;
                case 1:
                    style.oddTextColor = scolor;
                    break;
                default:
                    style.evenTextColor = scolor;
                    break;
            }
            updatingControls = true;
            mChkText.setChecked(true);
            mTextColor.setVisibility(View.VISIBLE);
        }
        updatingControls = false;
        // Reapplied after either branch, so the table shows the new color for the edited row type.
        mTable.applyTableStyle();
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap, int RC) {

    }

    @Override
    public void onPatternSelected(String pattern, int RC) {

    }
}
