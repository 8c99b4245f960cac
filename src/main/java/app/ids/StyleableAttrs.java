/*
 * Exposes the styleable attribute sets and attribute indexes that the custom views read. Each
 * int[] is the attribute set passed to obtainStyledAttributes, and each int beside it is an index
 * into the TypedArray that call returns, valid only with its own array. All values are set from
 * the generated R.
 */
package app.ids;

/**
 * The styleables the app's custom views read; each refers to the one generated R.
 */
public final class StyleableAttrs {

    private StyleableAttrs() {
    }

    /**
     * AnimDialogBack's two indexes only make sense in a TypedArray obtained with this array;
     * reading them from another array gives some other attribute.
     */
    public static final int[] AnimDialogBack = com.weltenix.smsshare2.R.styleable.AnimDialogBack;
    public static final int AnimDialogBack_topMarginRatio = com.weltenix.smsshare2.R.styleable.AnimDialogBack_topMarginRatio;
    public static final int AnimDialogBack_topPaddingRatio = com.weltenix.smsshare2.R.styleable.AnimDialogBack_topPaddingRatio;

    /**
     * The eleven CornerLabelView_ indexes that follow all belong to this array and must be read
     * from a TypedArray obtained with it.
     */
    public static final int[] CornerLabelView = com.weltenix.smsshare2.R.styleable.CornerLabelView;
    public static final int CornerLabelView_backgroundColor = com.weltenix.smsshare2.R.styleable.CornerLabelView_backgroundColor;
    public static final int CornerLabelView_basePadding = com.weltenix.smsshare2.R.styleable.CornerLabelView_basePadding;
    public static final int CornerLabelView_firstText = com.weltenix.smsshare2.R.styleable.CornerLabelView_firstText;
    public static final int CornerLabelView_firstTextColor = com.weltenix.smsshare2.R.styleable.CornerLabelView_firstTextColor;
    public static final int CornerLabelView_firstTextSize = com.weltenix.smsshare2.R.styleable.CornerLabelView_firstTextSize;
    public static final int CornerLabelView_flags = com.weltenix.smsshare2.R.styleable.CornerLabelView_flags;
    public static final int CornerLabelView_labelOffset = com.weltenix.smsshare2.R.styleable.CornerLabelView_labelOffset;
    public static final int CornerLabelView_labelSpacing = com.weltenix.smsshare2.R.styleable.CornerLabelView_labelSpacing;
    public static final int CornerLabelView_secondText = com.weltenix.smsshare2.R.styleable.CornerLabelView_secondText;
    public static final int CornerLabelView_secondTextColor = com.weltenix.smsshare2.R.styleable.CornerLabelView_secondTextColor;
    public static final int CornerLabelView_secondTextSize = com.weltenix.smsshare2.R.styleable.CornerLabelView_secondTextSize;

    /**
     * CustomFontTextView's fontPath, html and underline indexes index the TypedArray obtained with
     * this array.
     */
    public static final int[] CustomFontTextView = com.weltenix.smsshare2.R.styleable.CustomFontTextView;
    public static final int CustomFontTextView_fontPath = com.weltenix.smsshare2.R.styleable.CustomFontTextView_fontPath;
    public static final int CustomFontTextView_html = com.weltenix.smsshare2.R.styleable.CustomFontTextView_html;
    public static final int CustomFontTextView_underline = com.weltenix.smsshare2.R.styleable.CustomFontTextView_underline;

    public static final int[] audioWaveView = com.weltenix.smsshare2.R.styleable.audioWaveView;
    /**
     * audioWaveViewColor drops the audioWaveView_ prefix that the resource and the other index
     * fields keep, but it is still the index into a TypedArray obtained with the audioWaveView
     * array.
     */
    public static final int audioWaveViewColor = com.weltenix.smsshare2.R.styleable.audioWaveView_audioWaveViewColor;
}
