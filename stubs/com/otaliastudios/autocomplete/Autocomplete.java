/*
 * Stand-in for com.otaliastudios.autocomplete.Autocomplete (otaliastudios Autocomplete, not served
 * by any registry): a PopupWindow under an EditText showing a RecyclerViewPresenter. While enabled,
 * text changes ask the policy whether to show (with its query) or dismiss the popup; showPopup
 * shows it with a given query. A picked item goes to the callback, which may close the popup.
 */
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

public final class Autocomplete<T> {

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    public static final class Builder<T> {
        private final EditText source;
        private AutocompletePolicy policy;
        private AutocompleteCallback<T> callback;
        private Drawable background;
        private RecyclerViewPresenter<T> presenter;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(AutocompletePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder<T> with(RecyclerViewPresenter<T> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Autocomplete<T> build() {
            if (presenter == null || policy == null) {
                throw new IllegalStateException("Autocomplete needs a presenter and a policy");
            }
            return new Autocomplete<>(this);
        }
    }

    private final EditText source;
    private final AutocompletePolicy policy;
    private final AutocompleteCallback<T> callback;
    private final RecyclerViewPresenter<T> presenter;
    private final PopupWindow popup;
    private boolean enabled = true;

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        policy = builder.policy;
        callback = builder.callback;
        presenter = builder.presenter;

        popup = new PopupWindow(source.getContext());
        popup.setBackgroundDrawable(builder.background);
        popup.setOutsideTouchable(true);
        popup.setFocusable(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                policy.onDismiss(source.getText());
                if (callback != null) callback.onPopupVisibilityChanged(false);
            }
        });

        presenter.setClickListener(new RecyclerViewPresenter.ClickListener<T>() {
            @Override
            public void onClick(T item) {
                boolean close = callback != null && callback.onPopupItemClicked(source.getText(), item);
                if (close) dismissPopup();
            }
        });

        source.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!enabled) return;
                int cursor = source.getSelectionEnd();
                if (popup.isShowing()) {
                    if (policy.shouldDismissPopup(s, cursor)) {
                        dismissPopup();
                    } else {
                        presenter.onQuery(policy.getQuery(s));
                    }
                } else if (policy.shouldShowPopup(s, cursor)) {
                    showPopup(policy.getQuery(s));
                }
            }
        });
    }

    /** While disabled, text changes neither show nor move the popup, and showPopup does nothing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) dismissPopup();
    }

    public void showPopup(CharSequence query) {
        if (!enabled) return;
        View content = presenter.getView();
        presenter.onQuery(query);
        if (popup.isShowing()) return;
        // A popup needs the EditText's window; before the view is attached there is nothing to
        // anchor it to.
        if (source.getWindowToken() == null) return;
        RecyclerViewPresenter.PopupDimensions dims = presenter.getPopupDimensions();
        popup.setContentView(content);
        popup.setWidth(dims.width);
        popup.setHeight(dims.height);
        popup.showAsDropDown(source);
        if (callback != null) callback.onPopupVisibilityChanged(true);
    }

    public void dismissPopup() {
        if (popup.isShowing()) popup.dismiss();
    }
}
