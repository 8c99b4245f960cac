/*
 * Dialog-style activity that shows a restore's progress and then its result. While resumed and
 * without a result, it registers on the EventBus for sticky progress and done events and updates
 * its bars and labels on the main thread. A result, from the done event or from the launch intent,
 * unregisters it, fills in the counts and buttons, and starts the fade chain through
 * FadeOutEndListener and PanelAnimatorListener. A static flag stops a second launch while an
 * instance exists. The user can also cancel through RestoreService, or continue in the background,
 * which on Android 13+ first asks for the notification permission.
 */
package com.weltenix.smsshare2.restore.dialogs;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.DiagnoseActivity;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.restore.service.RestoreService;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;

import es.dmoral.toasty.Toasty;

import app.restore.model.CallbackHolder;
import app.restore.model.RestoreListenerHolder;

import app.core.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialogs.ConfirmDialog;

import settings.AppSettings;

import progress.ProgressInfo;

public class RestoreDialogActivity extends BaseActivity {
   /**
    * Set in onCreate and cleared in onDestroy; launch returns early while it is set, so an
    * existing dialog is not started again.
    */
   public static boolean isVisible;
   View totalProgressContainer;
   NumberProgressBar progressBar;
   NumberProgressBar totalProgressBar;
   ProgressBar indProgress;
   ProgressBar fileIndProgress;
   TextView status;
   View progressContainer;
   TextView fileNumber;
   Button backgroundButton;

   View mainView;
   SquareLottieAnimationView animView;
   View dialogBack;
   View animBack;
   private View progressBack;
   private TextView successText;
   private TextView existsText;
   private TextView errorText;
   private TextView doneTitle;
   private Button doneButton;

   private PermissionHelper permissionHelper;

   /**
    * Once true, onResume stops registering on the EventBus, so sticky progress events are not
    * replayed over the result screen.
    */
   private boolean resultReceived = false;
   /**
    * Set by the done event; a notification permission granted after this point no longer shows the
    * background notice or finishes the activity.
    */
   private boolean doneEventReceived = false;


   /**
    * -1 is the launch value meaning no extra intent flags.
    */
   public static void start(Context context) {
      launch(context, null, -1);
   }


   public static void startWithFlags(Context context, int flags){
      launch(context, null, flags);
   }

   /**
    * A non-null results value makes the dialog open straight on the result screen, because
    * onCreate reads the extra_results extra. The intent goes through App.appConfig when it is set.
    * Otherwise, a Service context gets FLAG_ACTIVITY_NEW_TASK, since starting an activity from
    * outside an activity needs a new task.
    */
   public static void launch(Context context, RestoreService.RestoreResult results, int flags) {
      if (isVisible) return;
      Intent intent = new Intent(context, RestoreDialogActivity.class);
      if(flags != -1){
         intent.addFlags(flags);
      }
      if (results != null) {
         intent.putExtra("extra_results", results);
      }
      if(App.appConfig != null){
         App.appConfig.startActivity(intent);
      }else if (context instanceof Service) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      } else {
         context.startActivity(intent);
      }
   }


   @Override
   @SuppressLint("SourceLockedOrientationActivity")
   protected void onCreate(Bundle savedInstanceState) {
      isVisible = true;
      super.onCreate(savedInstanceState);
      // Portrait is forced on every release except API 26.
      if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      Window window = getWindow();

      if (window != null) {
         // A transparent window background lets only the layout's own panels show, so the activity
         // looks like a dialog.
         window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
      // Touches outside do not close it, so it ends only through Done, Close or the background
      // notice.
      setFinishOnTouchOutside(false);

      setContentView(R.layout.activity_restore_dialog);
      bindViews();

      // One-shot listener: it removes itself on the first layout pass and then asks the main and
      // animation views for another layout.
      mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mainView.requestLayout();
            animView.requestLayout();
         }
      });

      backgroundButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            continueInBackground();
         }
      });

      findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // This only sends a request to the service; the dialog stays open until a done event
            // arrives with its cancelled flag set.
            RestoreService.sendCancel(RestoreDialogActivity.this);
         }
      });

      // Opened with results, it shows them at once. showResult sets resultReceived, so onResume
      // never registers for progress events.
      if (getIntent().hasExtra("extra_results")) {
         showResult((RestoreService.RestoreResult) getIntent().getParcelableExtra("extra_results"));
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      isVisible = false;
   }

   /**
    * Because the event is sticky, a done event posted before registration is still delivered when
    * onResume registers.
    */
   @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
   public void onDone(RestoreListenerHolder value) {
      doneEventReceived = true;
      showResult(value.restoreListener);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // The activity unregisters on every pause, so events reach it only while it is in the
      // foreground.
      EventBus.getDefault().unregister(this);
   }

   @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
   public void onProgressUpdate(CallbackHolder holder) {
      ProgressInfo progressInfo = holder.listener;
      status.setText(progressInfo.status);
      totalProgressBar.setMax(progressInfo.totalMax);
      totalProgressBar.setProgress(progressInfo.totalProgress);
      fileNumber.setText("(" + progressInfo.fileIndex + "/" + progressInfo.fileCount + ")");
      if (progressInfo.fileIndeterminate) {
         fileIndProgress.setVisibility(View.VISIBLE);
         progressBar.setVisibility(View.GONE);
      } else {
         progressBar.setProgress(progressInfo.progress);
         progressBar.setMax(progressInfo.max);
         fileIndProgress.setVisibility(View.GONE);
         progressBar.setVisibility(View.VISIBLE);
      }
      totalProgressContainer.setVisibility(progressInfo.fileCount > 1 ? View.VISIBLE : View.GONE);
      progressContainer.setVisibility(progressInfo.indeterminate ? View.GONE : View.VISIBLE);
      indProgress.setVisibility(progressInfo.indeterminate ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // The helper stays null until continueInBackground runs on Android 13+, so permission
      // results that arrive before then are not forwarded.
      if(permissionHelper != null){
         permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Registering delivers the latest sticky progress and done events immediately, so the screen
      // catches up after a pause.
      if (!resultReceived) {
         EventBus.getDefault().register(this);
      }
   }

   /**
    * Below Android 13, or when the permission is already held, the notice shows and the activity
    * finishes at once. Otherwise a confirm dialog's action requests the permission. If it is
    * granted, the notice shows, unless the restore has already finished. If it is denied, the
    * dialog stays open.
    */
   public void continueInBackground() {
      // Android 13+ needs the notification permission to show background progress
      if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
         permissionHelper = new PermissionHelper(this, Manifest.permission.POST_NOTIFICATIONS);
         permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(PermissionHelper helper, String[] permissions) {
               if (doneEventReceived) return;
               showBackgroundNotice();
            }

            @Override
            public void onPermissionsDenied(PermissionHelper helper, String[] permissions) {
            }
         });
         if (!permissionHelper.hasAllPermissions()) {
            ConfirmDialog.showSimpleConfirm(RestoreDialogActivity.this, R.string.background_notification_permission, new Runnable() {
               @Override
               public void run() {
                  permissionHelper.requestPermissions();
               }
            });
            // The notice is left to the permission callback, so the activity does not finish
            // before the user answers.
            return;
         }
      }
      showBackgroundNotice();
   }

   /**
    * Shows the restore log in a cancelable alert. One button opens the diagnose screen with the
    * log, and Close cancels the dialog.
    */
   private void showRestoreLog(RestoreService.RestoreResult result) {
      CFAlertDialog.Builder builder = new CFAlertDialog.Builder(RestoreDialogActivity.this)
        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
        .setTitle(R.string.restore_log)
        .setMessage(result.log)
        .setTextGravity(Gravity.CENTER)
        .setCancelable(true);
      DialogInterface.OnClickListener onDismiss = RestoreDialogActivity::dismissDialog;

      builder.addButton(getString(R.string.sent_to_support), -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> openDiagnose(result, dialog, which))
        .addButton(getString(R.string.close), -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, onDismiss)
        .show();

   }

   private void openDiagnose(RestoreService.RestoreResult results, DialogInterface dialog, int which) {
      Intent intent = new Intent(RestoreDialogActivity.this, DiagnoseActivity.class);
      intent.putExtra("data", results.log);
      intent.putExtra("desc", getString(R.string.send_restore_log_desc));
      // The log travels as the data extra, together with a description string, and the activity
      // opens with a slide transition.
      startActivityForResult(intent, 234);
      overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
   }

   private static void dismissDialog(DialogInterface dialog, int which) {
      dialog.cancel();
   }

   /**
    * Unregistering first stops later progress events from changing the result screen. The three
    * counts are formatted into their string resources. A cancelled result gets a red Cancelled
    * title and the error animation; any other result gets a green Done title and the success
    * animation.
    */
   private void showResult(RestoreService.RestoreResult restoreResults) {
      resultReceived = true;
      EventBus.getDefault().unregister(this);
      successText.setText(getString(R.string.restore_dialog_success, restoreResults.restoredCount));
      existsText.setText(getString(R.string.restore_dialog_exists, restoreResults.skippedCount));
      errorText.setText(getString(R.string.restore_dialog_errors, restoreResults.errorCount));
      doneTitle.setText(getString(restoreResults.cancelled ? R.string.cancelled : R.string.done));
      doneTitle.setTextColor(Color.parseColor(restoreResults.cancelled ? "#e57373" : "#3ABC5E"));
      // The click handler keeps this result, so the details button always shows the log of the
      // result last displayed.
      findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showRestoreLog(restoreResults);
         }
      });
      // When the done-action setting is on, the button records that the action was taken before
      // finishing; otherwise it is relabelled Close and only finishes.
      if (AppSettings.isDoneActionEnabled(this)) {
         doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AppSettings.setDoneActionTaken(RestoreDialogActivity.this, true);
               finish();
            }
         });
      } else {
         doneButton.setText(R.string.close);
         doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
         });
      }
      playResultAnimation(restoreResults.cancelled ? "anim/error.json" : "anim/success.json");
   }


   /**
    * Hides the dialog background, then fades the animation view and the progress backdrop out
    * together over 300 ms. Only the backdrop's fade carries FadeOutEndListener, so the next stage
    * starts once that fade ends.
    */
   private void playResultAnimation(final String animPath) {
      dialogBack.setVisibility(View.INVISIBLE);
      YoYo.with(Techniques.FadeOut).duration(300).playOn(animView);
      YoYo.with(Techniques.FadeOut).duration(300).withListener(new FadeOutEndListener(this, animPath)).playOn(progressBack);
   }


   /**
    * Must run after setContentView, since every other method reads these fields.
    */
   private void bindViews() {
      totalProgressContainer = findViewById(R.id.total_progress_container);
      progressBar = (NumberProgressBar) findViewById(R.id.progress);
      totalProgressBar = (NumberProgressBar) findViewById(R.id.total_progress);
      indProgress = (ProgressBar) findViewById(R.id.ind_progress);
      fileIndProgress = (ProgressBar) findViewById(R.id.file_ind_progress);
      status = (TextView) findViewById(R.id.status);
      progressContainer = findViewById(R.id.progress_container);
      fileNumber = (TextView) findViewById(R.id.file_number);
      backgroundButton = (Button) findViewById(R.id.background);

      mainView = findViewById(R.id.main);
      animView = findViewById(R.id.anim);
      dialogBack = findViewById(R.id.dialog_back);
      animBack = findViewById(R.id.anim_back);
      progressBack = findViewById(R.id.progress_back);
      successText = (TextView) findViewById(R.id.success);
      existsText = (TextView) findViewById(R.id.exists);
      errorText = (TextView) findViewById(R.id.error);
      doneTitle = (TextView) findViewById(R.id.done_title);
      doneButton = (Button) findViewById(R.id.done);
   }

   public void showBackgroundNotice() {
      Toast toast = Toasty.custom(this,
        R.string.export_background_notice,
        R.drawable.ic_arrow_upward_white_24dp,
        R.color.defaultTextColor,
        Toast.LENGTH_SHORT,
        true, false);
      // The toast sits at the top centre, 20 dp down, before the activity finishes.
      toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) SmsShareUtils.dpToPx(20, this));
      toast.show();
      finish();
   }




   // Animator listener whose subclasses only need to handle the end of the animation
   abstract class AnimatorListenerAdapter2 implements Animator.AnimatorListener {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }



   }
}
