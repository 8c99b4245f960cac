/*
 * Settings page for the text-file export formats: it binds the message, attachment and header
 * format fields, each an EditText with a token button, through FormViewBinder and writes every
 * edit straight back into the PreferencesHelper instance. The message format takes paired token
 * and label arrays; the other two take only a token array. The host must implement
 * FragmentListener, which is handed to each binder and cleared on detach.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import app.ids.ArrayRes2;
import app.ids.IdGroupThree;
import app.ids.IdRes;
import app.ids.LayoutRes;

import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

public class FileFormatFragment extends HideViewsFragment {

            private static final int[] DEFAULT_HIDDEN_IDS
                            =  new int[]{0, 1};
    private FragmentListener listener;


    @Override
    public int getTitleResId() {
        return IdGroupThree.fileFormatTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement FragmentListener fails at once with a
        // RuntimeException rather than later inside a binder.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(LayoutRes.fragmentFileFormat, container, false);
        ButterKnife.bind(this, view);
        // Declared final so the anonymous sinks below can capture it.
        final PreferencesHelper preferences = PreferencesHelper.getInstance();

        // Each binder receives the stored value as its starting text and a sink that assigns the
        // edited text back to the matching preference field.
        FormViewBinder.createPairedAutocomplete(getContext(),
                (EditText) view.findViewById(IdRes.messageFormatInput), view.findViewById(IdRes.messageFormatButton),
                ArrayRes2.messageFormatTokens, ArrayRes2.messageFormatLabels, preferences.textFileMessageFormat, listener, new FormViewBinder.TextValueSink() {
                    @Override
                    public void setValue(String value) {
                        preferences.textFileMessageFormat = value;
                    }
                }, null);
        FormViewBinder.createAutocomplete(getContext(),
                (EditText) view.findViewById(IdRes.attachmentFormatInput), view.findViewById(IdRes.attachmentFormatButton),
                ArrayRes2.attachmentFormatTokens, preferences.textFileAttachmentFormat, listener, new FormViewBinder.TextValueSink() {
                    @Override
                    public void setValue(String value) {
                        preferences.textFileAttachmentFormat = value;
                    }
                }, null);
        FormViewBinder.createAutocomplete(getContext(),
                (EditText) view.findViewById(IdRes.headerFormatInput), view.findViewById(IdRes.headerFormatButton),
                ArrayRes2.headerFormatTokens, preferences.textFileHeaderFormat, listener, new FormViewBinder.TextValueSink() {
                    @Override
                    public void setValue(String value) {
                        preferences.textFileHeaderFormat = value;
                    }
                }, null);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its former host.
        listener = null;
    }

}
