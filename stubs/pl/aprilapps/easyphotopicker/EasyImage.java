/*
 * Stand-in for pl.aprilapps.easyphotopicker.EasyImage (EasyImage 3.x API, not served by any
 * registry): openChooser starts the system chooser over ACTION_GET_CONTENT for images from a
 * Fragment; handleActivityResult turns the chosen content Uris into MediaFiles for the callbacks.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class EasyImage {

    public interface Callbacks {
        void onMediaFilesPicked(@NonNull MediaFile[] imageFiles, @NonNull MediaSource source);

        void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source);

        void onCanceled(@NonNull MediaSource source);
    }

    /** The request code the chooser is started with; other results are not this picker's. */
    static final int REQ_PICK = 0x3466;

    private final boolean allowMultiple;
    private boolean awaitingResult;

    private EasyImage(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public static class Builder {
        private boolean allowMultiple;

        /** The context is not needed: the chooser starts from the Fragment given to openChooser. */
        public Builder(Context context) {
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(allowMultiple);
        }
    }

    /**
     * Only the picker for existing images is offered; the library's default chooser also lists
     * camera apps for taking a new photo.
     */
    public void openChooser(Fragment fragment) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        Intent chooser = Intent.createChooser(pick, null);
        awaitingResult = true;
        fragment.startActivityForResult(chooser, REQ_PICK);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                     Callbacks callbacks) {
        if (requestCode != REQ_PICK || !awaitingResult) return;
        awaitingResult = false;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(MediaSource.CHOOSER);
            return;
        }
        List<MediaFile> files = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && (allowMultiple || files.isEmpty()); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) files.add(new MediaFile(uri));
                }
            }
            if (files.isEmpty() && data.getData() != null) {
                files.add(new MediaFile(data.getData()));
            }
        }
        if (files.isEmpty()) {
            callbacks.onImagePickerError(new IllegalStateException("No file was picked"), MediaSource.CHOOSER);
        } else {
            callbacks.onMediaFilesPicked(files.toArray(new MediaFile[0]), MediaSource.CHOOSER);
        }
    }
}
