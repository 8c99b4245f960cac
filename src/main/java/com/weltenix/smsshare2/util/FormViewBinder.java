package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.appcompat.widget.SwitchCompat;

import app.FeaturesLoader;
import app.ui.autocomplete.AlwaysShowPolicy;
import app.ui.fragment.FragmentListener;

import com.weltenix.smsshare2.widgets.NestedScrollViewEx;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides standard bindings of the layout forms and widgets to values (like on
 * click - focus on linked view), sets up text watchers and everything needed to sync value changes
 * with the application and apply restrictions.
 */
public class FormViewBinder {

    /**
     * Walks up the parent chain and returns the nearest ScrollView, or null when the chain ends at
     * a non-View parent. The self-parent check stops endless recursion.
     */
    private static ScrollView findScrollView(View target) {
        if (target == null) {
            return null;
        }
        if (target instanceof ScrollView) {
            return (ScrollView) target;
        }

        if (target.getParent() == target) {
            return null;
        }

        if (target.getParent() instanceof View) {
            return findScrollView((View) target.getParent());
        }
        return null;
    }

    /**
     * Same walk as findScrollView, but looking for a NestedScrollViewEx.
     */
    private static NestedScrollViewEx findNestedScrollView(View target) {
        if (target == null) {
            return null;
        }
        if (target instanceof NestedScrollViewEx) {
            return (NestedScrollViewEx) target;
        }

        if (target.getParent() == target) {
            return null;
        }

        if (target.getParent() instanceof View) {
            return findNestedScrollView((View) target.getParent());
        }
        return null;
    }

    /**
     * Scrolls the enclosing scroll container so the view is visible, then pulses its ripple.
     */
    public static void scrollIntoView(View target) {
        // A plain ScrollView ancestor takes precedence. The nested container is searched only when
        // there is none.
        ScrollView scrollView = findScrollView(target);
        if (scrollView != null) {
            scrollToViewInScrollView(scrollView, target);
        } else {
            NestedScrollViewEx nestedScrollViewEx = findNestedScrollView(target);
            if (nestedScrollViewEx != null) {
                scrollToViewInNested(nestedScrollViewEx, target);
            }
        }

        /*
         * Perform pulse animation
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pulseRipple(target);
            }
        }, 500);
    }

    /**
     * Only RippleDrawable backgrounds react. Any other background is left untouched.
     */
    protected static void pulseRipple(View view) {
        Drawable drawable = view.getBackground();
        if (drawable instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) drawable;
            // The pressed and enabled state starts the ripple. After 200 ms the empty state set
            // releases it again.
            rippleDrawable.setState(new int[]{
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rippleDrawable.setState(new int[]{});
                }
            }, 200);
        }
    }

    /**
     * Hides the setting containers listed by the current features, together with the view following each.
     */
    public static void hideSettingContainers(View view) {
        // Ids not found under this view are skipped. For each container found, the view right
        // after it in the same parent is hidden as well.
        int[] settingIds = FeaturesLoader.getFeatures().getSettingContainersToHide();
        for (int id : settingIds) {
            View containerView = view.findViewById(id);
            if (containerView == null) {
                continue;
            }
            final View sibling = getNextSibling(containerView);
            if (sibling != null) {
                sibling.setVisibility(View.GONE);
            }
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Labels are matched to texts by index, so the label array must have at least as many entries
     * as the text array, or indexing throws. Each text is wrapped in braces, e.g. "name" becomes
     * "{name}".
     */
    public static Autocomplete<SuggestionItem> createPairedAutocomplete(Context context,
                                                                   EditText target,
                                                                   View showSuggestionTrigger,
                                                                   @ArrayRes int suggestionTextResId,
                                                                   @ArrayRes int suggestionLabelResId,
                                                                   String value,
                                                                   FragmentListener formChangeListener,
                                                                   TextValueSink intValueSink,
                                                                   TextValueSink rawValueSink) {
        String suggestionTextArr[] = context.getResources().getStringArray(suggestionTextResId);
        String suggestionLabelArr[] = context.getResources().getStringArray(suggestionLabelResId);
        List<SuggestionItem> suggestions = new ArrayList<>();
        int i = 0;
        for (String item : suggestionTextArr) {
            suggestions.add(new SuggestionItem("{" + item + "}", suggestionLabelArr[i]));
            ++i;
        }
        return attachAutocomplete(context, target, showSuggestionTrigger, suggestions.toArray(new SuggestionItem[0]), value, formChangeListener, intValueSink, rawValueSink);
    }

    public static Autocomplete<SuggestionItem> createAutocomplete(Context context, EditText target,
                                                             View showSuggestionTrigger,
                                                             @ArrayRes int suggestionResId,
                                                             String value,
                                                             FragmentListener formChangeListener,
                                                             TextValueSink intValueSink,
                                                             TextValueSink rawValueSink) {
        String data[] = context.getResources().getStringArray(suggestionResId);
        List<SuggestionItem> suggestions = new ArrayList<>();
        for (String item : data) {
            suggestions.add(new SuggestionItem("{" + item + "}", ""));
        }
        return attachAutocomplete(context, target, showSuggestionTrigger, suggestions.toArray(new SuggestionItem[0]), value, formChangeListener, intValueSink, rawValueSink);
    }

    /**
     * The text is set before the TextWatcher is added, so the initial value reaches neither sink
     * nor the form listener.
     */
    public static Autocomplete<SuggestionItem> attachAutocomplete(final Context context, final EditText target, View showSuggestionTrigger,
                                                             SuggestionItem[] suggestions,
                                                             String value,
                                                             final FragmentListener formChangeListener,
                                                             final TextValueSink intValueSink,
                                                             final TextValueSink rawValueSink) {
        target.setText(value);
        SuggestionPresenter presenter = new SuggestionPresenter(context, suggestions);
        AutocompleteCallback<SuggestionItem> callback = new AutocompleteCallback<SuggestionItem>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, SuggestionItem value) {
                // The chosen title is appended at the end of the text, not inserted at the cursor.
                target.append(value.title);
                return false;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {
            }
        };
        final Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
        final Autocomplete<SuggestionItem> autocomplete = Autocomplete.<SuggestionItem>on(target)
                .with(new AlwaysShowPolicy())
                .with(callback)
                .with(backgroundDrawable)
                .with(presenter)
                .build();
        // Both gaining focus and clicking open the popup with an empty query, so the full
        // suggestion list is offered.
        target.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) autocomplete.showPopup("");
            }
        });
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocomplete.showPopup("");
            }
        });
        target.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw sink gets the text during the change. The int sink and the form listener
                // get it afterwards in afterTextChanged.
                if (rawValueSink != null) {
                    rawValueSink.setValue(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (intValueSink != null) {
                    intValueSink.setValue(s.toString());
                }
                if (formChangeListener != null) {
                    formChangeListener.onDefaultsRestored();
                }
            }
        });
        if (showSuggestionTrigger != null) {
            // The trigger focuses the field, moves the cursor to the end and asks for the
            // keyboard; it does not open the popup directly. The popup comes from the focus
            // listener above.
            showSuggestionTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.requestFocus();
                    target.setSelection(target.getText().length());
                    InputMethodManager imm = (InputMethodManager) context.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        return autocomplete;
    }

    /**
     * Binds a seek bar covering [min, max] to a label formatted with labelTemplate. If the label
     * is editable, typed values are applied to the seek bar and clamped to the range.
     */
    public static void bindSeekBarWithText(final SeekBar item,
                                           final TextView itemLabel,
                                           int value,
                                           final int min,
                                           final int max,
                                           final String labelTemplate,
                                           final FragmentListener formChangeListener,
                                           final IntValueSink sink) {
        // The seek bar works in the range 0..(max - min), offset by min. For example, with min 5
        // and max 20 the bar max is 15, and progress 3 means value 8.
        item.setMax(max - min);
        item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress + min;
                // labelTemplate must take exactly one integer argument.
                itemLabel.setText(String.format(labelTemplate, progress));
                // The label follows every progress change, but only user drags reach the sink and
                // the form listener.
                if (fromUser) {
                    sink.setValue(progress);
                    notifyChanged(formChangeListener);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                itemLabel.requestFocus();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Called after the listener is attached so the label is formatted from the initial value
        // when progress changes. fromUser is false here, so the sink is not called.
        item.setProgress(value - min);
        // Set here too: a progress that was already at value - min reports no change.
        itemLabel.setText(String.format(labelTemplate, value));
        if (itemLabel instanceof EditText) {
            EditText itemLabelEdit = ((EditText) itemLabel);
            // The text is set before RangeTextWatcher is attached, so the initial value does not
            // go back through the watcher.
            itemLabelEdit.setText("" + value);
            // The width allows the digit count of max, e.g. max 100 gives 3 ems.
            itemLabelEdit.setMaxEms(("" + max).length());
            itemLabelEdit.addTextChangedListener(new RangeTextWatcher(itemLabelEdit, max, sink, formChangeListener, min, item));
        }
    }

    /**
     * Same as {@link #bindSeekBarWithText} with a plain number label.
     */
    public static void bindSeekBar(final SeekBar item,
                                   final TextView itemLabel,
                                   int value,
                                   final int min,
                                   final int max,
                                   final FragmentListener formChangeListener,
                                   final IntValueSink sink) {
        bindSeekBarWithText(item, itemLabel, value, min, max, "%d", formChangeListener, sink);
    }

    /**
     * Int spinner; a selection rejected by the sink reverts to the previous one
     *
     * @param item               - view event dispatcher
     * @param linkedItem         - view whose click is forwarded to [item]
     * @param value              - current value
     * @param formChangeListener - listener for change
     * @param sink               - value setter
     */
    public static void bindSpinner(final Spinner item,
                                   View linkedItem,
                                   int value,
                                   final FragmentListener formChangeListener,
                                   final IntValueSink sink) {
        item.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int previousPosition;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected view must be a TextView, or this cast throws.
                TextView itemView = (TextView) adapterView.getChildAt(0);
                if (itemView != null) {
                    // custom color and padding for the selected value
                    itemView.setTextColor(Color.parseColor("#888888"));
                    itemView.setPadding(0, 0, 0, 0);
                }
                // A rejected position reverts to the previous one. setSelection fires this
                // callback again with that position, which the sink is asked to accept.
                if (sink.setValue(position)) {
                    notifyChanged(formChangeListener);
                } else if (position != previousPosition) {
                    item.setSelection(previousPosition);
                }
                // previousPosition starts at 0, so the first rejected selection reverts to
                // position 0.
                previousPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        item.setSelection(value);
        forwardClickToFocus(item, linkedItem);
    }

    /**
     * Boolean switch with text label under
     *
     * @param item               main view
     * @param linkedItem         - linked view whose click is forwarded to [item]
     * @param itemText           - label item
     * @param value              - initial state
     * @param onText             - label to set if switch enabled
     * @param offText            - label to set if switch disabled
     * @param formChangeListener - notified on accepted changes
     * @param acceptance         - decides whether a change is accepted
     */
    public static void bindSwitch(final Switch item,
                                  View linkedItem,
                                  final TextView itemText,
                                  boolean value,
                                  final int onText, final int offText,
                                  final FragmentListener formChangeListener,
                                  final ChangeValidator acceptance) {
        // The initial state is applied before the listener is attached, so it is not passed to
        // acceptance or the form listener.
        if (itemText != null) {
            itemText.setText(value ? onText : offText);
        }
        item.setChecked(value);
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // set while a rejected change is being reverted
            boolean ignoreChange = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreChange) {
                    return;
                }
                if (acceptance.accept(isChecked)) {
                    notifyChanged(formChangeListener);
                    if (itemText != null) {
                        itemText.setText(isChecked ? onText : offText);
                    }
                } else {
                    ignoreChange = true;
                    // Reverting with setChecked runs onCheckedChanged again with the opposite
                    // state, which ignoreChange skips.
                    buttonView.setChecked(!isChecked);
                    ignoreChange = false;
                }
            }
        });

        forwardClickToFocus(item, linkedItem);
    }

    public static void bindSwitchSimple(final Switch item,
                                        View linkedItem,
                                        boolean value,
                                        final FragmentListener formChangeListener,
                                        final ChangeValidator acceptance) {
        // Passing a null label makes the 0 text ids unused.
        bindSwitch(item, linkedItem, null, value, 0, 0,
                formChangeListener, acceptance);
    }

    /**
     * Boolean switch compat with text label under
     *
     * @param item               main view
     * @param linkedItem         - linked view whose click is forwarded to [item]
     * @param itemText           - label item
     * @param value              - initial state
     * @param onText             - label to set if switch enabled
     * @param offText            - label to set if switch disabled
     * @param formChangeListener - notified on accepted changes
     * @param acceptance         - decides whether a change is accepted
     */
    public static void bindSwitchCompat(final SwitchCompat item,
                                  View linkedItem,
                                  final TextView itemText,
                                  boolean value,
                                  final int onText, final int offText,
                                  final FragmentListener formChangeListener,
                                  final ChangeValidator acceptance) {
        // The initial state is applied before the listener is attached, so it is not passed to
        // acceptance or the form listener.
        if (itemText != null) {
            itemText.setText(value ? onText : offText);
        }
        item.setChecked(value);
        // Listener
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // switch setChecked triggers callback so prevent it while it's changing inside callback change
            boolean ignoreChange = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreChange) {
                    return;
                }
                if (acceptance.accept(isChecked)) {
                    notifyChanged(formChangeListener);
                    if (itemText != null) {
                        itemText.setText(isChecked ? onText : offText);
                    }
                } else {
                    ignoreChange = true;
                    buttonView.setChecked(!isChecked);
                    ignoreChange = false;
                }
            }
        });

        forwardClickToFocus(item, linkedItem);
    }

    public static void bindSwitchCompatSimple(final SwitchCompat item,
                                        View linkedItem,
                                        boolean value,
                                        final FragmentListener formChangeListener,
                                        final ChangeValidator acceptance) {
        bindSwitchCompat(item, linkedItem, null, value, 0, 0,
                formChangeListener, acceptance);
    }

    /**
     * Binds the text of an edit text to a value. On every change the text is passed to the sink
     * and the form is notified.
     *
     * @param item               target
     * @param linkedItem         - linked view whose click is forwarded to [item]
     * @param value              to set
     * @param formChangeListener - notified on changes
     * @param sink               value dest
     */
    public static void bindEditText(final EditText item,
                                    View linkedItem,
                                    String value,
                                    final FragmentListener formChangeListener,
                                    final TextValueSink sink) {
        // The text is set before the watcher is attached, so the initial value is not sent to the
        // sink.
        item.setText(value);
        item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sink.setValue(item.getText().toString());
                notifyChanged(formChangeListener);
            }
        });
        forwardClickToFocus(item, linkedItem);
    }

    private static View getNextSibling(View context) {
        // The parent must be a ViewGroup, or this cast throws. Returns null when the view is the
        // last child.
        ViewGroup parent = ((ViewGroup) context.getParent());
        int index = parent.indexOfChild(context);
        if (parent.getChildCount() > index + 1) {
            return parent.getChildAt(index + 1);
        }
        return null;
    }

    /**
     * A null listener is allowed and ignored.
     */
    static void notifyChanged(FragmentListener formChangeListener) {
        if (formChangeListener != null) {
            formChangeListener.onDefaultsRestored();
        }
    }

    /**
     * A click on [linkedItem] is forwarded to [item]; an edit text also gets focus and the keyboard.
     */
    public static void forwardClickToFocus(final View item, View linkedItem) {
        // A null linked view leaves nothing bound.
        if (linkedItem == null) {
            return;
        }
        linkedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item instanceof EditText) {
                    item.requestFocus();
                    InputMethodManager imm = (InputMethodManager) item.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard up even though the request comes from a click
                    // on another view.
                    imm.showSoftInput(item, InputMethodManager.SHOW_FORCED);
                }
                // Runs the item's own click handling, e.g. a switch toggles.
                item.performClick();
            }
        });
    }

    private static void scrollToViewInScrollView(final ScrollView scrollView, final View target) {
        target.requestFocus();
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        // getLocalVisibleRect returns false when no part of the target is visible, so only fully
        // hidden views are scrolled to.
        if (!target.getLocalVisibleRect(scrollBounds)) {
            Handler handler = new Handler();
            // Posted so the scroll runs after the focus change has been processed. The scroll goes
            // to y = target top within the scroll view content.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, topWithin(target, scrollView));
                }
            });
        }
    }

    /** The target's top in the content of scrollView, one of its ancestors. */
    private static int topWithin(View target, View scrollView) {
        int top = 0;
        for (View v = target; v != scrollView; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    private static void scrollToViewInNested(final NestedScrollViewEx nestedScrollView, final View target) {
        target.requestFocus();
        Rect scrollBounds = new Rect();
        nestedScrollView.getHitRect(scrollBounds);
        if (!target.getLocalVisibleRect(scrollBounds)) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.smoothScrollTo(0, topWithin(target, nestedScrollView));
                }
            });
        }
    }

    /**
     * Sink to accept int value by form.
     */
    public interface IntValueSink {
        boolean setValue(int value);
    }

    /**
     * Used to filter value change requests.
     */
    public interface ChangeValidator {
        boolean accept(boolean value);
    }

    /**
     * Sink to accept string value by form.
     */
    public interface TextValueSink {
        void setValue(String text);
    }
}
