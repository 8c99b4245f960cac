/*
 * Lets the user edit a contact group: the group's name, plus the name, number and photo of each
 * member, with each member shown as an editable list row. The group arrives as a parcelable
 * argument. RecipientAdapter copies each contact into a RecipientItem, and the row text watchers
 * write edits back into those items. Tapping a row photo stores its position in photoIndex and
 * opens the EasyImage chooser. The picked file goes through an oval 128 by 128 crop, and the
 * scaled bitmap is stored in that row's item. OK writes every item back to its contact by
 * position, then saves the group name and closes.
 */
package app.dialogs;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.ListDividerDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class EditGroupDialog extends RoundCornersDialog {
    /**
     * Initialized as a field so registration happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher<CropImageContractOptions> cropLauncher =
            registerForActivityResult(new CropImageContract(), result -> onCropResult(result));
    /**
     * On success, loads the cropped image, runs it through BitmapUtils scaling to 128 and the
     * transform, and stores it in the row at photoIndex, which the photo click handler set. Load
     * and crop failures are only logged, and the row stays unchanged.
     */
    private void onCropResult(CropImageView.CropResult result) {
        if (result.isSuccessful()) {
            Uri resultUri = result.getUriContent();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), resultUri);
                bitmap = BitmapUtils.scaleBitmap(bitmap, 128, true);
                bitmap = BitmapUtils.transformBitmap(bitmap, true);
                adapter.setPhoto(photoIndex, bitmap);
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
    /**
     * Callback a row uses to push edited text into the RecipientItem it is bound to.
     */
    interface TextValueListener {
        void onValueChanged(String newValue);
    }

    private EasyImage easyImage;
    private ContactGroup conversation;
    private RecyclerView recyclerView;
    private View resetButton;
    private EditText groupNameInput;
    /**
     * Adapter position of the row whose photo was last tapped; onCropResult reads it when the crop
     * finishes.
     */
    private int photoIndex;
    private RecipientAdapter adapter;

    /**
     * Uses only the first file, since the picker is built with allowMultiple(false). An empty
     * array starts no crop.
     */
    private void onFilesPicked(MediaFile[] mediaFiles) {
        if (mediaFiles.length > 0) {
            startCrop(mediaFiles[0].getUri$com_github_jkwiecien_EasyImageLegacy());
        }
    }

    /**
     * Puts the group in the arguments under the key that createContentView reads back.
     */
    public static void openEditGroup(FragmentManager fragmentManager, ContactGroup conversation) {
        EditGroupDialog dialog = new EditGroupDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra_conversation", conversation);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "EditGroupDialog");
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
        return getString(R.string.res_edit_group_title);
    }

    /**
     * Reads the group from the arguments, so the dialog must be opened through openEditGroup or
     * with the same key. The reset button rebuilds all rows and sets the name field with
     * getDisplayName passed false, while the initial name comes from the one-argument overload.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_group, null);
        recyclerView = view.findViewById(R.id.recipients_recycler);
        resetButton= view.findViewById(R.id.reset_button);
        groupNameInput = view.findViewById(R.id.name_input);

        conversation = getArguments().getParcelable("extra_conversation");
        adapter = new RecipientAdapter(conversation.contacts);
        recyclerView.setAdapter(adapter);
        setupRecycler(recyclerView);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.reset();
                groupNameInput.setText(conversation.getDisplayName(getContext(), false));
            }
        });
        groupNameInput.setText(conversation.getDisplayName(getContext()));
        return view;
    }

    protected void setupRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * The EasyImage chooser was opened with this fragment, and its result is handed back here.
     * easyImage stays null until a photo is first tapped, so before that only the superclass sees
     * results.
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
     * Walks contacts and adapter items in step, relying on the adapter having built one item per
     * contact in the same order; reset keeps that order. Rows whose photo was picked or reset save
     * name, number and photo, with a null photo after reset. Other rows save only name and number.
     * The group name is saved last, then the dialog closes.
     */
    @Override
    public void onOKClicked() {
        int index = 0;
        for (Contact2 recipient : conversation.contacts) {
            RecipientItem recipientItem = adapter.getItems().get(index++);
            if (recipientItem.photoChanged) {
                recipient.saveCustomFields(recipientItem.name, recipientItem.number, recipientItem.photo);
            } else {
                recipient.saveCustomNameAndPhone(recipientItem.name, recipientItem.number);
            }
        }
        conversation.setCustomName(groupNameInput.getText().toString());
        dismiss();
    }

    /**
     * Keeps edited copies in items so nothing reaches the Contact2 objects until OK. The
     * recipients list is kept to rebuild items on reset and to draw default images.
     */
    private class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder> {
        List<RecipientItem> items = new ArrayList<>();
        private final List<Contact2> recipients;

        /**
         * Initial items take the display name, display phone and image, while reset uses the raw
         * name and phone fields, so the two can show different values.
         */
        public RecipientAdapter(List<Contact2> recipients) {
            for (Contact2 recipient : recipients) {
                RecipientItem item = new RecipientItem();
                item.name = recipient.getDisplayName();
                item.number = recipient.getDisplayPhone();
                item.photo = recipient.getImage();
                items.add(item);
            }
            this.recipients = recipients;
        }

        public List<RecipientItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecipientViewHolder holder, final int position) {
            final RecipientItem item = items.get(position);
            // Detach the previous item's listeners so setText on a recycled holder does not overwrite it
            holder.nameListener = null;
            holder.numberListener = null;
            holder.nameInput.setText(item.name);
            // Attached only after setText, and each listener captures this position's item, so
            // later typing edits the right row.
            holder.nameListener = new TextValueListener() {
                @Override
                public void onValueChanged(String newValue) {
                    item.name = newValue;
                }
            };
            holder.numberInput.setText(item.number);
            holder.numberListener = new TextValueListener() {
                @Override
                public void onValueChanged(String newValue) {
                    item.number = newValue;
                }
            };
            // Without a bitmap the contact's drawable is shown, and the flag passed is the inverse
            // of photoChanged. At first photoChanged is false, so true is passed. After reset it
            // is true with photo null, so false is passed.
            if (item.photo == null) {
                holder.photoView.setImageDrawable(recipients.get(position).getImageDrawable(getContext(), !item.photoChanged));
            } else {
                holder.photoView.setImageBitmap(item.photo);
            }
            // The tag carries the bound position to the click listener, which is set once per
            // holder in onCreateViewHolder and so outlives any single binding.
            holder.photoView.setTag(position);

        }

        @NonNull
        @Override
        public RecipientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_recipient_edit, parent, false);
            RecipientViewHolder recipientViewHolder = new RecipientViewHolder(v);
            // Reads the row position from the tag at click time and builds the single-selection
            // EasyImage picker on the first tap.
            recipientViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoIndex = (int) v.getTag();
                    if (easyImage == null) {
                        easyImage = new EasyImage.Builder(getContext())
                                .allowMultiple(false)
                                .build();
                    }
                    easyImage.openChooser(EditGroupDialog.this);
                }
            });
            return recipientViewHolder;
        }

        /**
         * Discards all edits and rebuilds items from the raw name and phone with no photo. Setting
         * photoChanged makes OK save the cleared photo.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void reset() {
            items.clear();
            for (Contact2 recipient : recipients) {
                RecipientItem item = new RecipientItem();
                item.name = recipient.name;
                item.number = recipient.phone;
                item.photo = null;
                item.photoChanged = true;
                items.add(item);
            }
            notifyDataSetChanged();
        }

        /**
         * Marks the item as changed so OK saves the photo, and redraws only that row.
         */
        public void setPhoto(int index, Bitmap bitmap) {
            items.get(index).photo = bitmap;
            items.get(index).photoChanged = true;
            notifyItemChanged(index);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The text watchers are added once per holder and forward to whatever listeners the latest
         * bind set. While those listeners are null, the setText calls made during binding are
         * ignored.
         */
        public class RecipientViewHolder extends RecyclerView.ViewHolder {
            EditText nameInput;
            EditText numberInput;
            ImageView photoView;
            TextValueListener nameListener;
            TextValueListener numberListener;

            public RecipientViewHolder(@NonNull View itemView) {
                super(itemView);
                nameInput = itemView.findViewById(R.id.name_input);
                nameInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (nameListener != null) {
                            nameListener.onValueChanged(s.toString());
                        }
                    }
                });
                numberInput = itemView.findViewById(R.id.phone_input);
                numberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (numberListener != null) {
                            numberListener.onValueChanged(s.toString());
                        }
                    }
                });
                photoView = itemView.findViewById(R.id.photo_picker_view);
            }
        }
    }

    /**
     * Mutable edit state for one row. photoChanged decides in onOKClicked whether the photo is
     * saved along with name and number.
     */
    private class RecipientItem {
        public String name;
        public String number;
        public Bitmap photo;
        public boolean photoChanged = false;
    }
}
