package app.ui.fragment;

import com.weltenix.smsshare2.customize.Category;

/**
 * Implemented by the host context. FileFormatFragment refuses to attach to any context that does
 * not implement it.
 */
public interface FragmentListener {

    void openCategory(Category category);

    void onDefaultsRestored();

    /**
     * The design page reports its changes under this name; they refresh the previews like any
     * other change.
     */
    default void onSettingsChanged() {
        onDefaultsRestored();
    }
}
