/*
 * Runs the settings-customization screen: option fragments fill one container, and below it sit a
 * live preview of sample messages and a scaled page preview, both drawn from PreferencesHelper
 * settings. Fragments are swapped in by category, and a lifecycle callback records the started
 * fragment, decides which preview slides open or closed, sets the title and passes the hidden view
 * ids. Option fragments call back through the listener interfaces; onDefaultsRestored rebinds and
 * re-tiles the previews after a setting changes. A search view lays a search fragment over the
 * options, and EventBus delivers app-loaded and billing events only between onStart and onStop.
 */
package com.weltenix.smsshare2.customize;

import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AnimationEndListener;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;
import com.soumya.wwdablu.blurred.Blurred;
import com.soumya.wwdablu.blurred.TextViewBlur;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import app.ids.AnimRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.MenuRes;
import ids.StringRes;
import app.core.BaseActivity;
import app.fallback.FallbackFeatures;
import app.ui.fragment.FileFormatFragment;
import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callback interfaces of its option, export, file-name, search and purchase
 * components, so they reach the activity directly rather than through shared state.
 */
public class CustomizeActivity extends BaseActivity implements MainOptionsFragment.OptionsListener,
        FragmentListener, ExportFragment.ExportListener, FileNamesFragment.FileNamesListener,
        CustomizeSearchFragment.OnFragmentInteractionListener,
        PurchaseDialog.PurchaseListener
{

    /**
     * Help article opened when the purchase dialog's link is tapped.
     */
    private static final long SUPPORT_ARTICLE_ID = 4408256022674L;

    /**
     * Sample outgoing message in the on-screen preview; mMessageMe2 and mMessageOther2 are
     * export-mode copies shown inside the page preview.
     */
    @BindView(R.id.outgoing_message)
    MessageView mMessageMe;

    @BindView(R.id.incoming_message)
    MessageView mMessageOther;

    @BindView(R.id.content)
    ViewGroup mMainView;

    @BindView(R.id.custom_options)
    ViewGroup mOptionsContainer;

    /**
     * Holds the message preview; its layout height is animated between zero and a capped content
     * height to show or hide it.
     */
    @BindView(R.id.preview_container)
    ViewGroup mPreviewContainer;

    @BindView(R.id.preview_content)
    ViewGroup mPreviewContent;

    @BindView(R.id.preview_title)
    TextView mPreviewTitle;

    @BindView(R.id.date1)
    DateHeaderView mDate;

    @BindView(R.id.date2)
    DateHeaderView mDate2;

    /**
     * Page box sized in pixels from the page settings and scaled by layoutPage to fit
     * mPagePreviewContainer; mPageContent is its inner column.
     */
    @BindView(R.id.page)
    ViewGroup mPage;

    @BindView(R.id.page_inner)
    ViewGroup mPageContent;

    @BindView(R.id.outgoing_message2)
    MessageView mMessageMe2;

    @BindView(R.id.incoming_message2)
    MessageView mMessageOther2;

    @BindView(R.id.page_preview_container)
    ViewGroup mPagePreviewContainer;

    /**
     * Shared by both preview animations: while set, any further open or close request returns at
     * once and is dropped. It is cleared on the running animation's first update frame.
     */
    private boolean animating = false;
    /**
     * Option view ids from the launching intent; passed to every started HideViewsFragment and to
     * the search fragment. Stays null when the extra is absent.
     */
    private int[] hiddenIds = null;
    /**
     * Open state of the message preview, so a request for the state it already has is ignored.
     */
    private boolean previewExpanded = false;
    /**
     * Open state of the page preview, with the same skip rule as previewExpanded.
     */
    private boolean pagePreviewExpanded = false;
    /**
     * Image and pattern size last tiled, compared by reference and value, so onDefaultsRestored
     * re-tiles only when one of them changes.
     */
    private Bitmap lastBackgroundImage;
    /**
     * Most recently tiled background, whichever container it went to; its bitmap is recycled when
     * the window detaches.
     */
    private BitmapDrawable backgroundDrawable;
    private int lastPatternSize;
    private SearchView searchView;
    private CustomizeSearchFragment searchFragment;
    /**
     * Last started fragment other than the search fragment; drives the same-category check in
     * selectCategory and the back handling.
     */
    private Fragment currentFragment;
    /**
     * Set when the screen opens straight into link previews; it makes preview animations start
     * with no delay.
     */
    private boolean linkPreviewsOpen = false;
    /**
     * Marks which preview back or search selection should close: set by animatePagePreview, even
     * when that call returns early, and cleared by animatePreviewContainer.
     */
    private boolean pagePreviewVisible;
    /**
     * Kept in a field so getPreviewBitmap and onDestroy can detach the same listener instance.
     */
    private View.OnLayoutChangeListener previewLayoutListener;

    /**
     * Tiles at the view's current width, so the view should already be laid out; callers check for
     * a positive height first.
     */
    private void applyBackground(View view) {
        drawBackgroundTile(view, view.getWidth());
    }

    /**
     * Returns without touching the view when no background image is set. The resize target width
     * is the pattern-size percentage of the view width, rounded up, with height unbounded: width
     * 1080 and pattern size 25 give ceil(270.0) = 270 px.
     */
    private void drawBackgroundTile(View view, int width) {
        PreferencesHelper instance = PreferencesHelper.getInstance();
        Bitmap backgroundImage = instance.backgroundImage;
        if (backgroundImage == null) return;
        Bitmap resized = BitmapUtils.resize(
                backgroundImage.copy(backgroundImage.getConfig(), true),
                (int)Math.ceil(width * (instance.patternSize / 100f)), Integer.MAX_VALUE, true);

        if(backgroundDrawable != null) {
            backgroundDrawable.getBitmap().isRecycled();
        }

        // A new drawable replaces the field on each call, repeating in both directions and
        // centred, so the tiling starts from the middle of the view.
        backgroundDrawable = new BitmapDrawable(getResources(), resized);
        backgroundDrawable.setTileModeX(Shader.TileMode.REPEAT);
        backgroundDrawable.setTileModeY(Shader.TileMode.REPEAT);
        backgroundDrawable.setGravity(Gravity.CENTER);

        view.setBackground(backgroundDrawable);
    }

    /**
     * Gives a fresh fragment per category. ZIP_HTML reuses HTMLFragment with an "is_zip" argument
     * set to true. A category with no case here yields null, which selectCategory treats as
     * nothing to open.
     */
    @Nullable
    private static HideViewsFragment createFragment(Category category) {
        HideViewsFragment f = null;
        switch (category) {
            case DETAILS:
                f = new MyDetailsFragment();
                break;
            case FORMATTING:
                f = new FormattingFragment();
                break;
            case DESIGN:
                f = new DesignFragment();
                break;
            case EXPORT:
                f = new ExportFragment();
                break;
            case FILE_NAMES:
                f = new FileNamesFragment();
                break;
            case PHOTOS:
                f = new PhotosFragment();
                break;
            case SPREADSHEET:
                f = new DataSheetFragment();
                break;
            case HTML:
                f = new HTMLFragment();
                break;
            case PDF:
                f = new PDFFragment();
                break;
            case WORD:
                f = new WordFragment();
                break;
            case GENERAL_SETTINGS:
                f = new GeneralFragment();
                break;
            case ZIP:
                f = new ZipFragment();
                break;
            case ADVANCED:
                f = new AdvancedFragment();
                break;
            case ZIP_HTML:
                f = new HTMLFragment();
                Bundle args = new Bundle();
                args.putBoolean("is_zip", true);
                f.setArguments(args);
                break;
            case PAGE_LAYOUT:
                f = new PageFragment();
                break;
            case TEXT_FILE:
                f = new FileFormatFragment();
                break;
            case LINK_PREVIEWS:
                f = new LinkPreviewsFragment();
                break;
        }
        return f;
    }

    /**
     * Resizes the open message preview to fit its content without measuring again.
     */
    private void refreshPreviewHeight() {
        resizePreviewContainer(false);
    }

    /**
     * Acts only when the preview already has a positive height, so a collapsed preview stays
     * collapsed. The work waits for the next global layout so heights reflect the freshly bound
     * messages, and the listener removes itself to run once. The height is the content height
     * capped at two thirds of the options height: content 900 and options 1200 give min(900, 800)
     * = 800.
     */
    private void resizePreviewContainer(final boolean animate) {
        if(mPreviewContainer.getHeight() > 0) {
            mPreviewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int newHeight = (int)Math.min(mPreviewContent.getHeight(), mOptionsContainer.getHeight() / 1.5F);
                    if(animate) {
                        // In animate mode both views are measured at the exact container width and
                        // an unspecified height, so natural heights are used instead of the
                        // current laid-out ones.
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(mPreviewContainer.getWidth(), View.MeasureSpec.EXACTLY);
                        mPreviewContent.measure(widthSpec, 0);
                        mOptionsContainer.measure(widthSpec, 0);
                        newHeight = (int)Math.min(mPreviewContent.getMeasuredHeight(), mOptionsContainer.getMeasuredHeight() / 1.5F);
                    }

                    ViewGroup.LayoutParams lp = mPreviewContainer.getLayoutParams();
                    lp.height = newHeight;
                    mPreviewContainer.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Direct entry from the EXTRA_CATEGORY intent value. The name is upper-cased with the default
     * locale, "CSV" and "SPREADSHEET" open the same fragment, and an unknown name changes nothing.
     * No back-stack entry is added. Every case but link previews hides both previews.
     */
    private void showCategoryFragment(String categoryName) {
        switch (categoryName.toUpperCase())
        {
            case "PHOTOS":
                PhotosFragment f1 = new PhotosFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f1)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "CSV":
            case "SPREADSHEET":
                DataSheetFragment f2 = new DataSheetFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f2)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "ZIP":
                ZipFragment f3 = new ZipFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f3)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "WORD":
                WordFragment f4 = new WordFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f4)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "PDF":
                PDFFragment f5 = new PDFFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f5)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "HTML":
                HTMLFragment f6 = new HTMLFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f6)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "TEXT_FILE":
                FileFormatFragment f8 = new FileFormatFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f8)
                        .commit();
                mPreviewContainer.setVisibility(View.GONE);
                mPagePreviewContainer.setVisibility(View.GONE);
                break;
            case "LINK_PREVIEWS":
                LinkPreviewsFragment f7 = new LinkPreviewsFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragment1, f7)
                        .commit();
                // Link previews keeps the message preview shown and sets linkPreviewsOpen, so
                // later preview animations run without delay.
                mPreviewContainer.setVisibility(View.VISIBLE);
                linkPreviewsOpen = true;
                mPagePreviewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the launching intent's extras on as the main options fragment's arguments. It is
     * called from onCreate when the app is already initialized, or later from OnAppLoaded.
     */
    private void showMainOptions() {
        findViewById(IdRes.fragment_loading).setVisibility(View.GONE);
        Fragment fragment = new MainOptionsFragment();
        Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(IdRes.fragment1, fragment)
                .commit();
    }

    /**
     * Registered recursively, so child fragments also trigger the callback. Every start except the
     * search fragment becomes currentFragment. For option fragments the message preview opens for
     * the four allowed types and closes for the rest, after 1000 ms unless linkPreviewsOpen is
     * set.
     */
    private void registerFragmentCallbacks() {
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentStarted(FragmentManager fm, Fragment fragment) {
                        super.onFragmentStarted(fm, fragment);
                        if(!(fragment instanceof CustomizeSearchFragment)) {
                            currentFragment = fragment;
                        }
                        if(fragment instanceof HideViewsFragment) {
                            final HideViewsFragment f = (HideViewsFragment) fragment;
                            if (isPreviewAllowed(fragment)) {
                                animatePreviewContainer(true, (linkPreviewsOpen) ? 0 : 1000);
                            }
                            else {
                                animatePreviewContainer(false, 1000);
                            }

                            // Because the container call above sets animating whenever it actually
                            // starts an animation, the page preview opens only if that call
                            // changed nothing.
                            if(isPageFragment(fragment)) {
                                animatePagePreview(true, (linkPreviewsOpen) ? 0 : 1000);
                            }

                            setTitle(f.getTitleResId());
                            // Runs on every start, so the title and the hidden ids are applied
                            // again when a fragment returns from the back stack.
                            f.setHiddenViewIds(hiddenIds);
                        }
                        hideLinkPreviews();
                    }

                    @Override
                    public void onFragmentStopped(FragmentManager fm, Fragment f) {
                        super.onFragmentStopped(fm, f);

                    }

                }, true
        );
    }

    /**
     * Builds the fixed sample conversation used by both previews: an outgoing message with a link
     * attachment whose preview is hidden, and an incoming message from a sample contact. A clone
     * of the incoming message carries an image asset for the page preview. Export-mode flags are
     * set only on the page copies.
     */
    private void setupSamplePreviews() {
        Message sampleMessage1 = new Message();
        sampleMessage1.text = getString(StringRes.sample_message_out);
        sampleMessage1.date = new Date();
        sampleMessage1.isOut = true;
        sampleMessage1.seqNumber = 1;
        Attachment link = new Attachment();
        link.uri = Uri.parse("https://sample-site.example");
        link.contentType = "link";
        link.init(this);
        sampleMessage1.attachments.add(link);
        mMessageMe.setLinkPreviewsVisible(false);
        mMessageMe.setMessage(sampleMessage1);
        mMessageMe.setShowControls(false);
        mMessageMe.setAsyncImageLoading(true);

        mMessageMe2.setMessage(sampleMessage1);
        mMessageMe2.setExportMode(true);
        mMessageMe2.setLinkPreviewsVisible(false);

        Contact2 recipient = new Contact2();
        recipient.name = getString(StringRes.sample_contact);
        recipient.phone = getString(StringRes.sample_phone_number);
        Message sampleMessage2 = new Message();
        sampleMessage2.text = getString(StringRes.sample_message_in);
        sampleMessage2.date = new Date();
        sampleMessage2.isOut = false;
        sampleMessage2.seqNumber = 2;
        sampleMessage2.number = recipient.phone;
        sampleMessage2.recipient = recipient;
        mMessageOther.setMessage(sampleMessage2);
        mMessageOther.setShowControls(false);

        Message sampleMessage3 = sampleMessage2.clone();
        Attachment image = new Attachment(this, "image_icon.png", "image/png", Uri.parse("file:///android_asset/image_icon.png"));
        sampleMessage3.attachments.add(image);
        mMessageOther2.setMessage(sampleMessage3);
        mMessageOther2.setForceMaxImageHeight(true);
        mMessageOther2.setExportMode(true);

        mDate.setDate(new Date());
        mDate2.setDate(new Date());
        mDate2.setExportMode(true);
        // Image widths depend on the page content width, which is known only after the first
        // layout; the first full binding through onDefaultsRestored waits for that too.
        mMainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mMessageOther2.setImageMaxWidth(mPageContent.getWidth());
                mMessageMe.setImageMaxWidth(mPageContent.getWidth());
                onDefaultsRestored();
            }
        });
        // When the preview content changes height while the container has an explicit positive
        // height, the container becomes the old content height capped at half the main view: main
        // view 2000 and old height 1200 give min(1000, 1200) = 1000.
        previewLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int oldHeight = oldBottom - oldTop;
                if(bottom - top != oldHeight && mPreviewContainer.getLayoutParams().height > 0) {
                    mPreviewContainer.getLayoutParams().height = (int) Math.min(mMainView.getHeight() / 2f, oldHeight);
                }
            }
        };
        mPreviewContent.addOnLayoutChangeListener(previewLayoutListener);
    }

    private boolean isPageFragment(Fragment fragment) {
        return fragment instanceof PageFragment;
    }

    /**
     * Only these four option types show the message preview; every other HideViewsFragment
     * collapses it.
     */
    private boolean isPreviewAllowed(Fragment fragment) {
        return fragment instanceof MyDetailsFragment
                || fragment instanceof FormattingFragment
                || fragment instanceof LinkPreviewsFragment
                || fragment instanceof DesignFragment;
    }

    /**
     * Opens the help-center article by id in its own activity, using the forward transition.
     */
    private void openHelpArticle(long articleId) {
        SimpleArticle article = new SimpleArticle(articleId, null);

        ViewArticleActivity.startActivity(this, article);
        overridePendingTransition(AnimRes.enter_forward, AnimRes.exit_forward);
    }

    /**
     * Passing -1 leaves out the title, and -1 for the article id leaves out the help button.
     * Nothing is shown when isAlive reports false, so a late event cannot open a dialog on a
     * finished screen.
     */
    private void showErrorDialog(int messageResId, int titleResId, final long helpArticleId)
    {
        if(!isAlive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(titleResId != -1) {
            builder.setTitle(titleResId);
        }
        builder.setMessage(messageResId);
        builder.setCancelable(true);
        builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        if(helpArticleId != -1) {
            builder.setNeutralButton(StringRes.help, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openHelpArticle(helpArticleId);
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebinds only when the link previews are actually visible, so the frequent fragment-start
     * calls do not rebind each time.
     */
    private void hideLinkPreviews()
    {
        if(mMessageMe.getLinkPreviewsVisible()) {
            mMessageMe.setLinkPreviewsVisible(false);
            mMessageMe.bindMessage();
        }
    }

    /**
     * Marks the page preview as the active one before the guards, so even an ignored call routes
     * later closes to it. Opening animates the height from 0 up to the container's current width.
     * Every frame re-runs layoutPage so the page scale follows the height, and the end listener
     * rebinds and re-tiles through onDefaultsRestored.
     */
    private void animatePagePreview(boolean open, int delay)
    {
        pagePreviewVisible = true;
        if(animating) return;
        if(pagePreviewExpanded == open) return;
        pagePreviewExpanded = open;
        animating = true;
        applyBackground(mPage);
        ValueAnimator animator;
        if(!open) {
            animator = ValueAnimator.ofInt(mPagePreviewContainer.getMeasuredHeight(), 0);
        } else {
            mPagePreviewContainer.measure(0,0);
            animator = ValueAnimator.ofInt(0, mPagePreviewContainer.getWidth());
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mPagePreviewContainer.getLayoutParams();
                layoutParams.height = val;
                mPagePreviewContainer.setLayoutParams(layoutParams);
                layoutPage();
                animating = false;
            }
        });
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onEnd(Object o) {
                onDefaultsRestored();
            }
        });
        animator.setDuration(300);
        animator.setStartDelay(delay);
        animator.start();
    }

    /**
     * Marks the message preview as active, re-tiles its background at the current width and
     * animates the height over 300 ms after the given delay. Closing runs from the measured height
     * to 0.
     */
    private void animatePreviewContainer(boolean open, int delay) {
        if(animating) return;
        if(previewExpanded == open) return;
        previewExpanded = open;
        pagePreviewVisible = false;
        animating = true;
        applyBackground(mPreviewContainer);
        ValueAnimator animator;
        if(!open) {
            animator = ValueAnimator.ofInt(mPreviewContainer.getMeasuredHeight(), 0);
        } else {
            // The open target starts from the laid-out heights and is replaced by natural heights
            // from an unspecified measure; if measuring throws, the laid-out values stay. With
            // content measured at 600 and options at 1500 the target is min(600, 1000) = 600.
            int height = (int)Math.min(mPreviewContent.getHeight(), mOptionsContainer.getHeight() / 1.5f);
            try {
                mPreviewContent.measure(0, 0);
                mOptionsContainer.measure(0, 0);
                height = (int)Math.min(mPreviewContent.getMeasuredHeight(), mOptionsContainer.getMeasuredHeight() / 1.5f);
            } catch (Exception ignored) {}
            animator = ValueAnimator.ofInt(0, height);
            if(backgroundDrawable != null) mPreviewContainer.setBackground(backgroundDrawable);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mPreviewContainer.getLayoutParams();
                layoutParams.height = val;
                mPreviewContainer.setLayoutParams(layoutParams);
                // Cleared on the first frame, so a new request is accepted once this animation has
                // started drawing rather than when it ends.
                animating = false;
            }
        });
        animator.setDuration(300);
        animator.setStartDelay(delay);
        animator.start();
    }

    /**
     * Page width and height come from dp settings, and the margin is a percentage of the page
     * width applied left and right: a 600 px wide page with margin 10 gets 60 px on each side. The
     * layout keeps the full page size, and a uniform scale shrinks the whole page to fit the
     * container, so a 600x800 page in a 300x300 container gets min(0.5, 0.375) = 0.375.
     */
    private void layoutPage() {
        PreferencesHelper h = PreferencesHelper.getInstance();
        int w = (int) SmsShareUtils.dpToPx(h.pageWidth, this);
        int h1 = (int) SmsShareUtils.dpToPx(h.pageHeight, this);
        int margin = (int) ((float)w * h.pageMargin / 100f);

        ViewGroup.LayoutParams lp = mPage.getLayoutParams();
        float scale = Math.min((float)mPagePreviewContainer.getWidth() / (float)w,
                (float)mPagePreviewContainer.getHeight() / (float)h1);
        mPage.setScaleX(scale);
        mPage.setScaleY(scale);

        lp.height = h1;
        lp.width = w;
        mPage.setLayoutParams(lp);
        mPage.setPadding(margin, 0, margin, 0);

        lp = mPageContent.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPageContent.setLayoutParams(lp);
    }

    /**
     * Returns a new bitmap of the preview without its title, captured as a square at the content
     * width over the background color, then scaled down to fit 400 by 400. The full-size capture
     * is recycled here, so only the scaled copy reaches the caller.
     */
    public Bitmap getPreviewBitmap() {
        int width = mPreviewContent.getWidth();
        // The capture lays the shown preview out square, so its size listener is off until the
        // preview is laid out at its shown bounds again.
        Rect shown = new Rect(mPreviewContainer.getLeft(), mPreviewContainer.getTop(),
                mPreviewContainer.getRight(), mPreviewContainer.getBottom());
        mPreviewContent.removeOnLayoutChangeListener(previewLayoutListener);
        mPreviewTitle.setVisibility(View.GONE);
        Bitmap bitmap = BitmapUtils.viewToBitmap(mPreviewContainer, width,
                width, PreferencesHelper.getInstance().backgroundColor);
        mPreviewTitle.setVisibility(View.VISIBLE);
        mPreviewContainer.measure(View.MeasureSpec.makeMeasureSpec(shown.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shown.height(), View.MeasureSpec.EXACTLY));
        mPreviewContainer.layout(shown.left, shown.top, shown.right, shown.bottom);
        mPreviewContent.addOnLayoutChangeListener(previewLayoutListener);
        Bitmap scaled = BitmapUtils.scaleDown(bitmap, 400, 400);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Returns true only when a new fragment replaced the current one. It returns false for an
     * unmapped category, and for a category whose fragment class is already showing, in which case
     * it only scrolls to viewId when it is found. A viewId of -1 means no option to scroll to.
     */
    public boolean selectCategory(Category category, final int viewId)
    {
        hideKeyboard();
        final HideViewsFragment target = createFragment(category);
        if(target == null) return false;
        // don't change page when selecting the same category (even though option is different)
        // we just scroll to the desired option
        if(currentFragment != null && currentFragment.getClass().equals(target.getClass())) {
            if(viewId != -1 && currentFragment.getView() != null) {
                View selectedView = currentFragment.getView().findViewById(viewId);
                if (selectedView != null) {
                    FormViewBinder.scrollIntoView(selectedView);
                }
            }
            return false;
        }

        if(viewId != -1) {
            Handler handler = new Handler();
            // scroll to the option after a delay, once the new fragment has its view
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(target == null || target.getView() == null) {
                        return;
                    }
                    View selectedView = target.getView().findViewById(viewId);
                    if (selectedView != null) {
                        FormViewBinder.scrollIntoView(selectedView);
                    }
                }
            }, 1000);
        }

        // The category name becomes the back-stack tag.
        replaceFragment(target, category.name());

        return true;
    }

    /**
     * The back-stack entry lets back return to the previous options page. Committing with allowed
     * state loss lets this run after the state is saved, but then the change is not kept in the
     * saved state.
     */
    public void replaceFragment(Fragment fragment, String tag)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes.enter_forward, AnimRes.exit_forward, AnimRes.pop_enter, AnimRes.pop_exit);
        transaction.replace(IdRes.fragment1, fragment);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the main options once the app finishes loading. The subscription is non-sticky and
     * active only after onStart, so onCreate covers the case where loading finished first by
     * checking App.initialized.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void OnAppLoaded(App.StickyEvent event) {
        showMainOptions();
    }

    /**
     * Main-options entry point: it opens the category with no option to scroll to.
     */
    @Override
    public void openCategory(Category category) {
        selectCategory(category, -1);
    }

    /**
     * Called after settings change and at the end of page animations. The per-message date setting
     * hides both date headers and otherwise refreshes them. The background is re-tiled only when
     * the image or pattern size changed, and only on containers with a positive height; with no
     * image both get the plain background color, and the stored image is forgotten so a later one
     * is tiled again.
     */
    @Override
    public void onDefaultsRestored()
    {
        PreferencesHelper h = PreferencesHelper.getInstance();
        mMessageMe.bindMessage();
        mMessageOther.bindMessage();
        mMessageMe2.bindMessage();
        mMessageOther2.bindMessage();
        if(h.showDatesWithMessages) {
            mDate.setVisibility(View.GONE);
            mDate2.setVisibility(View.GONE);
        } else {
            mDate.setVisibility(View.VISIBLE);
            mDate.refresh();
            mDate2.setVisibility(View.VISIBLE);
            mDate2.refresh();
        }
        final Bitmap bg = h.backgroundImage;
        if(bg != null) {
            if(bg != lastBackgroundImage || h.patternSize != lastPatternSize) {
                lastBackgroundImage = bg;
                lastPatternSize = h.patternSize;
                if(mPreviewContainer.getHeight() > 0) {
                    applyBackground(mPreviewContainer);
                }
                if(mPage.getHeight() > 0) {
                    applyBackground(mPage);
                }
            }
        } else {
            lastBackgroundImage = null;
            mPreviewContainer.setBackgroundColor(h.backgroundColor);
            mPage.setBackgroundColor(h.backgroundColor);
        }
        refreshPreviewHeight();
        layoutPage();
    }

    /**
     * Collapses and removes the search overlay and restores both previews before opening the
     * picked setting. When a new fragment opens, the active preview closes at once and the new
     * fragment's start callback then decides what to show.
     */
    @Override
    public void onItemSelected(CustomizeSearchAdapter.SettingItem item)
    {
        searchView.setIconified(true);
        searchView.onActionViewCollapsed();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(searchFragment);
        transaction.commitAllowingStateLoss();
        mPreviewContainer.setVisibility(View.VISIBLE);
        mPagePreviewContainer.setVisibility(View.VISIBLE);

        if(selectCategory(item.category, item.settingId)) {
            if(pagePreviewVisible) {
                animatePagePreview(false, 0);
            } else {
                animatePreviewContainer(false, 0);
            }
        }
    }

    /**
     * An expanded search view is collapsed first and nothing else happens. Otherwise the active
     * preview closes with no delay; the message preview is left alone while link previews is
     * current. A spreadsheet page first collapses its own preview, and the back step runs only in
     * its completion callback.
     */
    @Override
    public void onBackPressed()
    {
        if(searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            if(!(currentFragment instanceof CustomizeSearchFragment)) {
                if (pagePreviewVisible) {
                    animatePagePreview(false, 0);
                } else if(!(currentFragment instanceof LinkPreviewsFragment)) {
                    animatePreviewContainer(false, 0);
                }
            }

            if(currentFragment instanceof DataSheetFragment) {
                ((DataSheetFragment)currentFragment).animatePreviewHeight(false, 0, new Runnable() {
                    @Override
                    public void run() {
                        CustomizeActivity.super.onBackPressed();
                        overridePendingTransition(AnimRes.enter_back, AnimRes.exit_back);
                    }
                });
            } else {
                super.onBackPressed();
                overridePendingTransition(AnimRes.enter_back, AnimRes.exit_back);
            }
        }
    }

    /**
     * Only ERROR events are handled; other actions fall through the switch.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onBillingEvent(BillingHelper.BillingEvent event)
    {
        switch (event.action) {
            case ERROR:
                if(event.result != null && event.result.getResponseCode() == 3)
                {
                    Toast.makeText(this, StringRes.billing_unavailable, Toast.LENGTH_LONG).show();
                    FallbackFeatures.getInstance();
                    throw null;
                }
                // Any failure while building the log message, such as a null result, is swallowed
                // so the error dialog below still appears.
                try
                {
                    AppLog.logException(new Exception("Purchase Error: resCode="
                            + event.result.getResponseCode() + " , msg="
                            + event.result.getDebugMessage()));
                }
                catch(Exception ignored) { }

                // The dialog has no title and a help button for the purchase-troubleshooting
                // article.
                showErrorDialog(StringRes.purchase_error, -1, 115004318314L);
                break;
        }
    }

    /**
     * Views are bound before setupSamplePreviews uses them. Main options are added only on a fresh
     * start when the app is already initialized; otherwise OnAppLoaded adds them, and on a restore
     * the fragment manager brings back the previous fragment. An EXTRA_CATEGORY value then
     * replaces that fragment. Commits run later, so the lifecycle callbacks and hiddenIds
     * registered afterwards are in place before any fragment starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_customize);
        ButterKnife.bind(this);

        Blurred.with(this).load((TextView)findViewById(IdRes.right_header)).blur(TextViewBlur.BlurMode.OUTSIDE, 10);
        Blurred.with(this).load((TextView)findViewById(IdRes.left_header)).blur(TextViewBlur.BlurMode.OUTSIDE, 10);

        setupSamplePreviews();

        if (savedInstanceState == null && App.initialized)
        {
            showMainOptions();
        }

        if(getIntent() != null && getIntent().getStringExtra("EXTRA_CATEGORY") != null) {
            showCategoryFragment(getIntent().getStringExtra("EXTRA_CATEGORY"));
        }

        registerFragmentCallbacks();

        if(getIntent() != null && getIntent().hasExtra("extra_hide_ids")) {
            hiddenIds = getIntent().getIntArrayExtra("extra_hide_ids");
        }
    }

    /**
     * With an EXTRA_CATEGORY the search action is removed. Otherwise the search view filters the
     * search fragment while typing. Opening search adds the fragment over the current one, so
     * currentFragment is kept, and hides both previews. Closing removes it and shows both previews
     * again, returning false so the search view still collapses by default.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.customize, menu);

        boolean categoryMode = getIntent() != null && getIntent().getStringExtra("EXTRA_CATEGORY") != null;
        if(categoryMode) {
            menu.removeItem(IdRes.action_search);
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            MenuItem searchItem = menu.findItem(IdRes.action_search);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s)
                {
                    if(searchFragment != null) {
                        searchFragment.applyFilter(s);
                    }
                    return true;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    searchFragment = new CustomizeSearchFragment();
                    // Gives search the same hidden ids, so options hidden on the pages are
                    // filtered out of the results as well.
                    searchFragment.setFilterIds(hiddenIds);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(IdRes.fragment1, searchFragment);
                    transaction.commitAllowingStateLoss();
                    mPreviewContainer.setVisibility(View.GONE);
                    mPagePreviewContainer.setVisibility(View.GONE);
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose()
                {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(searchFragment);
                    transaction.commitAllowingStateLoss();
                    mPreviewContainer.setVisibility(View.VISIBLE);
                    mPagePreviewContainer.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaches the preview size listener that setupSamplePreviews registered.
        mPreviewContent.removeOnLayoutChangeListener(previewLayoutListener);
    }

    /**
     * Frees the tiled background's pixels once the window is gone, skipping a bitmap that is
     * already recycled.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if(backgroundDrawable != null) {
            if(!backgroundDrawable.getBitmap().isRecycled()) {
                backgroundDrawable.getBitmap().recycle();
            }
        }
    }

    /**
     * The spreadsheet page refreshes its table only after the enter transition finishes.
     */
    @Override
    public void onEnterAnimationComplete()
    {
        super.onEnterAnimationComplete();
        if(currentFragment instanceof DataSheetFragment) {
            ((DataSheetFragment) currentFragment).refreshTableIfNeeded();
        }
    }

    /**
     * The up button sends a back key down and up pair, so it takes the same path as onBackPressed,
     * preview closing included. Any other item finishes the screen with RESULT_OK and the back
     * transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }

        setResult(RESULT_OK);
        finish();
        overridePendingTransition(AnimRes.enter_back, AnimRes.exit_back);
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Billing and app-loaded events are received only while this activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        EventBus.getDefault().unregister(this);
        // Leaving the screen writes the app-wide settings to storage. An automation's own settings
        // (a named file) are saved or dropped by the automation screen.
        if(PreferencesHelper.getInstance().getFileName() == null) {
            PreferencesHelper.getInstance().save(true);
        }
    }

    @Override
    public void onLinkClicked(PurchaseDialog dialog)
    {
        // The purchase dialog's link opens the fixed support article.
        openHelpArticle(SUPPORT_ARTICLE_ID);
    }

    @Override
    public void onPurchase(PurchaseDialog dialog)
    {
        // Purchase and subscription start from this activity through the shared billing helper.
        BillingHelper.getInstance().purchasePremium(this);
    }

    @Override
    public void onSubscribe(PurchaseDialog dialog)
    {
        BillingHelper.getInstance().subscribe(this);
    }
}
