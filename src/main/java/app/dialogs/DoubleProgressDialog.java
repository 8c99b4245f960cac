/*
 * Shows a non-cancelable dialog with a main progress bar and a sub bar that can switch to a
 * spinner, status and detail text, optional top and bottom text, a title with an animated trail of
 * dots, and up to two buttons reported through ProgressActionListener. Each setter stores its
 * value in a field and then pushes it to the views if they are already bound. onCreateView binds
 * the views and replays the stored values, so setters may be called before or after the dialog is
 * shown. showInActivity posts the show call to the main thread. The dot animation runs on the
 * handler until the dialog is dismissed or setTitle is called after the view exists.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class DoubleProgressDialog extends DialogFragment {
    NumberProgressBar mainProgress;
    NumberProgressBar subProgress;
    View progressContainer;
    View detailPanel;
    TextView statusText;
    TextView detailText;
    ProgressBar spinner;
    TextView titleText;
    /**
     * Created with the constructing thread's looper; it drives dotsAnimator, so the fragment must
     * be built on a thread that has a looper.
     */
    Handler handler = new Handler();
    /**
     * Appends dotCount dots to the title, advances dotCount and reposts itself every second. With
     * title "Loading" the text cycles "Loading", "Loading.", "Loading..", "Loading..." and starts
     * over. It is only started from onCreateView when title is non-null, and it stops only through
     * stopDotAnimation.
     */
    Runnable dotsAnimator = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder(title);
            for (int i = 0; i < dotCount; i++) {
                sb.append(".");
            }
            titleText.setText(sb);
            dotCount++;
            // Wrapping after three keeps dotCount in the range 0 to 3.
            if (dotCount > 3) {
                dotCount = 0;
            }

            handler.postDelayed(this, 1000);
        }
    };
    private String title;
    private String topMessage;
    private String bottomMessage;
    private int mainMax = 100;
    private int mainProgressValue = 0;
    private int subMax = 100;
    /**
     * A value of -1 marks the sub bar as indeterminate: updateViews then hides the sub bar and
     * shows the spinner instead.
     */
    private int subProgressValue = 0;
    private String statusMessage;
    private String detailMessage;
    private View primaryButton;
    private View secondaryButton;
    private TextView topText;
    private TextView bottomText;
    private boolean showSecondaryButton;
    private boolean showPrimaryButton;
    private ProgressActionListener listener;
    private boolean showProgress = false;
    /**
     * Number of dots to append on the next animation tick, 0 to 3.
     */
    int dotCount = 0;

    /**
     * Returns early until onCreateView has bound the views; onCreateView calls this afterwards, so
     * values stored earlier are not lost. Otherwise it pushes container visibility, the main bar's
     * max and progress, both texts, and either the sub bar values or the spinner.
     */
    public void updateViews() {
        if (progressContainer == null) {
            return;
        }
        progressContainer.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mainProgress.setMax(mainMax);
        mainProgress.setProgress(mainProgressValue);

        statusText.setText(statusMessage);
        detailText.setText(detailMessage);
        // With -1 the sub bar keeps its previous values, because -1 only selects the spinner
        // below.
        if (subProgressValue != -1) {
            subProgress.setProgress(subProgressValue);
            subProgress.setMax(subMax);
        }
        spinner.setVisibility(subProgressValue == -1 ? View.VISIBLE : View.GONE);
        subProgress.setVisibility(subProgressValue == -1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Passing true switches the sub bar to the spinner by storing the -1 marker. Passing false
     * stores no value, so the spinner stays until setSubProgress is called with a real value.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate) {
            setSubProgress(-1);
        }
        updateViews();
    }

    /**
     * Caches the child views. updateViews and updateButtons check a bound field for null so they
     * do nothing until this has run.
     */
    private void bindViews(View dialogView) {
        progressContainer = dialogView.findViewById(R.id.progress_container);
        subProgress = dialogView.findViewById(R.id.sub_progress);
        mainProgress = dialogView.findViewById(R.id.main_progress);
        spinner = dialogView.findViewById(R.id.spinner);
        titleText = dialogView.findViewById(R.id.heading_text);
        topText = dialogView.findViewById(R.id.top_text);
        bottomText = dialogView.findViewById(R.id.bottom_text);
        detailPanel = dialogView.findViewById(R.id.detail_panel);
        statusText = dialogView.findViewById(R.id.status_text);
        detailText = dialogView.findViewById(R.id.detail_text);
        primaryButton = dialogView.findViewById(R.id.primary_button);
        secondaryButton = dialogView.findViewById(R.id.secondary_button);
    }

    public void setListener(ProgressActionListener listener) {
        this.listener = listener;
    }

    public void setSubMax(int max) {
        subMax = max;
        updateViews();
    }

    public void setSubProgress(int progress) {
        subProgressValue = progress;
        updateViews();
    }

    public void setStatusMessage(String msg) {
        statusMessage = msg;
        updateViews();
    }

    public void setDetailText(String msg) {
        detailMessage = msg;
        updateViews();
    }

    /**
     * Skipped until views are bound. The click handlers read listener at click time, so
     * setListener may be called after the buttons are shown, and clicks made before any listener
     * is set do nothing.
     */
    private void updateButtons() {
        if (primaryButton == null) {
            return;
        }

        primaryButton.setVisibility(showPrimaryButton ? View.VISIBLE : View.GONE);
        secondaryButton.setVisibility(showSecondaryButton ? View.VISIBLE : View.GONE);

        // Set click listeners
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrimaryClick();
                }
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondaryClick();
                }
            }
        });
    }

    public void setSecondaryButtonVisible(boolean secondaryButtonVisible) {
        this.showSecondaryButton = secondaryButtonVisible;
        updateButtons();
    }

    public void setPrimaryButtonVisible(boolean primaryButtonVisible) {
        this.showPrimaryButton = primaryButtonVisible;
        updateButtons();
    }

    public void setProgressVisible(boolean progressVisible) {
        this.showProgress = progressVisible;
        updateViews();
    }

    /**
     * Sets the text at once if the view exists; otherwise onCreateView applies topMessage later.
     */
    public void setTopText(String msg) {
        this.topMessage = msg;
        if (topText != null) {
            topText.setText(msg);
        }
    }

    /**
     * Hides the bottom text when the message is null or empty, so setBottomText("") collapses the
     * row.
     */
    public void setBottomText(String msg) {
        this.bottomMessage = msg;
        if (bottomText != null) {
            bottomText.setText(msg);
            bottomText.setVisibility(TextUtils.isEmpty(bottomMessage) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMainMax(int max) {
        mainMax = max;
        updateViews();
    }

    public void setMainProgressValue(int progress) {
        this.mainProgressValue = progress;
        updateViews();
    }

    /**
     * Posting to the main looper lets a caller on a background thread show the dialog. The show
     * runs on a later main-thread pass, not before this method returns.
     */
    public void showInActivity(AppCompatActivity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = activity.getSupportFragmentManager();
                show(fm, "fragment_double_progress");
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The transparent window leaves only the layout's own background visible. With back-press
        // and outside-touch cancel both disabled, the dialog only closes when code dismisses it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_double_progress, container, false);
        bindViews(view);

        // The dot animation starts only here, and only if a title was set before the view existed.
        // The first tick comes one second later, so the plain title shows first.
        if (title != null) {
            titleText.setText(title);
            startDotAnimation();
        }

        if (topMessage != null) {
            topText.setText(topMessage);
        }

        if (bottomMessage != null) {
            bottomText.setText(bottomMessage);
            bottomText.setVisibility(TextUtils.isEmpty(bottomMessage) ? View.GONE : View.VISIBLE);
        }

        updateViews();
        updateButtons();
        return view;
    }

    private void startDotAnimation() {
        handler.postDelayed(dotsAnimator, 1000);
    }

    private void stopDotAnimation() {
        handler.removeCallbacks(dotsAnimator);
    }

    /**
     * Stops the self-reposting runnable so it no longer writes to titleText after the dialog
     * closes.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        stopDotAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Once the view exists, this shows the new title as it is and stops the dot animation. Before
     * that, it only stores the title, and onCreateView then starts the animation.
     */
    public void setTitle(String title) {
        this.title = title;

        if (titleText != null) {
            titleText.setText(title);
            stopDotAnimation();
        }
    }

    /**
     * Receives clicks from the two buttons wired in updateButtons.
     */
    public interface ProgressActionListener {
        void onPrimaryClick();

        void onSecondaryClick();
    }
}
