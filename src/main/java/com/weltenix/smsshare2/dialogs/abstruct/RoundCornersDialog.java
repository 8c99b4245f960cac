/*
 * Provides a DialogFragment base that puts a subclass's content into a rounded frame with a header
 * (title plus an optional overflow menu), an OK button and a cancel button. Subclasses decide
 * through overridable hooks which parts appear and what they say; onCreateView calls those hooks
 * after binding the views. Confirm, cancel and dismiss events go to a Callback2 listener, chosen
 * in onAttach from the parent fragment or else the host context. An activity-result launcher
 * registered in onAttach lets subclasses start an intent and receive its result through a one-shot
 * callback.
 */
package com.weltenix.smsshare2.dialogs.abstruct;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ids.LayoutRes;
import res.StringRes;

public abstract class RoundCornersDialog extends DialogFragment {
    /**
     * These fields are bound in onCreateView and stay null until then.
     */
    @BindView(6325)
    TextView mTitle;
    @BindView(5967)
    Button mOk;
    @BindView(3611)
    Button mCancel;
    @BindView(4762)
    View mHeader;
    @BindView(3694)
    ViewGroup mContent;
    @BindView(5978)
    View mOverflow;

    /**
     * Set before showing, so the listener can use getRequestCode to tell several dialogs apart;
     * the default is 0.
     */
    private int requestCode;
    private Callback2 listener;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Holds the callback for the pending launch; a second launch replaces it, and it is cleared
     * once a result is delivered.
     */
    private ActivityResultCallback<ActivityResult> activityResultCallback;

    private void setupOverflowMenu(){
        int menuRes = getOverflowMenuRes();
        // -1 means no menu; the overflow view is hidden.
        if(menuRes != -1){
            mOverflow.setVisibility(View.VISIBLE);
            mOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A new popup is inflated on every tap and anchored to the tapped view.
                    PopupMenu menu = new PopupMenu(view.getContext(), view);
                    menu.getMenuInflater().inflate(menuRes, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return onOverflowItemSelected(menuItem);
                        }
                    });
                    menu.show();
                }
            });
        } else {
            mOverflow.setVisibility(View.GONE);
        }
    }

    /**
     * By default no item is handled, and false tells the popup so.
     */
    protected boolean onOverflowItemSelected(MenuItem menuItem) {
        return false;
    }

    protected String getOkText(){
        return null;
    }
    /**
     * Returning null or an empty string hides the cancel button.
     */
    protected String getCancelText(){
        return getString(StringRes.cancel_button);
    }
    protected abstract View createContentView(LayoutInflater inflater, Bundle savedInstanceState);
    protected String getTitleText(){
        return null;
    }
    /**
     * The value goes straight into ColorStateList.valueOf, so it must be a colour value, not a
     * resource id; null leaves the header untinted.
     */
    protected Integer getHeaderTint(){
        return null;
    }
    public int getRequestCode() {
        return requestCode;
    }
    protected int getOverflowMenuRes(){
        return -1;
    }
    protected void setOverflowVisible(boolean visible){
        if(mOverflow != null)
            mOverflow.setVisibility(visible? View.VISIBLE : View.GONE);
    }
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    /**
     * The dialog is shown with a null fragment tag.
     */
    public void showWithRequestCode(@NonNull FragmentManager fm, int requestCode) {
        setRequestCode(requestCode);
        super.show(fm, null);
    }
    /**
     * Requires the fragment to be attached, because the launcher exists only between onAttach and
     * onDetach.
     */
    protected void launchForResult(Intent intent, ActivityResultCallback<ActivityResult> callback){
        activityResultCallback = callback;
        activityResultLauncher.launch(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements Callback2 takes precedence over the host; if neither
        // implements it, the listener stays null and every callback is skipped.
        if(getParentFragment() != null && getParentFragment() instanceof RoundCornersDialog.Callback2) {
            listener = (Callback2) getParentFragment();
        } else if(context instanceof Callback2) {
            listener = (Callback2) context;
        }
        // Registering in onAttach meets the fragment rule that result launchers must be registered
        // before the fragment is created.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(activityResultCallback != null) {
                            activityResultCallback.onActivityResult(result);
                            activityResultCallback = null;
                        }
                    }
                });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null)
            listener.onCancelled(this);
    }

    @OnClick(3611)
    public void onCloseClicked(){
        // The listener gets onCancelled here, and the dismissal that follows also brings
        // onDismissed, so it sees both events in that order.
        if(listener != null && listener != null) {
            listener.onCancelled(this);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title bar and uses a light holo dialog theme with a minimum width.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            // The feature request must come before content is set; the transparent background lets
            // the layout's own rounded frame show.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches do not close the dialog, so only the buttons (or code)
        // end it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.round_corners_dialog, container, false);
        // Binding comes first, because every hook result below is applied to the bound views.
        ButterKnife.bind(RoundCornersDialog.this, v);
        String title = getTitleText();
        // With no title the whole header is hidden, and the overflow menu is never set up.
        if(!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
            setupOverflowMenu();
        } else {
            mHeader.setVisibility(View.GONE);
        }
        String okText = getOkText();
        if(!TextUtils.isEmpty(okText)) {
            mOk.setText(okText);
        } else {
            mOk.setVisibility(View.GONE);
        }

        String cancelText = getCancelText();
        if(!TextUtils.isEmpty(cancelText)) {
            mCancel.setText(cancelText);
        } else {
            mCancel.setVisibility(View.GONE);
        }
        Integer colorId = getHeaderTint();
        if(colorId != null) {
            mHeader.setBackgroundTintList(ColorStateList.valueOf(colorId));
        }
        // The content is added last, so createContentView can already see the button set-up, such
        // as the visibility of mCancel.
        mContent.addView(createContentView(inflater, savedInstanceState));
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Clearing the listener stops callbacks into a detached host, and unregistering pairs with
        // the registration in onAttach.
        activityResultLauncher.unregister();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every way of closing reaches this method, so onDismissed is reported however the dialog
        // ends.
        if(listener != null)
            listener.onDismissed(RoundCornersDialog.this);
    }

    @OnClick({5967})
    public void onOKClicked(){
        // onConfirmed is sent only when there is a listener; the dialog is dismissed either way.
        if(listener != null) {
            listener.onConfirmed(this);
            dismissAllowingStateLoss();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The interface through which the host learns of dismissal, cancellation or confirmation, with
     * the dialog passed in so it can read getRequestCode.
     */
    public interface Callback2 {
        void onDismissed(RoundCornersDialog dialog);
        void onCancelled(RoundCornersDialog dialog);
        void onConfirmed(RoundCornersDialog dialog);
    }

}
