/*
 * Shows a list of accounts passed in through fragment arguments and reports the user's choice to a
 * listener. show builds the dialog, stores the listener on the instance and puts the accounts into
 * the argument bundle. onCreate reads them back into the accounts field before the base class's
 * onCreate runs, so loadItems can hand them to the list. bindItem fills each row, including an
 * avatar kept in default shared preferences as a Base64 string under the account's imageKey.
 */
package app.accounts.picker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.util.BitmapUtils;

import app.dialog.RecyclerListDialog;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dialog of accounts. A selection, OK and cancel are each reported to listener.
 */
public class AccountPickerDialog extends RecyclerListDialog<AccountPickerDialog.Account> {

    /**
     * Reads the string saved under bitmapKey, decodes it from Base64 to bytes and then to a
     * bitmap, and passes the result through BitmapUtils.prepareBitmap with true. A missing key or
     * any exception while reading or decoding gives null, which bindItem turns into the default
     * image. PreferenceManager in android.preference is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private Bitmap loadStoredBitmap(String bitmapKey) {
        try {
            final String imageSerialized = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(bitmapKey, "");
            if (!TextUtils.isEmpty(imageSerialized)) {
                byte[] bytes = Base64.decode(imageSerialized, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return BitmapUtils.prepareBitmap(bitmap, true);
            }
        } catch (Exception e) {
            // an unreadable stored image yields no bitmap
        }
        return null;
    }

    /**
     * Filled in onCreate from the "arg_accounts" argument and null before that.
     */
    private ArrayList<Account> accounts;

    /**
     * Set only by show and never put in the arguments bundle; each callback checks it for null
     * before use.
     */
    private AccountSelectionListener listener;

    public static void show(FragmentManager fragmentManager, ArrayList<Account> accountList, AccountSelectionListener listener) {
        AccountPickerDialog pickerDialog = new AccountPickerDialog();
        pickerDialog.listener = listener;
        Bundle args = new Bundle();
        // Stores the list as parcelables, so each Account goes through writeToParcel and the
        // Parcel constructor.
        args.putParcelableArrayList("arg_accounts", accountList);
        pickerDialog.setArguments(args);
        pickerDialog.show(fragmentManager, null);
    }

    @Override
    protected String getOkText() {
        // toUpperCase without arguments uses the device's default locale.
        return getString(Strings.accountPickerOk).toUpperCase();
    }

    @Override
    protected String getCancelText() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.accountPickerTitle);
    }

    @Override
    protected int getItemLayoutId() {
        return Layouts.accountItem;
    }

    @Override
    protected List<Account> loadItems() {
        // Returns the same list read from the arguments, not a copy.
        return accounts;
    }

    @Override
    protected void bindItem(View view, Account item) {
        final TextView label = view.findViewById(Ids.accountLabel);
        final TextView detail = view.findViewById(Ids.accountDetail);
        final ImageView avatar = view.findViewById(Ids.accountImage);
        // Both a missing imageKey and an image that fails to load fall back to the default
        // drawable, so every row gets an avatar set.
        if (!TextUtils.isEmpty(item.imageKey)) {
            Bitmap bitmap = loadStoredBitmap(item.imageKey);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            } else {
                avatar.setImageResource(Drawables.defaultAccountImage);
            }
        } else {
            avatar.setImageResource(Drawables.defaultAccountImage);
        }
        label.setText(item.label);
        // An empty or null detail hides the view, and the other branch sets VISIBLE again so a row
        // hidden for an earlier item shows its text.
        if (TextUtils.isEmpty(item.detail)) {
            detail.setVisibility(View.GONE);
        } else {
            detail.setText(item.detail);
            detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onItemClicked(View view, Account item, int position) {
        // The listener hears about the account before the dialog is dismissed;
        // dismissAllowingStateLoss also dismisses after state has been saved, where plain dismiss
        // would throw.
        if (listener != null) {
            listener.onAccountSelected(this, item);
        }
        dismissAllowingStateLoss();
        super.onItemClicked(view, item, position);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (listener != null) {
            listener.onDialogCancelled(this);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments must be non-null here, which holds when the dialog is created through show.
        accounts = getArguments().getParcelableArrayList("arg_accounts");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOKClicked() {
        if (listener != null) {
            listener.onDialogOk(this);
        }
        super.onOKClicked();
    }

    /**
     * Row data for one account; equals compares key alone through key.equals, so key is expected
     * to be non-null.
     */
    public static class Account implements Parcelable {

        public String label;
        public String key;
        public String detail;
        public String imageKey;
        public String extraData;

        /**
         * imageKey and extraData stay null until assigned directly.
         */
        public Account(String label, String key, String detail) {
            this.label = label;
            this.key = key;
            this.detail = detail;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof Account)) {
                return false;
            }
            final Account other = (Account) obj;
            return key.equals(other.key);
        }

        @Override
        public int hashCode() {
            // Concatenates four fields, with null written as the text "null": label "A", detail
            // null, key "k", imageKey null hash the string "Anullknull".
            return (label + detail + key + imageKey).hashCode();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The five strings are written in the order the Parcel constructor reads them;
            // changing one side alone shifts every later field.
            dest.writeString(label);
            dest.writeString(key);
            dest.writeString(detail);
            dest.writeString(imageKey);
            dest.writeString(extraData);
        }

        public static final Creator<Account> CREATOR = new Creator<Account>() {
            @Override
            public Account createFromParcel(Parcel source) {
                return new Account(source);
            }

            @Override
            public Account[] newArray(int size) {
                return new Account[size];
            }
        };

        protected Account(Parcel in) {
            label = in.readString();
            key = in.readString();
            detail = in.readString();
            imageKey = in.readString();
            extraData = in.readString();
        }
    }

    /**
     * Callbacks for a clicked account, the OK button and cancelling the dialog.
     */
    public interface AccountSelectionListener {

        void onAccountSelected(AccountPickerDialog dialog, Account account);

        void onDialogOk(AccountPickerDialog accountPickerDialog);

        void onDialogCancelled(AccountPickerDialog accountPickerDialog);
    }
}
