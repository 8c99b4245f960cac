/*
 * Builds the ZIP export settings screen: a password switch, a password field and a compression
 * level spinner, all stored in the shared PreferencesHelper. onAttach requires a FragmentListener
 * host, which FormViewBinder receives for each control. The password switch both stores its flag
 * and enables or disables the password field. The field's enabled state is also set directly from
 * the stored flag after binding.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

public class ZipFragment extends HideViewsFragment {

    @BindView(R.id.f_zip_password)
    EditText mPassword;
    @BindView(R.id.f_zip_password_switch)
    Switch mPasswordSwitch;
    @BindView(R.id.f_zip_password_lt)
    View mPasswordContainer;
    @BindView(R.id.f_zip_password_switch_lt)
    View mPasswordSwitchContainer;
    @BindView(R.id.f_compression_level)
    Spinner mCompressionLevel;
    @BindView(R.id.f_compression_level_lt)
    View mCompressionLevelContainer;

    /**
     * Set in onAttach and cleared in onDetach; passed to each binder.
     */
    private FragmentListener listener;

    @Override
    public int getTitleResId() {
        return R.string.titleZip;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that doesn't implement FragmentListener fails fast here.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zip, container, false);
        // Fills the bound fields before the binders use them.
        ButterKnife.bind(this, view);

        final PreferencesHelper h = PreferencesHelper.getInstance();

        FormViewBinder.bindSwitchSimple(mPasswordSwitch, mPasswordSwitchContainer,
                h.zipUsePassword, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean value) {
                        // The field is enabled before the flag is stored; the two stay in step on
                        // each accepted change.
                        mPassword.setEnabled(value);
                        h.zipUsePassword = value;
                        return true;
                    }
                });
        // Applies the stored flag to the field regardless of whether the binder calls the
        // validator for the initial value.
        mPassword.setEnabled(h.zipUsePassword);

        // The typed text is written to zipPassword as a string; this sink returns nothing.
        FormViewBinder.bindEditText(mPassword, mPasswordContainer,
                h.zipPassword, listener,
                new FormViewBinder.TextValueSink() {
                    @Override
                    public void setValue(String value) {
                        h.zipPassword = value;
                    }
                });

        // The stored level is passed as the spinner's starting value; the sink stores each new
        // choice.
        FormViewBinder.bindSpinner(mCompressionLevel, mCompressionLevelContainer,
                h.zipLevel, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int value) {
                        h.zipLevel = value;
                        return true;
                    }
                });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference on detach.
        listener = null;
    }
}
