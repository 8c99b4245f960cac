/*
 * Shows the saved theme files in a two-column grid where the user can pick, delete, share, upload
 * or save a theme to a document, and can import a theme file. The dialog type is read from the
 * arguments in onCreate. It decides selection mode and which header controls onCreateView shows.
 * loadItems lists the files off the main thread and builds a ThemeAdapter, which calls back into
 * the ThemeMenuListener methods here. Results return through onActivityResult, keyed by request
 * code: a picked file goes to ImportThemeActivity, a successful import reloads the list, and a
 * created document receives a copy of the stored theme file. Upload tasks started from onExport
 * are cancelled in onDestroy, and EventBus registration lasts from onStart to onStop.
 */
package com.weltenix.smsshare2.theming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.SmsShareUtils;

import es.dmoral.toasty.Toasty;

import events.ThemeSavedEvent;
import res.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeChooserDialog extends DialogFragment implements ThemeMenuListener {

    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    private CheckBox checkBox;
    /**
     * Host that receives save, apply and close events. It is set in onAttach and cleared in
     * onDetach, and onItemClick and the close button check it for null before use.
     */
    private ThemeListener callback;
    private View progressView, errorView;
    /**
     * True only for dialog type 1. It is passed to the adapter as is and to listThemeFiles
     * negated.
     */
    private boolean selectionMode;
    /**
     * Comes from the arguments. Values 0, 1 and 2 pick the title and header controls in
     * onCreateView; any other value leaves the layout as inflated.
     */
    private int dialogType;
    /**
     * Source file chosen in onPreview, kept until the document picker returns, because the result
     * intent carries only the target URI.
     */
    private String exportPath;
    /**
     * Upload tasks started by onExport, kept so onDestroy can cancel them.
     */
    private List<AsyncTasks.TaskResult> tasks = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Export branch: it runs only if the user created a target document and onPreview stored a
        // source path, and the copy runs as a background task.
        if (requestCode == sExport && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(exportPath)) {
            AsyncTasks.runTask(new AsyncTasks.TaskCallback() {
                @Override
                public Object run() throws Exception {
                    OutputStream outputStream = getActivity().getContentResolver().openOutputStream(data.getData());
                    File storageTheme = new File(exportPath);
                    FileInputStream fileInputStream = new FileInputStream(storageTheme);
                    // Copies in 8 KB chunks until read returns -1; a 20000-byte file is written as
                    // 8192, 8192, then 3616 bytes.
                    byte[] buffer = new byte[8192];
                    int len;
                    //---copy the theme file into the chosen document---
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    //---close both streams---
                    fileInputStream.close();
                    outputStream.close();
                    return null;
                }

                @Override
                public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                    AppLog.logException(e);
                    SmsShareUtils.showFaqToast(getActivity());
                    super.onError(e, taskResult);
                }

                @Override
                public void onSuccess(Object data, AsyncTasks.TaskResult taskResult) {
                    Toasty.info(getContext(), R.string.gt3_exported_reopen_app_to_see_in_list_).show();
                    super.onSuccess(data, taskResult);
                }
            });
        }

        // Import branch: passes the picked URI to ImportThemeActivity with from_app set, asking
        // for a result under 5653.
        if (requestCode == sPickGt3 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), ImportThemeActivity.class);
            intent.setData(data.getData());
            intent.putExtra("from_app", true);
            startActivityForResult(intent, 5653);
        }

        // After a successful import, reloads the list so the new theme appears, then notifies the
        // host through onClose2.
        if (requestCode == 5653 && resultCode == Activity.RESULT_OK) {
            loadItems();
            callback.onClose2();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements ThemeListener wins over the activity; if neither
        // implements it, callback stays null.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof ThemeListener) {
            callback = (ThemeListener) parent;
        } else if (context instanceof ThemeListener) {
            callback = (ThemeListener) context;
        }
    }

    /**
     * The sticky subscription runs on the main thread, so a ThemeSavedEvent posted before onStart
     * is still delivered after registration. It takes effect only once an adapter exists and the
     * event carries both a theme and a file name.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBillingEvent(ThemeSavedEvent event) {
        if (adapter != null && event.theme != null && !TextUtils.isEmpty(event.fileName)) {
            adapter.updateTheme(event.theme, event.fileName);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Read before super.onCreate. The type must be supplied through the arguments, as
        // showForType does.
        dialogType = getArguments().getInt("arg_dialog_type");
        selectionMode = (dialogType == 1);

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain Dialog using the fragment's theme with no title bar. requestFeature has to run
        // before any content is set on the window.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_theme, container, false);
        recyclerView = view.findViewById(R.id.cool_list);
        progressView = view.findViewById(R.id.progress);
        errorView = view.findViewById(R.id.error);

        TextView title = view.findViewById(R.id.dialog_title);
        View close = view.findViewById(R.id.close);
        View importTheme = view.findViewById(R.id.import_theme);
        checkBox = view.findViewById(R.id.general_theme_checkbox);
        // Types 0 and 1 show the import button and hide close and the checkbox. Type 2 shows close
        // and the checkbox, and close reports apply to the host before dismissing.
        switch (dialogType) {
            case 0: {
                title.setText(R.string.select_theme);
                close.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                importTheme.setVisibility(View.VISIBLE);
                importTheme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickFile();
                    }
                });
                break;
            }
            case 1: {
                title.setText(R.string.general_theme_);
                close.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                importTheme.setVisibility(View.VISIBLE);
                importTheme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickFile();
                    }
                });
                break;
            }
            case 2: {
                title.setText(R.string.select_theme);
                close.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onApply(ThemeChooserDialog.this);
                        }
                        dismiss();
                    }
                });
                break;
            }
        }

        // Starts a fresh load each time the view is created; the progress view stays visible until
        // the result arrives.
        loadItems();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every upload started from onExport, so none outlives the fragment.
        for (AsyncTasks.TaskResult task : tasks) {
            task.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the adapter's cache whenever the dialog closes; it is skipped if loading never
        // produced an adapter.
        if (adapter != null)
            adapter.clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog to the full screen width with a height that wraps its content. This
        // is done in onResume, after the dialog window exists.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onShare(String themeId, String path) {
        ThemeManager.shareThemeFile(getContext(), themeId, path);
    }

    @Override
    public void onExport(String themeId, String fileName) {
        // Starts the upload with its own progress dialog and keeps the task for cancellation.
        AsyncTasks.TaskResult task = ThemeManager.uploadThemeWithDialog((AppCompatActivity) getActivity(), themeId);
        tasks.add(task);
    }

    @Override
    public void onPreview(String path, Theme2 theme) {
        // Opens the system create-document picker, suggesting the sanitized theme name plus .gt3.
        // onActivityResult then copies the file at path into the chosen document.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/gt3");
        intent.putExtra(Intent.EXTRA_TITLE, FileUtils2.sanitizeFileName(theme.themeName) + ".gt3");
        exportPath = path;
        startActivityForResult(intent, sExport);
    }

    /**
     * checkBox is assigned in onCreateView, so this needs the view to exist. The box is visible
     * only for type 2.
     */
    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    private void loadItems() {
        AsyncTasks.runCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Runs off the main thread; the flag passed is the inverse of selectionMode.
                return ThemeManager.listThemeFiles(getContext(),
                        !selectionMode);
            }
        }, new AsyncTasks.ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> result, Callable callable, Throwable e) {
                // On error, shows the error view and logs. On success, builds a new adapter for
                // each load, makes this dialog its listener and lays it out as a two-column grid.
                progressView.setVisibility(View.GONE);

                if (e != null) {
                    errorView.setVisibility(View.VISIBLE);
                    AppLog.logException(e);
                } else {
                    errorView.setVisibility(View.GONE);
                    adapter = new ThemeAdapter(getContext(), result, selectionMode);
                    adapter.setListener(ThemeChooserDialog.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }
            }
        });


    }

    private void pickFile() {
        //select file from storage
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Accepts any MIME type; the chosen file comes back under sPickGt3 in onActivityResult.
        intent.setType("*/*");
        startActivityForResult(intent, sPickGt3);
    }

    @Override
    public void onItemClick(String themeId) {
        if (callback != null) {
            callback.onSave(this, themeId);
        }

        dismiss();
    }

    @Override
    public void onDelete(final String themeId, String themeName) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.theme_s_delete_msg, themeName))
                .setPositiveButton(R.string.delete_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the theme from the list only if the file was deleted. The dialog
                        // then closes once the list is empty, whether or not the delete succeeded.
                        if (ThemeManager.deleteThemeFile(themeId)) {
                            adapter.removeTheme(themeId);
                        }

                        if (adapter.getItemCount() == 0) {
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }


    private static final String sTag = "fragment_choose_media";
    /**
     * The request codes sPickGt3, sExport and 5653 are distinct, so each onActivityResult branch
     * matches only its own result.
     */
    private static final int sPickGt3 = 2323;
    private static final int sExport = 43244;

    /**
     * Packs the type into the arguments that onCreate reads, then shows the dialog under the fixed
     * tag.
     */
    public static void showForType(FragmentManager fm, int type) {
        ThemeChooserDialog fragment = new ThemeChooserDialog();
        Bundle args = new Bundle();
        args.putInt("arg_dialog_type", type);
        fragment.setArguments(args);
        fragment.show(fm, sTag);
    }
}
