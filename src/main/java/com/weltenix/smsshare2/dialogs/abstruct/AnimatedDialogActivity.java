/*
 * Shows an activity as a title-less dialog on a transparent window, with an animated icon, a
 * title, a content view supplied by the subclass and positive and negative buttons. onCreate sets
 * up the window, inflates the layout and binds the view fields, and only then calls the subclass
 * hooks, so those hooks can rely on the bound views. The positive button finishes with RESULT_OK
 * and the negative button with RESULT_CANCELED, so the caller learns the choice from the activity
 * result. createIntent builds the launch intent for any subclass.
 */
package com.weltenix.smsshare2.dialogs.abstruct;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;
import com.leavjenn.smoothdaterangepicker.Utils;

import app.core.BaseActivity;
import app.ids.ColorRes;
import app.ids.LayoutRes;
import res.StringRes;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public abstract class AnimatedDialogActivity extends BaseActivity {
    /**
     * ButterKnife.bind in onCreate assigns these fields, so they are null until that call.
     */
    @BindView(3694) public FrameLayout mContent;
    @BindView(6325) public TextView mTitle;
    @BindView(3495) public SquareLottieAnimationView mIconAnim;
    @BindView(4893) public View mMainView;
    @BindView(3773) public View mDialogBack;

    @BindView(6022) public Button mPositive;

    @OnClick(6022)
    protected void onPositiveClicked() {
        // The activity result is what tells the caller that the positive button was pressed.
        setResult(RESULT_OK);
        finish();
    }
    @OnClick(5943)
    protected void onNegativeClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock is requested on every API level except exactly Android 8.0 (API 26).
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(LayoutRes.animated_dialog);
        // Touches outside the dialog are ignored, so only the two buttons end the activity.
        setFinishOnTouchOutside(false);
        // Binding has to run after setContentView so the views exist; every later line uses the
        // bound fields.
        ButterKnife.bind(this);
        mContent.addView(createDialogContent());
        String positiveText = getPositiveText();
        // A null or empty text hides the button; because the default getPositiveText returns null,
        // a subclass has no positive button unless it overrides that hook.
        if(TextUtils.isEmpty(positiveText)){
            mPositive.setVisibility(View.GONE);
        } else {
            mPositive.setText(positiveText);
        }

        // The listener removes itself on the first layout pass, so the extra layout request on the
        // main view and the icon happens only once.
        mMainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mMainView.requestLayout();
                mIconAnim.requestLayout();
            }
        });
        playIconAnimation(getAnimationPath());
        // The default title uses a fixed string and colour with 0 dp of top padding; a subclass
        // can call setTitleStyle again to change it.
        setTitleStyle(
                getString(StringRes.animated_dialog_title),
                getResources().getColor(ColorRes.animated_dialog_title),
                0
        );
    }

    protected abstract View createDialogContent();
    protected String getPositiveText(){
        return null;
    }
    protected String getAnimationPath(){
        return "anim/success.json";
    }
    protected void playIconAnimation(String path){
        // The frame range is widened to the whole int range and the frame reset to 0, so a range
        // or position left by an earlier call cannot clip this run; old listeners are removed so
        // they do not fire for the new animation.
        mIconAnim.setAnimation(path);
        mIconAnim.setMaxFrame(Integer.MAX_VALUE);
        mIconAnim.setMinFrame(Integer.MIN_VALUE);
        mIconAnim.setFrame(0);
        mIconAnim.removeAllAnimatorListeners();
        // With the default repeat count of 0, the animation plays once.
        mIconAnim.setRepeatCount(getAnimationRepeatCount());
        mIconAnim.playAnimation();
    }
    protected int getAnimationRepeatCount() {
        return 0;
    }
    protected void setTitleStyle(String text, int color, int topDp) {
        // The text must not be null; it is upper-cased in the default locale.
        mTitle.setText(text.toUpperCase());
        mTitle.setTextColor(color);
        int top = Utils.dpToPx(topDp, getResources());
        mTitle.setPadding(0, top, 0, 0);
    }
    protected void setTitleVisible(boolean visible) {
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @NotNull
    public static Intent createIntent(Context context, Class activityCls){
        Intent result = new Intent(context, activityCls);
        // NEW_TASK lets a context that is not an activity start the dialog, and the dialog is kept
        // out of the recent-apps list.
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return result;
    }
}
