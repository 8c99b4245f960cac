/*
 * Shows a modal text-entry dialog whose title, description, hint, button label and starting text
 * come from its arguments bundle. The static factories put the strings into the bundle and show
 * the dialog, and onCreateView binds the views and copies the strings into them. Pressing OK asks
 * the listener to validate the text. An empty message accepts the text and dismisses the dialog;
 * any other message is shown in the error view and the dialog stays open. The listener is either
 * passed to createWithListener or, if none is set, taken from the host activity in onAttach, and
 * it is dropped in onDetach.
 */
package com.weltenix.smsshare2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;

import app.ids.LayoutRes;

public class InputDialog extends DialogFragment {

    @BindView(R.id.input)
    EditText mInput;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.desc)
    TextView mDescription;

    @BindView(R.id.ok)
    Button mOk;

    @BindView(R.id.error)
    TextView mError;

    /**
     * Set by createWithListener or by onAttach; while it is null, OK just closes the dialog.
     */
    private OnInputListener listener;

    public InputDialog() {
        // Required empty public constructor
    }

    /**
     * Private and returns this, so createWithListener can chain it onto createAndShow.
     */
    private InputDialog setListener(OnInputListener listener) {
        this.listener = listener;
        return this;
    }

    public static InputDialog create(AppCompatActivity context,
                                     int title, int desc,
                                     int hint, int btn,
                                     String defaults) {
        // Resolves the four string resource ids through the activity, then shows the dialog with
        // no explicit listener.
        FragmentManager fm = context.getSupportFragmentManager();
        return createAndShow(fm,
                context.getString(title), context.getString(desc),
                context.getString(hint), context.getString(btn),
                defaults);
    }

    public static InputDialog createWithListener(AppCompatActivity context,
                                                 int title, int desc,
                                                 int hint, int btn,
                                                 String defaults,
                                                 OnInputListener listener) {
        FragmentManager fm = context.getSupportFragmentManager();
        // The listener is set after show(), but the commit runs later. By the time onAttach runs
        // the field is already set, so the activity is not used in its place.
        return createAndShow(fm,
                context.getString(title), context.getString(desc),
                context.getString(hint), context.getString(btn),
                defaults).setListener(listener);
    }

    public static InputDialog createAndShow(FragmentManager fm,
                                            String title, String desc,
                                            String hint, String btn,
                                            String defaults) {
        // Create Fragment and Pass args
        InputDialog frag = new InputDialog();
        // The values travel in the arguments bundle, which the framework restores when it
        // recreates the fragment, so onCreateView reads them from there.
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_description", desc);
        args.putString("arg_hint", hint);
        args.putString("arg_positive_button_text", btn);
        args.putString("arg_default", defaults);
        frag.setArguments(args);

        // Show Fragment
        frag.show(fm, "fragment_dialog_input");

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An explicitly set listener wins; the activity is used only as a fallback.
        if ((listener == null) && (context instanceof OnInputListener)) {
            listener = (OnInputListener) context;
        }
    }

    @OnClick(R.id.close)
    public void onCloseClicked() {
        // Dismisses even after the host has saved its state, without throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the Holo light dialog theme with a minimum width and no title.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to happen before the dialog's content is set, which is why it is done
        // here. The transparent background leaves only the layout's own background visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back presses and outside taps do not close the dialog; only OK or the close button do.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.dialog_input_box, container, false);
        ButterKnife.bind(this, view);

        // Bind Values
        Bundle args = getArguments();
        // Expects the bundle filled by createAndShow; a missing key gives null, and the view then
        // shows empty text.
        mTitle.setText(args.getString("arg_title"));
        mDescription.setText(args.getString("arg_description"));
        mInput.setHint(args.getString("arg_hint"));
        mInput.setText(args.getString("arg_default"));
        mOk.setText(args.getString("arg_positive_button_text"));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not held. After recreation, only a host
        // activity that implements OnInputListener becomes the listener again.
        listener = null;
    }

    @OnClick(R.id.ok)
    public void onOKClicked() {
        if (listener != null) {
            final String inputText = mInput.getText().toString();
            // Example: a validator that returns "Name exists" shows that text under the input and
            // leaves the dialog up; returning null or "" confirms the input and closes the dialog.
            final String errorMsg = listener.validateInput(this, inputText);
            if (TextUtils.isEmpty(errorMsg)) {
                listener.onInputConfirmed(this, inputText);
                dismissAllowingStateLoss();
            } else {
                mError.setText(errorMsg);
                mError.setVisibility(View.VISIBLE);
            }
        } else {
            // With no listener there is nothing to confirm to, so OK just closes the dialog.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * validateInput runs first on every OK press, and onInputConfirmed runs only after it returns
     * an empty result.
     */
    public interface OnInputListener {
        void onInputConfirmed(InputDialog sender, String output);
        String validateInput(InputDialog sender, String userInput);
    }
}
