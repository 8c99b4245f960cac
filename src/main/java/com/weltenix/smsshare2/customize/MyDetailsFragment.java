/*
 * Lets the user edit their own name, phone number and photo, and keeps each change in the shared
 * PreferencesHelper instance. After each change it calls the host's onDefaultsRestored.
 * onCreateView loads the stored values into the views and adds text watchers that write every edit
 * straight back. A photo is chosen in two stages: a tap opens the EasyImage chooser,
 * onActivityResult passes the first picked file to startCrop, and the crop result is decoded into
 * a Bitmap and stored. The listener is taken from the host in onAttach and dropped in onDetach.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ids.DrawableRes;
import app.ids.LayoutRes;
import ids.StringRes;

import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

import java.io.IOException;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class MyDetailsFragment extends HideViewsFragment {

    private FragmentListener listener;
    @BindView(5932) EditText mMyName;
    @BindView(5934) EditText mMyPhone;
    @BindView(5936) ImageView mMyPhoto;
    @BindView(3652) View mClearPhoto;
    @BindView(6012) View mPhoneContainer;
    private ActivityResultLauncher<CropImageContractOptions> cropLauncher;
    {
        // The launcher is registered in an instance initializer, so it runs while the fragment is
        // being constructed. This matters because registerForActivityResult must be called before
        // the fragment is created. Every crop outcome then arrives in onCropResult.
        cropLauncher = registerForActivityResult(new CropImageContract(), this::onCropResult);
    }


    private void onCropResult(CropImageView.CropResult cropResult) {
        if (cropResult.isSuccessful()) {
            // Use the returned uri.
            Uri uriContent = cropResult.getUriContent();
            try {
                // Decodes the cropped image at the returned content URI. If an IOException occurs
                // it is logged, and the stored photo and the views stay as they were.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriContent);
                // The bitmap itself is kept in preferences. The clear button becomes visible only
                // once a photo is stored.
                preferences.myPhoto = photo;
                mMyPhoto.setImageDrawable(BitmapUtils.toDrawable(getContext(), photo));
                mClearPhoto.setVisibility(View.VISIBLE);
                listener.onDefaultsRestored();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logException(e);
            }
        } else {
            // An error occurred.
            Exception exception = cropResult.getError();
            // A failed crop is only logged, and nothing is stored.
            AppLog.logException(exception);
            exception.printStackTrace();
        }


    }

    private EasyImage easyImage;


    private void onFilesPicked(MediaFile[] list) {
        // Only the first picked file is used. Nothing happens for an empty array or once the
        // fragment is no longer attached to an activity.
        if (list.length > 0 && getActivity() != null) {
            Uri oeuri = list[0].getUri$com_github_jkwiecien_EasyImageLegacy();
            startCrop(oeuri);
        }

    }

    private void startCrop(Uri oeuri) {
       // Asks the cropper for an oval crop with a fixed aspect ratio and a requested output of 128
       // by 128.
       CropImageOptions options = new CropImageOptions();
        options.cropShape = CropImageView.CropShape.OVAL;
        options.outputRequestWidth = 128;
        options.outputRequestHeight = 128;
        options.fixAspectRatio = true;
        CropImageContractOptions cropImageContractOptions = new CropImageContractOptions(oeuri, options);

        cropLauncher.launch(cropImageContractOptions);

    }

    private PreferencesHelper preferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentListener fails here with a RuntimeException
        // instead of later at the first change.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The watchers, click handlers and crop callback all use this field, so they depend on
        // onCreateView having run.
        preferences = PreferencesHelper.getInstance();
        View v = inflater.inflate(LayoutRes.fragment_my_details, container, false);
        ButterKnife.bind(this, v);
        mMyName.setText(preferences.myName);
        mMyPhone.setText(preferences.myPhone);
        Bitmap photo = preferences.myPhoto;
        // Keeps the clear button in step with whether a photo is stored. onCropResult and
        // onClearPhotoClicked update it the same way later.
        if (photo != null) {
            mMyPhoto.setImageDrawable(BitmapUtils.toDrawable(getContext(), photo));
            mClearPhoto.setVisibility(View.VISIBLE);
        }else {
            mClearPhoto.setVisibility(View.GONE);
        }

        // The watchers are added after the initial setText calls, so loading the stored values
        // neither writes them back nor notifies the listener. After that, every keystroke is
        // saved.
        mMyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.myName = s.toString();
                // The null check covers edits that arrive after onDetach has cleared the listener.
                if (listener != null)
                    listener.onDefaultsRestored();
            }
        });

        mMyPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.myPhone = s.toString();
                if (listener != null)
                    listener.onDefaultsRestored();
            }
        });

        FormViewBinder.hideSettingContainers(v);
        return v;
    }

    @OnClick(6012)
    public void onPhotoClick() {
        // EasyImage is built on the first tap and then reused. It has to exist before the result
        // comes back, because onActivityResult passes the result through it.
        if (easyImage == null) {
            easyImage = new EasyImage.Builder(getContext())
                    .allowMultiple(false)
                    .build();
        }
        // The chosen file comes back through onActivityResult, not here.
        easyImage.openChooser(this);
    }

    @OnClick(3652)
    public void onClearPhotoClicked() {
        // Clearing removes the stored bitmap, shows the placeholder image again and hides the
        // clear button.
        preferences.myPhoto = null;
        mMyPhoto.setImageResource(DrawableRes.my_photo_placeholder);
        mClearPhoto.setVisibility(View.GONE);
        listener.onDefaultsRestored();
    }
    @OnClick(5933)
    public void myNameClick(){
        showKeyboard(mMyName);
    }
    /**
     * Focuses the field, places the cursor after the last character, and asks the input method to
     * show the soft keyboard. Taps on the name and phone containers both use this.
     */
    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
    @OnClick(5935)
    public void myPhoneClick(){
        showKeyboard(mMyPhone);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while easyImage is still null are ignored. Only picked files lead to
        // further action; picker errors and cancellation do nothing.
        if (easyImage != null)
            easyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(@NonNull MediaFile[] imageFiles, @NonNull MediaSource source) {
                    onFilesPicked(imageFiles);
                }

                @Override
                public void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source) {

                }

                @Override
                public void onCanceled(@NonNull MediaSource source) {

                }
            });
    }

    @Override
    public int getTitleResId() {
        return StringRes.my_details_title;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Because the listener is dropped here, the text watchers check it for null.
        listener = null;
    }

}
