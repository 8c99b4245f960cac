/*
 * Shows a non-cancelable dialog for one contact group while its messages download, adds a running
 * count to the title, and closes when the download finishes. show passes the group as the
 * parcelable argument "con". onAttach reads that argument and registers on EventBus, and onEvent
 * then reacts to sticky DownloadProgressEvent objects for the same conversation id. The host must
 * implement DownloadDialogListener, which is told when the download completes. The two buttons
 * either move the download to MessagesDownloadingService in the foreground or cancel it, and both
 * close the dialog.
 */
package com.weltenix.smsshare2.smsdb.downloadmessages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.CircleTransform;
import com.squareup.picasso.Picasso;

import app.ids.DrawableRes;
import app.ids.LayoutRes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadMessagesDialog extends DialogFragment {

    @BindView(R.id.name)
    public TextView mNameView;
    @BindView(R.id.icon)
    public ImageView mIconView;
    private ContactGroup downloadTask;
    private DownloadDialogListener listener;

    /**
     * Looks the dialog up by the same tag that show uses and closes it if present; it assumes the
     * fragment under that tag is a DialogFragment.
     */
    public static void dismissIfShowing(FragmentManager fm) {
        if (fm.findFragmentByTag("fragment_download_messages") != null) {
            ((DialogFragment) fm.findFragmentByTag("fragment_download_messages"))
                    .dismiss();
        }
    }

    /**
     * A single contact gets the contact icon first, so that icon shows while Picasso loads a
     * circle-cropped photoUrl, or stays if no photo exists; with no photoUrl, a stored Bitmap is
     * used instead. Any other contact count, zero included, gets the group icon.
     */
    private void updateIcon() {
        if (downloadTask.contacts.size() == 1) {
            mIconView.setImageResource(DrawableRes.contactIcon);
            Contact2 contact = downloadTask.contacts.get(0);
            if (!TextUtils.isEmpty(contact.photoUrl)) {
                Picasso.get().load(contact.photoUrl).placeholder(DrawableRes.contactIcon).transform(new CircleTransform()).into(mIconView);
            } else {
                if (contact.getImage() != null) {
                    Bitmap original = contact.getImage();
                    Drawable drawable = BitmapUtils.toDrawable(getContext(), original);
                    mIconView.setImageDrawable(drawable);
                }
            }
        } else {
            mIconView.setImageResource(DrawableRes.groupIcon);
        }
        // A group avatar replaces whatever icon was set above
        if (downloadTask.avatar != null) {
            Bitmap original = downloadTask.avatar;
            Drawable drawable = BitmapUtils.toDrawable(getContext(), original);
            mIconView.setImageDrawable(drawable);
        }
    }

    public static void show(FragmentManager fragmentManager, ContactGroup contacts) {
        Log.i("testdev", "showDialog");
        DownloadMessagesDialog fragment = new DownloadMessagesDialog();
        Bundle args = new Bundle();
        // The group travels in the arguments, not in a field, so it survives the fragment being
        // recreated.
        args.putParcelable("con", contacts);
        fragment.setArguments(args);
        // Non-cancelable, so back presses and outside taps do nothing; only the two buttons or a
        // finished download close it.
        fragment.setCancelable(false);
        fragment.show(fragmentManager, "fragment_download_messages");
    }

    @SuppressLint("DefaultLocale")
    private void setNameWithCount(int count) {
        // The view may not exist yet, because a sticky progress event can arrive right after
        // registration in onAttach, before onCreateView binds the views; such an update is
        // dropped. A display name of Team and a count of 42 shows as Team (42).
        if (mNameView != null) {
            mNameView.setText(String.format("%s (%d)",
                    downloadTask.getDisplayName(getContext()),
                    count));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DownloadDialogListener) {
            listener = (DownloadDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Registering delivers any sticky progress event at once, so downloadTask is read
        // from the arguments first.
        if (getArguments() != null) {
            downloadTask = getArguments().getParcelable("con");
        }
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.background)
    public void onBackgroundClicked() {
        // Hands the task to the service so it continues in the foreground;
        // dismissAllowingStateLoss keeps the dismiss from failing if the fragment state has
        // already been saved.
        MessagesDownloadingService.requestForeground(getContext(), downloadTask);
        dismissAllowingStateLoss();
    }


    @OnClick(R.id.close)
    public void onCancelClicked() {
        // Asks the service to cancel this group's download before closing.
        MessagesDownloadingService.requestCancel(getContext(), downloadTask);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read again here because onAttach ran before onCreate; both leave downloadTask null
            // when there are no arguments.
            downloadTask = getArguments().getParcelable("con");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Drops the title bar; requestFeature must run before the window gets its content, which
        // happens after this method returns.
        dialog.getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.downloadMessagesDialog,
                container, false);
        ButterKnife.bind(this, view);
        // Shows the plain name until the first progress event adds a count.
        mNameView.setText(downloadTask.getDisplayName(getContext()));
        updateIcon();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent event) {
        // This catches events delivered when no "con" argument was set.
        if (downloadTask == null) {
            return;
        }
        // Events for other conversations are ignored; event.conversationId must not be null here.
        if (event.conversationId.equals(downloadTask.id)) {
            switch (event.state) {
                // State 2 carries the progress count, state 1 ends the download and closes the
                // dialog, and any other state is ignored.
                case 2:
                    setNameWithCount(event.progress);
                    break;
                case 1:
                    // Removing the sticky event stops a dialog shown later for the same
                    // conversation from receiving it and closing at once.
                    EventBus.getDefault().removeStickyEvent(event);
                    dismissAllowingStateLoss();
                    // listener is non-null here: it is set in onAttach before registering and
                    // cleared in onDetach next to unregistering, and both run on the main thread
                    // like this handler.
                    listener.onDownloadFinished(downloadTask);
                    break;
            }
        }
    }

    public interface DownloadDialogListener {
        void onDownloadFinished(ContactGroup conversation);
    }
}
