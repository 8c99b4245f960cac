/*
 * Shows a theme's preview image and title in a full-width dialog with close, share and upload
 * buttons. show() packs the title, file path and bitmap into the arguments that onCreate reads
 * back and onCreateView binds. Between onStart and onStop the fragment is registered on the
 * default EventBus, so a sticky ThemeSavedEvent can replace the title. onDestroy cancels any
 * upload task started here.
 */
package com.weltenix.smsshare2.theming;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import events.ThemeSavedEvent;

import app.ids.IdRes;
import app.ids.LayoutRes;

import com.weltenix.smsshare2.util.AsyncTasks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewDialogFragment extends DialogFragment {

  private Bitmap previewBitmap;
  private String title;
  private String filePath;
  private TextView titleView;
  private AsyncTasks.TaskResult loader;

  /**
   * Data travels in arguments so the framework can recreate the fragment with it. The class name
   * serves as the fragment tag.
   */
  public static void show(FragmentManager manager,
                          String title,
                          String filePath,
                          Bitmap preview) {
    PreviewDialogFragment fragment = new PreviewDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("arg_file_path", filePath);
    bundle.putString("arg_title", title);
    bundle.putParcelable("arg_preview", preview);
    fragment.setArguments(bundle);
    fragment.show(manager, PreviewDialogFragment.class.getName());
  }

  /**
   * Sticky delivery passes the last posted event when onStart registers, which is after
   * onCreateView has set titleView. Events without a theme or a theme id are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onBillingEvent(ThemeSavedEvent e) {
    Theme2 theme = e.theme;
    if (theme == null || TextUtils.isEmpty(e.themeId))
      return;
    title = theme.describe(getContext());
    titleView.setText(title);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Relies on the arguments set by show().
    previewBitmap = getArguments().getParcelable("arg_preview");
    filePath = getArguments().getString("arg_file_path");
    title = getArguments().getString("arg_title");
    super.onCreate(savedInstanceState);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = new Dialog(getActivity(), getTheme());

    dialog.setCanceledOnTouchOutside(true);
    // requestFeature only works before the dialog's content is set, so the title is removed here.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.dialog_theme_preview, container, false);

    ((ImageView) view.findViewById(IdRes.preview)).setImageBitmap(previewBitmap);
    titleView = ((TextView) view.findViewById(IdRes.title));
    titleView.setText(title);

    view.findViewById(IdRes.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        // The bitmap is freed when this button closes the dialog; the guard skips a bitmap that is
        // already recycled.
        if (!previewBitmap.isRecycled()) {
          previewBitmap.recycle();
        }
      }
    });
    view.findViewById(IdRes.share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ThemeManager.shareThemeFile(getContext(), filePath, title);
      }
    });
    view.findViewById(IdRes.upload).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The handle is kept so onDestroy can cancel an upload that is still running.
        loader = ThemeManager.uploadThemeWithDialog((AppCompatActivity) getActivity(), filePath);
      }
    });
    return view;
  }

  @Override
  public void onDestroy() {
    if (loader != null) {
      loader.cancel();
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // This is done in onResume, once the dialog window exists, so the dialog spans the screen
    // width and wraps its content height.
    android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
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
}
