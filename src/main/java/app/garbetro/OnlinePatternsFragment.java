/*
 * Fetches the pattern list as JSON on a background task each time the view is built, shows it in a
 * three-column grid through PatternAdapter, and hands a tapped pattern to a listener. The listener
 * is found in onAttach and cleared in onDetach, so taps outside that span are dropped.
 * onCreateView must create the adapter before loadPatterns runs, because the success callback
 * writes straight into it. The task handle is kept so onDestroyView can cancel it.
 */
package app.garbetro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online page of the color/pattern dialog: a grid of the background patterns listed by the
 * patterns server. A tapped pattern becomes the parent's selected pattern.
 */
public class OnlinePatternsFragment extends Fragment implements PatternAdapter.OnPatternSelectedListener {

    /**
     * Implemented by the parent fragment or, failing that, the host activity; onAttach decides
     * which one.
     */
    public interface OnlinePatternListener {
        void onBitmapSelected(Bitmap bitmap);

        void setSelectedPattern(PatternInfo pattern);
    }

    private OnlinePatternListener listener;
    private PatternAdapter adapter;
    private AsyncTasks.TaskResult loadTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins when both it and the host context implement the interface; if
        // neither does, listener stays null and taps are ignored.
        if (getParentFragment() instanceof OnlinePatternListener) {
            listener = (OnlinePatternListener) getParentFragment();
        } else if (context instanceof OnlinePatternListener) {
            listener = (OnlinePatternListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_online_patterns, container, false);
        adapter = new PatternAdapter(getContext());
        adapter.setOnPatternSelectedListener(this);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(adapter);
        // Called on every view creation, so a view rebuilt from the back stack fetches the list
        // again instead of reusing the previous result.
        loadPatterns();
        return list;
    }

    private void loadPatterns() {
        loadTask = AsyncTasks.execute(new AsyncTasks.TaskCallback<List<PatternInfo>>() {
            @Override
            public List<PatternInfo> doInBackground() throws Exception {
                Request request = new Request.Builder().url(ServerUrls.patternsUrl + "/json").get().build();
                Response response = App.getHttpClient(getContext()).newCall(request).execute();
                // The body must be a top-level JSON array with one object per pattern.
                JSONArray entries = new JSONArray(response.body().string());
                List<PatternInfo> patterns = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject ob = entries.getJSONObject(i);
                    PatternInfo pattern = new PatternInfo();
                    // getString throws when a required key is missing, so one bad entry fails the
                    // whole load instead of being skipped.
                    pattern.patternId = ob.getString("patternId");
                    pattern.patternName = ob.getString("patternName");
                    // keywords alone is optional and falls back to an empty string.
                    pattern.keywords = ob.optString("keywords", "");
                    pattern.thumbnailUrl = ob.getString("thumbnailUrl");
                    patterns.add(pattern);
                }
                return patterns;
            }

            @Override
            public void onSuccess(List<PatternInfo> result, AsyncTasks.TaskResult taskResult) {
                adapter.setPatterns(result);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                // Errors are only logged; the adapter keeps whatever it held before.
                AppLog.logException(e);
            }
        });
    }

    @Override
    public void onPatternSelected(PatternInfo patternInfo) {
        if (listener != null) {
            listener.setSelectedPattern(patternInfo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets onPatternSelected skip the call once the fragment is
        // detached.
        listener = null;
    }
}
