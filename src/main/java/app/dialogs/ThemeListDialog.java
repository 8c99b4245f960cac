/*
 * Fetches a list of themes from the server and shows them in a two-column grid with each theme's
 * name, author and preview image. loadItems downloads a JSON array and turns each object into a
 * RemoteTheme. The base list dialog then creates a cell for each item with onItemViewCreated and
 * fills it with bindItem, where Picasso loads the preview asynchronously. RemoteTheme builds file
 * and preview URLs from the upload base URL and the file names in the JSON.
 */
package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.ServerUrls;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.StatefulListDialog;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.StringRes;

public class ThemeListDialog extends StatefulListDialog<ThemeListDialog.RemoteTheme> {

    public static void show(FragmentManager fm) {
        ThemeListDialog dialog = new ThemeListDialog();
        // No fragment tag is given, so the dialog cannot be looked up by tag later.
        dialog.show(fm, null);
    }

    @Override
    protected String getTitleText() {
        return getString(StringRes.themeListTitle);
    }

    @Override
    protected List<RemoteTheme> loadItems() throws Exception {
        OkHttpClient client = App.getHttpClient(getContext());
        Request request = new Request.Builder()
                .url(ServerUrls.themeListUrl)
                .get()
                .build();
        // execute() is synchronous and blocks the calling thread until the response arrives;
        // network errors are thrown out of loadItems to the base class.
        Response response = client.newCall(request).execute();
        // Reads the whole body as a string; a body that is not a JSON array makes the constructor
        // throw JSONException.
        JSONArray allEntries = new JSONArray(response.body().string());
        List<RemoteTheme> res = new ArrayList<>();
        for (int i = 0; i < allEntries.length(); i++) {
            JSONObject ob = allEntries.getJSONObject(i);
            // An entry that lacks any of the required keys throws, which fails the whole load
            // rather than skipping that entry.
            res.add(new RemoteTheme(ob));
        }

        return res;
    }

    @Override
    protected int getItemLayoutId() {
        return LayoutRes.themeGridItem;
    }

    @Override
    protected void onItemViewCreated(View cell) {
        // The header inside the grid cell is hidden before the base class sets up the cell.
        cell.findViewById(IdRes.headerView).setVisibility(View.GONE);
        super.onItemViewCreated(cell);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        // Two columns per row, using the activity as the context.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void bindItem(View cell, RemoteTheme item) {
        TextView titleView = (TextView) cell.findViewById(IdRes.titleView);
        TextView authorView = (TextView) cell.findViewById(IdRes.authorView);
        final ImageView previewView = (ImageView) cell.findViewById(IdRes.previewView);
        final View previewProgress = cell.findViewById(IdRes.previewProgress);

        titleView.setText(item.name);
        authorView.setText(getString(StringRes.themeAuthorFormat, item.author));

        // Cells are recycled, so the spinner is shown again on every bind; onError only logs, so
        // after a failed load the spinner stays visible.
        previewProgress.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(item.previewUrl)
                .into(previewView, new Callback() {
                    @Override
                    public void onSuccess() {
                        previewProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLog.logException(e);
                    }
                });

    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing ThemeListDialog.
     */
    public class RemoteTheme {
        public final String name;
        public final String author;
        public final String previewUrl;
        public final String fileUrl;
        public final String themeId;

        public RemoteTheme(JSONObject ob) throws JSONException {
            name = ob.getString("name");
            author = ob.getString("author");
            // Example: a fileName of "a.zip" gives uploadUrl followed by "/a.zip"; the preview URL
            // is built the same way from previewFileName.
            fileUrl = ServerUrls.uploadUrl + "/" + ob.getString("fileName");
            previewUrl = ServerUrls.uploadUrl + "/" + ob.getString("previewFileName");
            themeId = ob.getString("themeId");
        }

    }

}
