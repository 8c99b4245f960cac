/*
 * Shows a filterable vertical list of settings and passes the one the user taps to the host
 * activity. The host sends hidden setting ids through setFilterIds and search text through
 * applyFilter. Both go to the adapter, which exists only after onCreateView. A tap goes from the
 * adapter to onSettingClicked and then to the activity's onItemSelected, so the activity must
 * implement OnFragmentInteractionListener or attaching fails.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.util.ListDividerDecoration;

import app.ids.IdRes;
import app.ids.LayoutRes;

public class CustomizeSearchFragment extends Fragment implements CustomizeSearchAdapter.OnSettingClickListener {

    private OnFragmentInteractionListener listener;
    private CustomizeSearchAdapter adapter;
    /**
     * Kept so that ids given before the view exists can still reach the adapter when onCreateView
     * builds it.
     */
    private int[] filterIds;

    /**
     * onCreateView must have run first, because the adapter is created there and is null before
     * that.
     */
    public void applyFilter(String filter) {
        adapter.getFilter().filter(filter);
    }

    public CustomizeSearchFragment() {
    }

    /**
     * Can be called before or after the view is built. The ids are stored and, if the adapter
     * already exists, passed on at once; otherwise onCreateView passes them later.
     */
    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
        if (adapter != null) {
            adapter.setHiddenSettingIds(filterIds);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach time means onSettingClicked can later call listener without a
        // null check.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize Views
        View view = inflater.inflate(LayoutRes.fragment_customize_search_result, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(IdRes.list);
        // Initialize Adapter
        adapter = new CustomizeSearchAdapter(getContext());
        // Applies ids stored by an earlier setFilterIds call that found no adapter yet.
        adapter.setHiddenSettingIds(filterIds);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Registers this fragment so taps on list rows reach onSettingClicked.
        adapter.setListener(this);
        return view;
    }

    @Override
    public void onSettingClicked(CustomizeSearchAdapter.SettingItem item) {
        listener.onItemSelected(item);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onItemSelected(CustomizeSearchAdapter.SettingItem item);
    }
}
