/*
 * Base page that hides a chosen set of views by id, setting each one found to GONE and skipping
 * ids not present, and requires each subclass to supply a title resource.
 */
package app.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class HideViewsFragment extends Fragment {


    /**
     * Title string resource id for this page, supplied by each subclass.
     */
    public abstract int getTitleResId();

    private int[] hiddenViewIds;

    /**
     * Before the view exists getView returns null and nothing is hidden; the ids stay stored for a
     * later hideViewsIn call.
     */
    protected void hideViews() {
        View parentView = getView();
        if (parentView != null) {
            hideViewsIn(parentView);
        }
    }

    protected void hideViewsIn(View parentView) {
        if (hiddenViewIds != null) {
            for (int viewId : hiddenViewIds) {
                View view = parentView.findViewById(viewId);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setHiddenViewIds(int[] hiddenViewIds) {
        this.hiddenViewIds = hiddenViewIds;
        hideViews();
    }
}
