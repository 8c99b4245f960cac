/*
 * Lets the user edit the chat design: the background color or bitmap pattern, pattern size, header
 * and bubble colors, font and icon switch, and it saves, loads, imports, downloads and resets
 * whole themes. Every choice is written straight into fields of the PreferencesHelper singleton,
 * and then settingsListener.onSettingsChanged tells the host activity to redraw. Slow work such as
 * image decoding, downloads and theme file I/O runs through AsyncTasks. Each TaskResult is added
 * to pendingTasks, most of them remove themselves in onFinished, and onDestroy cancels any still
 * listed. The host must implement FragmentListener, which onAttach checks, and saving a theme also
 * needs a CustomizeActivity. EventBus registration between onStart and onStop keeps the manage and
 * import buttons in step with saved and deleted theme events.
 */
package com.weltenix.smsshare2.customize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.abstruct.LoadingDialog;
import com.weltenix.smsshare2.theming.ImportThemeActivity;
import com.weltenix.smsshare2.theming.Theme2;
import com.weltenix.smsshare2.theming.ThemeListener;
import com.weltenix.smsshare2.theming.ThemeChooserDialog;
import com.weltenix.smsshare2.theming.ThemeManager;
import com.weltenix.smsshare2.theming.PreviewDialogFragment;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.CircleView;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;
import app.garbetro.GarbeTro;
import app.garbetro.PatternPickListener;
import events.ThemeDeletedEvent;
import events.ThemeSavedEvent;
import fontreader.FontNameReader;
import app.fonts.FontInfo;
import app.fonts.FontPickerDialog;
import app.dialog.StatefulListDialog;
import progress.BlockingProgressDialog;
import app.dialogs.ThemeListDialog;
import app.ui.validation.NonEmptyValidator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callback interfaces whose methods below receive picked colors, bitmaps and
 * pattern paths, fonts, chosen theme files and remote theme rows.
 */
public class DesignFragment extends HideViewsFragment implements
        PatternPickListener, FontPickerDialog.FontSelectedListener, ThemeListener,
        StatefulListDialog.OnRowClickListener<ThemeListDialog.RemoteTheme> {


    /**
     * Swatch that shows either the background color or the background bitmap; refreshColors and
     * the picker callbacks decide which.
     */
    @BindView(R.id.back_color)
    CircleView mBackColor;

    /**
     * Progress is offset by 5 from the stored pattern size, so progress 0 stands for size 5 (see
     * refreshColors and onCreateView).
     */
    @BindView(R.id.patterns_size)
    SeekBar mPatterSize;

    /**
     * Hidden whenever the background is a plain color (refreshColors, onColorSelected case 1) and
     * shown once a bitmap is set.
     */
    @BindView(R.id.patterns_size_container)
    View mPatternsSizeContainer;

    @BindView(R.id.header_color)
    CircleView mHeaderColor;

    @BindView(R.id.sent_title_color)
    CircleView mSentTitleColor;

    @BindView(R.id.sent_back_color)
    CircleView mSentBackColor;

    @BindView(R.id.sent_content_color)
    CircleView mSentContentColor;

    @BindView(R.id.res_title_color)
    CircleView mResTitleColor;

    @BindView(R.id.res_back_color)
    CircleView mResBackColor;

    @BindView(R.id.res_content_color)
    CircleView mResContentColor;

    @BindView(R.id.font)
    TextView mFont;

    /**
     * Visible only while saved themes exist; refreshThemeButtons makes it and mImportTheme
     * mutually exclusive.
     */
    @BindView(R.id.manage_themes)
    View mManageThemes;

    @BindView(R.id.import_theme)
    View mImportTheme;

    /**
     * Host context, set in onAttach and cleared in onDetach; some callbacks null-check it before
     * notifying and others call it directly.
     */
    private FragmentListener settingsListener;
    /**
     * Singleton cached at construction; other methods fetch PreferencesHelper.getInstance() again
     * instead of using this field.
     */
    private PreferencesHelper preferences;
    /**
     * Created on the first onSave and reused for later theme loads.
     */
    private LoadingDialog loadingDialog;

    /**
     * Tasks are added after AsyncTasks.run returns them; most callbacks remove their task in
     * onFinished, and onDestroy cancels whatever is still listed.
     */
    private List<AsyncTasks.TaskResult> pendingTasks = new ArrayList<>();
    /**
     * Remote theme download most recently started by onThemeItemSelected; a new row click cancels
     * it before starting another.
     */
    private AsyncTasks.TaskResult currentTask;

    public DesignFragment() {
        preferences = PreferencesHelper.getInstance();
    }

    /**
     * Builds a two-field dialog (theme name and author) in code and only calls saveTheme once both
     * fields pass their non-empty validators.
     */
    private void showSaveThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.save_theme_title));

        // 10 dp converted to pixels and used as the margin on all four sides of each field.
        int padding = (int) SmsShareUtils.dpToPx(10.0F, getContext());

        LinearLayout dialogContainer = new LinearLayout(getContext());
        dialogContainer.setOrientation(LinearLayout.VERTICAL);

        final MaterialEditText nameField = new MaterialEditText(getContext());
        nameField.addValidator(new NonEmptyValidator(getString(R.string.field_required)));
        nameField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        nameField.setHint(R.string.theme_name);
        nameField.setFloatingLabelText(getString(R.string.theme_name));
        nameField.setSingleLine();

        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        nameLayoutParams.setMargins(padding, padding, padding, padding);
        nameField.setLayoutParams(nameLayoutParams);
        dialogContainer.addView(nameField);


        final MaterialEditText authorField = new MaterialEditText(getContext());
        authorField.addValidator(new NonEmptyValidator(getString(R.string.field_required)));
        authorField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        authorField.setHint(R.string.theme_author);
        authorField.setFloatingLabelText(getString(R.string.theme_author));
        authorField.setSingleLine();

        LinearLayout.LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        authorLayoutParams.setMargins(padding, padding, padding, padding);
        authorField.setLayoutParams(authorLayoutParams);
        dialogContainer.addView(authorField);

        builder.setView(dialogContainer);

        // A listener is needed here so the dialog creates a positive button at all; its click is
        // replaced in onShow, because the default handler would close the dialog even when
        // validation fails.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // overridden later
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // Keeps the soft keyboard open as soon as the dialog appears, so the user can type the
        // name right away; the window exists because create() has already run.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // AlertDialog buttons are only available after the dialog is shown, so the positive
        // button's listener is swapped in here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // validate() is called on the left of each && so both fields run their
                        // validators and show their errors, even when the first one fails.
                        boolean allValid = true;
                        allValid = nameField.validate() && allValid;
                        allValid = authorField.validate() && allValid;
                        if (allValid) {
                            // Both values are normalized by getCapitalFirst before saving, and the
                            // dialog closes only after saveTheme has started its task.
                            String themeName = getCapitalFirst(nameField.getText().toString());
                            String authorName = getCapitalFirst(authorField.getText().toString());
                            saveTheme(themeName, authorName);
                            dialogInterface.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Requires a CustomizeActivity host for the preview image, shows an indeterminate toast while
     * ThemeManager.saveNewTheme runs in the background, and on success opens a preview of the
     * saved file.
     */
    private void saveTheme(final String themeName, final String themeAuthor) {
        if (!(getActivity() instanceof CustomizeActivity)) {
            throw new RuntimeException(getClass().getName() + " must attach to CustomizeActivity");
        }

        // Bitmap is taken on the calling thread before the task starts, and the same object is
        // used by the background save and by the preview dialog.
        final Bitmap previewBitmap = ((CustomizeActivity) getActivity()).getPreviewBitmap();
        final SuperActivityToast toast = SuperActivityToast.create(getContext(), 4);
        toast.setText(getString(R.string.saving_theme));
        toast.setIndeterminate(true);
        toast.show();

        AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback<File>() {
            @Override
            public File doInBackground() throws Exception {
                return ThemeManager.saveNewTheme(getContext(), themeName, themeAuthor, previewBitmap);
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult source) {
                // Toast dismissal sits in onFinished so it runs on both the success and the error
                // path.
                toast.dismiss();
                pendingTasks.remove(source);
                super.onFinished(source);
            }

            @Override
            public void onSuccess(File themeFile, AsyncTasks.TaskResult source) {
                // Title is the formatted "name by author" string, followed by the saved file's
                // path and the preview bitmap captured above.
                PreviewDialogFragment.show(getChildFragmentManager(),
                        getString(R.string.theme_name_by_author, themeName, themeAuthor), themeFile.getPath(), previewBitmap);
                super.onSuccess(themeFile, source);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult source) {
                AppLog.logException(e);
                SmsShareUtils.showToastWithFaqButton(getActivity(), R.string.error_saving_theme);
                super.onError(e, source);
            }
        });
        pendingTasks.add(task);
    }

    /**
     * Only all-lowercase input is changed: "blue sky" equals its lowercase form and goes through
     * SmsShareUtils.capitalizeWords, while "Blue sky" or "BLUE" differ from their lowercase form
     * and are returned as typed.
     */
    private String getCapitalFirst(String str) {
        if(str.equals(str.toLowerCase())) {
            return SmsShareUtils.capitalizeWords(str);
        } else {
            return str;
        }
    }

    /**
     * An empty or null fontPath means the default font, shown in the default typeface with the
     * default label; otherwise the label is drawn in the chosen font and shows its stored name.
     */
    private void updateFontLabel() {
        if (TextUtils.isEmpty(preferences.fontPath)) {
            mFont.setTypeface(null);
            mFont.setText(R.string.default_font);
        } else {
            mFont.setTypeface(preferences.getFontTypeFace());
            mFont.setText(preferences.fontName);
        }
    }

    /**
     * Reloads every swatch, the font label and the pattern size from the singleton; used after
     * anything that replaces many values at once, such as loading, downloading or resetting a
     * theme.
     */
    private void refreshColors() {
        PreferencesHelper helper = PreferencesHelper.getInstance();

        // A null or already recycled bitmap counts as no image, so the plain color is shown and
        // the pattern size row is hidden.
        if(helper.backgroundImage == null || helper.backgroundImage.isRecycled()) {
            mBackColor.setFillColor(helper.backgroundColor);
            mPatternsSizeContainer.setVisibility(View.GONE);
        } else {
            mBackColor.setFillImage(helper.backgroundImage);
            mPatternsSizeContainer.setVisibility(View.VISIBLE);
        }
        mHeaderColor.setFillColor(helper.headerColor);
        mSentBackColor.setFillColor(helper.sentBackColor);
        mSentTitleColor.setFillColor(helper.sentTitleColor);
        mSentContentColor.setFillColor(helper.sentContentColor);
        mResBackColor.setFillColor(helper.resBackColor);
        mResTitleColor.setFillColor(helper.resTitleColor);
        mResContentColor.setFillColor(helper.resContentColor);
        updateFontLabel();
        // Reverses the seek bar offset: a stored pattern size of 20 gives progress 15.
        mPatterSize.setProgress(helper.patternSize - 5);
    }

    /**
     * Clearing fontPath sends updateFontLabel down its default branch; fontName is set to the
     * default label text so the stored name matches.
     */
    private void resetFont() {
        preferences.fontPath = null;
        preferences.fontName = getString(R.string.default_font);
        updateFontLabel();
        settingsListener.onSettingsChanged();
    }

    /**
     * Exactly one of the two buttons is visible: manage when saved themes exist, import when none
     * do.
     */
    private void refreshThemeButtons(Context context) {
        boolean hasThemes = ThemeManager.hasSavedThemes(context);
        mManageThemes.setVisibility(hasThemes ? View.VISIBLE : View.GONE);
        mImportTheme.setVisibility(hasThemes ? View.GONE : View.VISIBLE);
    }

    /**
     * Makes the given bitmap the background: updates the swatch, swaps the singleton's image,
     * shows the pattern size row and notifies the host.
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap, int requestCode) {
        // drawBackground image

        mBackColor.setFillImage(bitmap);
        // backgroundImageResId is set to -1 here and in onColorSelected case 1, whenever the
        // background is replaced by a chosen bitmap or color.
        PreferencesHelper.getInstance().backgroundImageResId = -1;
        final Bitmap currentImage = PreferencesHelper.getInstance().backgroundImage;
        // The previous bitmap is recycled before the reference is overwritten, and the isRecycled
        // check avoids recycling it twice.
        if(currentImage != null && !currentImage.isRecycled()) {
            currentImage.recycle();
        }
        PreferencesHelper.getInstance().backgroundImage = bitmap;
        mPatternsSizeContainer.setVisibility(View.VISIBLE);
        if(settingsListener != null) {
            settingsListener.onSettingsChanged();
        }
    }

    /**
     * Decodes the image at path off the main thread behind a blocking progress dialog, then hands
     * it to onBitmapSelected with the same requestCode.
     */
    @Override
    public void onPatternSelected(final String path, final int requestCode) {
        BlockingProgressDialog.show(getActivity().getSupportFragmentManager());

        AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback<Bitmap>() {

            @Override
            public Bitmap doInBackground() {
                return SmsShareUtils.loadImage(path);
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult source) {
                pendingTasks.remove(source);
                super.onFinished(source);
            }

            @Override
            public void onSuccess(Bitmap result, AsyncTasks.TaskResult source) {
                // Progress is hidden before applying the bitmap, and it is also hidden on the
                // error path, so the blocking dialog never stays up.
                BlockingProgressDialog.hide();
                onBitmapSelected(result, requestCode);
                super.onSuccess(result, source);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult source) {
                BlockingProgressDialog.hide();
                SmsShareUtils.showFaqToast(getActivity());
                super.onError(e, source);
            }
        });
        pendingTasks.add(task);
    }

    @Override
    public int getTitleResId() {
        return R.string.design;
    }

    // events
    @Override
    public void onThemeItemSelected(StatefulListDialog dialog, final ThemeListDialog.RemoteTheme theme) {
        // A download still running from an earlier selection is cancelled, so only the newest pick
        // gets applied.
        if (currentTask != null) {
            currentTask.cancel();
        }

        dialog.dismiss();

        final SuperActivityToast toast = SuperActivityToast.create(getContext(), 4);
        toast.setText(getString(R.string.downloading_theme));
        toast.setIndeterminate(true);
        toast.show();

        // The download is reported first; if that call throws, downloadTheme is skipped and
        // onError shows the FAQ toast.
        currentTask = AsyncTasks.run(new AsyncTasks.TaskCallback() {
            @Override
            public Object doInBackground() throws Exception {
                ThemeManager.reportThemeDownload(getContext(), theme.themeId);
                ThemeManager.downloadTheme(getContext(), theme.fileUrl);
                return null;
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult source) {
                toast.dismiss();
                pendingTasks.remove(source);
                super.onFinished(source);
            }

            @Override
            public void onSuccess(Object o, AsyncTasks.TaskResult source) {
                // After the download the host is notified and refreshColors re-reads the
                // singleton, so the swatches match the values now stored.
                settingsListener.onSettingsChanged();
                refreshColors();
                super.onSuccess(o, source);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult source) {
                AppLog.logException(e);
                SmsShareUtils.showFaqToast(getActivity());
                super.onError(e, source);
            }
        });
        pendingTasks.add(currentTask);
    }

    /**
     * A font without a fileUrl is the default entry and resets at once; any other font is
     * downloaded to the temp font path, with the extension taken from the URL.
     */
    @Override
    public void onFontSelected(final FontInfo font) {
        if(TextUtils.isEmpty(font.fileUrl)) {
            resetFont();
        } else {
            BlockingProgressDialog.show(getActivity().getSupportFragmentManager());
            AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback<String>() {

                @Override
                public String doInBackground() {
                    File fontFile = new File(FontInfo.getTempFontPath(getContext(),
                            FileUtils2.getExtensionFromName(font.fileUrl), preferences));

                    // Passes the task's cancel token so the download can be interrupted when the
                    // task is cancelled.
                    SmsShareUtils.downloadToFileCancelable(getContext(), font.fileUrl, fontFile, getCancelToken());
                    return fontFile.getPath();
                }

                @Override
                public void onFinished(AsyncTasks.TaskResult source) {
                    pendingTasks.remove(source);
                    super.onFinished(source);
                }

                @Override
                public void onSuccess(String result, AsyncTasks.TaskResult source) {
                    BlockingProgressDialog.hide();
                    // Path and family are stored only after a successful download, so a failed one
                    // leaves the previous font in place.
                    PreferencesHelper.getInstance().fontPath = result;
                    PreferencesHelper.getInstance().fontName = font.family;
                    settingsListener.onSettingsChanged();
                    updateFontLabel();
                    super.onSuccess(result, source);
                }

                @Override
                public void onError(Exception e, AsyncTasks.TaskResult source) {
                    BlockingProgressDialog.hide();
                    SmsShareUtils.showFaqToast(getActivity());
                    super.onError(e, source);
                }
            });
            pendingTasks.add(task);
        }
    }

    /**
     * Copies a user-picked font file into app storage, checks that Android can load it, moves it
     * to the temp font path and stores its path and name.
     */
    @Override
    public void onFontFileSelected(final Uri uri) {
        BlockingProgressDialog.show(getActivity().getSupportFragmentManager());

        AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback<String[]>() {

            @Override
            public String[] doInBackground() throws Exception {
                String ext = FileUtils2.getUriExtension(getContext(), uri);
                // Fallback name is the file's display name without its extension; it is used when
                // the font's own name can't be read below.
                String name = FileUtils2.getFileNameWithoutExtension(FileUtils2.getUriDisplayName(getContext(), uri));

                // first copy it to a local file
                InputStream stream = null;
                // Any failure while reading the embedded font name is ignored, and the
                // display-name fallback stays.
                try {
                    stream = getActivity().getContentResolver().openInputStream(uri);

                    FontNameReader reader = FontNameReader.read(stream);
                    name = reader.getName();
                } catch (Exception e) {
                }

                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {}

                // A fresh stream is opened because the first one was read by FontNameReader and
                // closed.
                stream = getActivity().getContentResolver().openInputStream(uri);
                // The copy goes to a "local_"-prefixed temp path first, so an unusable file never
                // replaces the current font at the target path.
                File localFile = new File(
                        FontInfo.getTempFontPathWithPrefix(
                                getContext(), ext, preferences, "local_")
                );
                FileUtils2.copyStreamToFile(stream, localFile, true);

                // check the file validity
                boolean valid;
                try {
                    // The file counts as invalid if createFromFile throws, returns null or returns
                    // Typeface.DEFAULT.
                    Typeface typeface = Typeface.createFromFile(localFile);
                    valid = typeface != null && typeface != Typeface.DEFAULT;
                } catch (Exception e) {
                    valid = false;
                }
                if(!valid) {
                    // delete file
                    localFile.delete();
                    // onError matches this exact message to show the font_not_supported toast
                    // instead of the generic one.
                    throw new Exception("font file not supported");
                }

                // Any existing target is deleted before the rename moves the checked copy into its
                // place.
                File targetFile = new File(FontInfo.getTempFontPath(getContext(), ext, preferences));
                if(targetFile.exists()) {
                    targetFile.delete();
                }

                localFile.renameTo(targetFile);

                // Index 0 is the stored path and index 1 the display name; onSuccess reads them in
                // that order.
                return new String[]{
                        targetFile.getPath(),
                        name
                };
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult source) {
                // Progress is hidden in onFinished, so it closes on both success and error.
                BlockingProgressDialog.hide();
                pendingTasks.remove(source);
                super.onFinished(source);
            }

            @Override
            public void onSuccess(String[] result, AsyncTasks.TaskResult source) {
                PreferencesHelper.getInstance().fontPath = result[0];
                PreferencesHelper.getInstance().fontName = result[1];
                settingsListener.onSettingsChanged();
                updateFontLabel();
                super.onSuccess(result, source);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult source) {
                if ("font file not supported".equals(e.getMessage())) {
                    SmsShareUtils.showToastWithFaqButton(getActivity(), R.string.font_not_supported);
                } else {
                    AppLog.logException(e);
                    SmsShareUtils.showFaqToast(getActivity());
                }
                super.onError(e, source);
            }
        });
        pendingTasks.add(task);
    }

    @Override
    public void onThemesChanged() {
        // refresh widgets
        refreshThemeButtons(getContext());
    }

    /**
     * Loads the theme file chosen in ThemeChooserDialog in the background behind a loading dialog,
     * then applies it and refreshes the screen.
     */
    @Override
    public void onSave(ThemeChooserDialog dialog, String themePath) {
        // The dialog is made non-cancelable so it can't be dismissed while the theme loads.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setMessageText(getString(R.string.loading_theme));
        }

        loadingDialog.show(getChildFragmentManager(), null);

        AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback<Theme2>() {
            @Override
            public Theme2 doInBackground() throws Exception {
                return ThemeManager.loadTheme(getContext(), themePath);
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult source) {
                // dismissAllowingStateLoss is used because the task may finish after the
                // fragment's state was saved, and a plain dismiss would then throw.
                loadingDialog.dismissAllowingStateLoss();
                super.onFinished(source);
            }

            @Override
            public void onSuccess(Theme2 theme, AsyncTasks.TaskResult source) {
                // The theme is applied first so refreshColors and the host read the new values;
                // the theme name is sent to analytics afterwards.
                ThemeManager.applyTheme(getContext(), theme);
                refreshColors();
                if(settingsListener != null) {
                    settingsListener.onSettingsChanged();
                }
                AnalyticsTracker.trackThemeLoaded(theme.themeName);
                super.onSuccess(theme, source);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult source) {
                SmsShareUtils.showToastWithFaqButton(getActivity(), R.string.error_loading_theme);
                super.onError(e, source);
            }
        });
        pendingTasks.add(task);
    }

    @Override
    public void onCancel(ThemeChooserDialog dialog) {
    }

    //region callbacks
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A two-step import: request 3465 comes from the picker opened in onImportThemeClicked,
        // and its URI is passed to ImportThemeActivity under request 34342, whose OK result
        // refreshes the screen.
        super.onActivityResult(requestCode, resultCode, data);

        // a theme file was picked: hand it to the import screen
        if(requestCode == 3465 && resultCode == Activity.RESULT_OK) {
            Intent importActivityIntent = new Intent(getContext(), ImportThemeActivity.class);
            importActivityIntent.setData(data.getData());
            // The from_app extra is read by ImportThemeActivity.
            importActivityIntent.putExtra("from_app", true);
            startActivityForResult(importActivityIntent, 34342);
        }

        // the import screen finished
        if(requestCode == 34342 && resultCode == Activity.RESULT_OK) {
            settingsListener.onSettingsChanged();
            refreshThemeButtons(getContext());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host can't receive onSettingsChanged, which most value changes on
        // this screen rely on.
        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(getClass().getName() + " must implement SettingsFragmentIterationListener");
        }
        settingsListener = (FragmentListener) context;
    }

    /**
     * The last argument to GarbeTro.show, here 1, comes back as the requestCode in
     * onColorSelected, as it does for every color click handler below.
     */
    @OnClick(R.id.back_color_container)
    public void onBackColorClicked() {
        GarbeTro.show(getChildFragmentManager(), true, false, -1, 1);
    }

    // colors
    @Override
    public void onColorSelected(int color, int requestCode) {
        // Maps requestCode to a target: 1 background, 2 header, 3 sent back, 4 sent title, 5 sent
        // content, 6 res back, 7 res title, 8 res content; any other code changes nothing, but the
        // host is still notified.
        switch (requestCode) {
            case 1:
                // backColor;
                mPatternsSizeContainer.setVisibility(View.GONE);
                mBackColor.setFillColor(color);
                preferences.backgroundColor = color;
                PreferencesHelper.getInstance().backgroundImageResId = -1;

                // Picking a color drops the background bitmap: the singleton reference is cleared
                // before recycling, so nothing reads a recycled bitmap through it.
                Bitmap bgImage = PreferencesHelper.getInstance().backgroundImage;
                PreferencesHelper.getInstance().backgroundImage = null;

                if(bgImage != null && !bgImage.isRecycled()) {
                    bgImage.recycle();
                }

                break;
            case 2:
                //headerColor
                mHeaderColor.setFillColor(color);
                PreferencesHelper.getInstance().headerColor = color;
                break;
            case 3:
                //sentBackColor
                mSentBackColor.setFillColor(color);
                PreferencesHelper.getInstance().sentBackColor = color;
                break;
            case 4:
                //sentTitleColor
                mSentTitleColor.setFillColor(color);
                PreferencesHelper.getInstance().sentTitleColor = color;
                break;
            case 5:
                //sentContentColor
                mSentContentColor.setFillColor(color);
                PreferencesHelper.getInstance().sentContentColor = color;
                break;
            case 6:
                //resBackColor
                mResBackColor.setFillColor(color);
                PreferencesHelper.getInstance().resBackColor = color;
                break;
            case 7:
                //resTitleColor;
                mResTitleColor.setFillColor(color);
                PreferencesHelper.getInstance().resTitleColor = color;
                break;
            case 8:
                // resContentColor
                mResContentColor.setFillColor(color);
                PreferencesHelper.getInstance().resContentColor = color;
                break;
        }

        if(settingsListener != null) {
            settingsListener.onSettingsChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, fills them from preferences, then wires the icon switch and the pattern
        // size bar to write their changes into the singleton.
        final View theView = inflater.inflate(R.layout.fragment_design, container, false);
        ButterKnife.bind(this, theView);

        refreshColors();
        refreshThemeButtons(getContext());

        // Final so the anonymous sinks below can capture it; each change is written directly to
        // the singleton field.
        final PreferencesHelper prefs = PreferencesHelper.getInstance();

        // show/hide icons
        FormViewBinder.bindSwitchSimple(
                (Switch) theView.findViewById(R.id.show_icons),
                theView.findViewById(R.id.show_icons_extra),
                prefs.showIcons, settingsListener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        prefs.showIcons = value;
                        return true;
                    }
                }
        );

        // patterns size
        FormViewBinder.bindSeekBarWithText(mPatterSize, (TextView) theView.findViewById(R.id.patterns_size_label),
                prefs.patternSize, 5, 100, getString(R.string.pattern_size_format), settingsListener,
                new FormViewBinder.IntValueSink() {
                    // Receives the pattern size from a bar bound with the bounds 5 and 100;
                    // refreshColors applies the matching minus-5 offset when setting progress.
                    @Override
                    public boolean setValue(int value) {
                        prefs.patternSize = value;
                        return true;
                    }
                }
        );

        return theView;
    }

    @OnClick(R.id.font_container)
    public void onFontClick() {
        FontPickerDialog.show(getChildFragmentManager());
    }

    @OnClick(R.id.header_color_container)
    public void onHeaderColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.headerColor, 2);
    }

    @OnClick(R.id.import_theme)
    public void onImportThemeClicked() {
        Intent openFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openFileIntent.setType("*/*");
        startActivityForResult(openFileIntent, 3465);
    }

    @OnClick(R.id.load_theme)
    public void onLoadThemeClicked() {
        ThemeListDialog.show(getChildFragmentManager());
    }

    @OnClick(R.id.manage_themes)
    public void onManageThemesClicked() {
        ThemeChooserDialog.showForType(getChildFragmentManager(), 1);
    }

    @OnClick(R.id.res_back_color_container)
    public void onResBackColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.resBackColor, 6);
    }

    @OnClick(R.id.res_content_color_container)
    public void onResContentColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.resContentColor, 8);
    }

    @OnClick(R.id.res_title_color_container)
    public void onResTitleColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.resTitleColor, 7);
    }

    @OnClick(R.id.restore_theme)
    public void onRestoreThemePressed() {
        // Resets to the default theme in the background, then reloads every swatch and notifies
        // the host.
        AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback() {
            @Override
            public Object doInBackground() {
                ThemeManager.resetToDefaultTheme(getContext());
                return null;
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult source) {
                pendingTasks.remove(source);
                super.onFinished(source);
            }

            @Override
            public void onSuccess(Object o, AsyncTasks.TaskResult source) {
                refreshColors();
                settingsListener.onSettingsChanged();
                super.onSuccess(o, source);
            }
        });
        pendingTasks.add(task);
    }

    @OnClick(R.id.save_theme)
    public void onSaveThemeClicked() {
        showSaveThemeDialog();
    }

    @OnClick(R.id.sent_back_color_container)
    public void onSentBackColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.sentBackColor, 3);
    }

    @OnClick(R.id.sent_content_color_container)
    public void onSentContentColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.sentContentColor, 5);
    }

    @OnClick(R.id.sent_title_color_container)
    public void onSentTitleColorClicked() {
        GarbeTro.show(getChildFragmentManager(), false, true, preferences.sentTitleColor, 4);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so theme events update the buttons only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because refreshThemeButtons changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDeletedEvent(ThemeDeletedEvent ignored) {
        refreshThemeButtons(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSavedEvent(ThemeSavedEvent ignored) {
        refreshThemeButtons(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every task still listed, which covers downloads, decodes and saves that outlive
        // the fragment.
        for(AsyncTasks.TaskResult tr : pendingTasks) {
            tr.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing notifies the detached host; callbacks that null-check it then skip
        // the notification.
        settingsListener = null;
    }
}
