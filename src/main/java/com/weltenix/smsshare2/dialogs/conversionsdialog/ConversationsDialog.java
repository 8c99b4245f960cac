/*
 * Shows a dialog where the user picks conversations from the shared ConversationRepository, with a
 * search filter and a select-all toggle, and reports the chosen set to the host. The host context
 * must implement OnSelectionListener, or attaching throws. The list is built in onCreateView if
 * the repository has finished loading. Otherwise it is built when the sticky
 * ConversationsLoadedEvent arrives, which is received only while the fragment is registered
 * between onStart and onStop. Ids to preselect travel in the arguments bundle that showDialog
 * fills, and the OK button's enabled state is recomputed after every selection change.
 */
package com.weltenix.smsshare2.dialogs.conversionsdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.ConversationsAdapter;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.SmsShareUtils;

import app.ids.LayoutRes;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.conversations.ConversationRepository;

public class ConversationsDialog extends DialogFragment implements ConversationsAdapter.ClickListener {

    private OnSelectionListener listener;
    private ConversationsAdapter adapter;

    /**
     * Remembers the last select-all direction; onSelectAllClick overrides it when the selection is
     * empty or full.
     */
    private boolean allSelected = false;

    @BindView(app.ids.R4.btn_yes)
    public Button onOKbutton;

    @BindView(app.ids.R4.search_panel)
    public View mSearchPanel;

    @BindView(app.ids.R4.progress_wheel)
    public View mProgress;

    @BindView(app.ids.R4.tv_activity_title)
    public View mTitle;

    @BindView(app.ids.R4.button_search)
    public View mSearchButton;

    @BindView(app.ids.R4.edit_text)
    public EditText mSearch;

    @BindView(app.ids.R4.recyclerview)
    public RecyclerView mList;

    /**
     * Hides the progress wheel, builds a fresh adapter from the repository's current
     * conversations, applies any preselected ids, and only then attaches it, so the first draw
     * already shows the selection.
     */
    private void initList() {
        mProgress.setVisibility(View.GONE);
        mList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mList.setItemAnimator(new DefaultItemAnimator());
        adapter = new ConversationsAdapter(getContext(), ConversationRepository.getInstance().getConversations());

        // The key can exist with a null value, because showDialog stores whatever array it was
        // given, including null.
        if (getArguments() != null && getArguments().containsKey("extra_selected_ids")
                && getArguments().getStringArray("extra_selected_ids") != null) {
            adapter.selectMatching(getArguments().getStringArray("extra_selected_ids"));
            // Enabled only if at least one of the passed ids matched a loaded conversation.
            onOKbutton.setEnabled(!adapter.getSelected().isEmpty());
        }

        adapter.setClickListener(this);
        adapter.setHeaderShown(true);
        adapter.setContactBadgeClickable(false);

        mList.setAdapter(adapter);
    }

    /**
     * Stores the ids under the same key that initList reads back.
     */
    public static void showDialog(FragmentManager fragmentManager, String[] selectedConversationIds) {
        ConversationsDialog fragment = new ConversationsDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArray("extra_selected_ids", selectedConversationIds);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "fragment_conversations_dialog");
    }

    /**
     * A long press acts exactly like a tap.
     */
    @Override
    public void onItemLongClick(ContactGroup contactGroup, int position) {
        onItemClick(contactGroup, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSelectionListener) {
            listener = (OnSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @OnClick(app.ids.R4.b_back)
    public void onCancelClicked() {
        try {
            // Allowing state loss avoids the IllegalStateException a plain dismiss raises after
            // the host has saved its state; any other failure is ignored.
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @OnClick(app.ids.R4.button_back)
    public void onCancelSearchButtonClicked() {
        mSearchPanel.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mSearchButton.setVisibility(View.VISIBLE);
        // Clearing the text fires the TextWatcher, which resets the filter to show the full list
        // again.
        mSearch.setText("");

        SmsShareUtils.hideKeyboardFromView(getContext(), mSearch);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must run before the dialog's content is set, which is why it is done
            // here and not later; the transparent background lets the layout draw its own frame.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(LayoutRes.fragment_conversations_dialog, container,
                false);
        ButterKnife.bind(this, v);

        // While the repository is still loading, the adapter stays null and the progress wheel
        // stays visible until onEvent builds the list.
        if (!ConversationRepository.getInstance().isLoading()) {
            initList();
        }

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the list exists is not applied as a filter.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Being sticky, an event posted before registration is delivered as soon as onStart registers.
     * If the list already exists it is only refreshed. Delivery on the main thread allows the
     * views to be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ConversationRepository.ConversationsLoadedEvent conversationsLoadedEvent) {
        AppLog.logInfo("conversationsLoadedEvent");
        if (adapter != null) {
            adapter.setConversations(ConversationRepository.getInstance().getConversations());
        } else {
            initList();
        }
    }

    @OnClick(app.ids.R4.btn_yes)
    public void onOKClicked() {
        // listener is null after onDetach and adapter is null before loading finishes; the dialog
        // still closes in both cases.
        if (listener != null && adapter != null) {
            listener.onSelectionConfirmed(adapter.getSelected());
        }

        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the window spans the full screen width, with height following
        // the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

    }

    @OnClick(app.ids.R4.button_search)
    public void onSearchButtonClicked() {
        mSearchPanel.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mSearchButton.setVisibility(View.GONE);

        SmsShareUtils.showKeyboard(getContext(), mSearch);
    }

    @OnClick(app.ids.R4.bb_more_horizontal)
    public void onSelectAllClick() {
        // Before the list is loaded there is nothing to select.
        if (adapter == null) return;

        // Toggles, then forces the direction from the actual state. For example, with 5 items and
        // 2 selected, a previous false becomes true and all are selected. With all 5 selected, it
        // becomes false and the selection is cleared. With none selected, it always selects all.
        allSelected = !allSelected;
        if (adapter.getSelected().isEmpty()) allSelected = true;
        if (adapter.getSelected().size() == adapter.getItemCount()) allSelected = false;

        if (allSelected) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }

        onOKbutton.setEnabled(!adapter.getSelected().isEmpty());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the dialog is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(ContactGroup contactGroup, int position) {

        // A null group is treated as a cancel request: the host is told and the dialog closes.
        if (contactGroup == null) {
            if (listener != null) {
                listener.onDialogCancelled();
            }

            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
            }
        } else {

            // Toggling needs no null check on adapter because clicks can only come from an
            // attached adapter.
            adapter.toggleSelectionAt(position);

            onOKbutton.setEnabled(!adapter.getSelected().isEmpty());
        }
    }

    /**
     * Contract the host activity must implement to receive the result; onDialogCancelled is sent
     * only for a click on a null group.
     */
    public interface OnSelectionListener {

        void onDialogCancelled();

        void onSelectionConfirmed(Set<ContactGroup> selectedContactGroups);
    }
}
