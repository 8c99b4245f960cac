/*
 * Edits one contact's name, number and photo in a dialog, and writes to the contact only when OK
 * is pressed. The contact comes from the fragment arguments. Tapping the photo opens the EasyImage
 * chooser; the first picked file is cropped to a 128 by 128 oval, and the scaled result is kept in
 * photo and shown. Reset restores the contact's stored name, phone and default image and clears
 * photo. photoChanged decides whether OK saves the photo with the text fields.
 */
package app.dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;

import java.io.IOException;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class EditRecipientDialog extends RoundCornersDialog {
    /**
     * Initialized as a field so registration happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher<CropImageContractOptions> cropLauncher =
            registerForActivityResult(new CropImageContract(), result -> onCropResult(result));
    /**
     * On success, replaces photo with the cropped, scaled and transformed bitmap, marks it changed
     * and shows it. If loading throws, the error is logged, and the previous photo and flag are
     * kept.
     */
    private void onCropResult(CropImageView.CropResult result) {
        if (result.isSuccessful()) {
            Uri resultUri = result.getUriContent();
            try {
                photo = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), resultUri);
                photo = BitmapUtils.scaleBitmap(photo, 128, true);
                photo = BitmapUtils.transformBitmap(photo, true);
                photoChanged = true;
                photoView.setImageDrawable(BitmapUtils.createDrawable(getContext(), photo));
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logException(e);
            }
        } else {
            Throwable error = result.getError();
            AppLog.logException(error);
            error.printStackTrace();
        }
    }
    private EasyImage easyImage;
    private EditText nameInput;
    private EditText numberInput;
    private ImageView photoView;
    private Contact2 recipient;
    private View resetButton;
    /**
     * Set by a successful crop or by reset; once true, OK saves photo even when it is null after a
     * reset.
     */
    private boolean photoChanged = false;
    private Bitmap photo;

    /**
     * Uses only the first file; an empty array starts no crop.
     */
    private void onFilesPicked(MediaFile[] mediaFiles) {
        if (mediaFiles.length > 0) {
            startCrop(mediaFiles[0].getUri$com_github_jkwiecien_EasyImageLegacy());
        }
    }

    /**
     * Puts the contact in the arguments under the "recipient" key that createContentView reads
     * back.
     */
    public static void openEditRecipient(FragmentManager fragmentManager, Contact2 recipient) {
        EditRecipientDialog dialog = new EditRecipientDialog();
        Bundle args = new Bundle();
        args.putParcelable("recipient", recipient);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "EditRecipientDialog");
    }

    /**
     * Requests an oval, fixed-aspect crop at 128 by 128, the same size onCropResult scales to.
     */
    private void startCrop(Uri uri) {
        CropImageOptions options = new CropImageOptions();
        options.cropShape = CropImageView.CropShape.OVAL;
        options.outputRequestWidth = 128;
        options.outputRequestHeight = 128;
        options.fixAspectRatio = true;

        // Create the CropImageContractOptions object
        CropImageContractOptions contractOptions = new CropImageContractOptions(uri, options);
        cropLauncher.launch(contractOptions);
    }

    @Override
    protected String getCancelText() {
        return getString(R.string.res_cancel);
    }

    @Override
    protected String getOkText() {
        return getString(R.string.res_edit);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.res_edit_recipient_title);
    }

    /**
     * Fills the fields from the contact's display name and display phone. Reset instead uses the
     * raw name and phone fields, so it can show different values.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_recipient, null);
        nameInput = view.findViewById(R.id.name_input);
        numberInput = view.findViewById(R.id.phone_input);
        photoView = view.findViewById(R.id.photo_picker_view);
        resetButton= view.findViewById(R.id.reset_button);
        recipient = getArguments().getParcelable("recipient");
        nameInput.setText(recipient.getDisplayName());
        numberInput.setText(recipient.getDisplayPhone());
        photoView.setImageDrawable(recipient.getDrawable(getContext()));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (easyImage == null) {
                    easyImage = new EasyImage.Builder(getContext())
                            .allowMultiple(false)
                            .build();
                }
                easyImage.openChooser(EditRecipientDialog.this);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText(recipient.name);
                numberInput.setText(recipient.phone);
                photoView.setImageDrawable(recipient.getImageDrawable(getContext(), false));
                // Clearing photo while setting photoChanged makes OK save a null photo together
                // with the restored text.
                photo = null;
                photoChanged = true;
            }
        });
        return view;
    }

    /**
     * Hands the chooser result to EasyImage. easyImage exists only after a photo tap, so before
     * that only the superclass sees the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (easyImage != null) {

            easyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(@NonNull MediaFile[] mediaFiles, @NonNull MediaSource mediaSource) {
                    onFilesPicked(mediaFiles);
                }

                @Override
                public void onImagePickerError(@NonNull Throwable throwable, @NonNull MediaSource mediaSource) {

                }

                @Override
                public void onCanceled(@NonNull MediaSource mediaSource) {

                }
            });
        }
    }

    /**
     * Reads both fields at click time, so any edits, whether made before or after a reset, are
     * what gets saved.
     */
    @Override
    public void onOKClicked() {
        if (photoChanged) {
            recipient.saveCustomFields(nameInput.getText().toString(), numberInput.getText().toString(), photo);
        } else {
            recipient.saveCustomNameAndPhone(nameInput.getText().toString(), numberInput.getText().toString());
        }

        dismiss();
    }
}
